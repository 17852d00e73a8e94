/*
 * Turns a string with angle-bracket tags into a styled Minecraft text component. parseRichText
 * walks the tag matches left to right and appends the text between tags as segments styled with
 * the current bold, italic, underline, color and gradient state; each tag then updates that state
 * for the text after it. Colors come from formatting names or #RRGGBB hex through parseColor and
 * parseFormatting. A gradient gives every character its own color, sampled by sampleGradient and
 * blendColors across the gradient's stops.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

public class RichText {

    /**
     * Group 1 holds an optional "!" and/or "/" that marks a closing tag, and group 2 holds the tag
     * name with any colon arguments; e.g. "<gradient:#ff0000:#0000ff>" gives an empty group 1.
     * Tags containing spaces or other characters don't match and stay as literal text.
     */
    private static final Pattern TAG_PATTERN = Pattern.compile("<(!?/?)([a-zA-Z0-9_#:]+)>");

    public static Component parseRichText(String text) {
        if (text == null || text.isEmpty()) {
            return Component.empty();
        }

        // Text that contains § but no tags still goes through the loop below, which appends it as
        // one segment with explicit non-bold, non-italic, non-underlined style.
        if (!text.contains("<") && !text.contains(">") && !text.contains("§")) {
            return Component.literal(text);
        }

        MutableComponent result = Component.empty();
        Matcher matcher = TAG_PATTERN.matcher(text);

        int lastEnd = 0;

        // At most one of currChatFormat and currTextColor is set at a time: each color tag clears
        // the other, and createSegment prefers currTextColor.
        ChatFormatting currChatFormat = null;
        TextColor currTextColor = null;

        boolean bold = false;
        boolean italic = false;
        boolean underlined = false;

        boolean gradientActive = false;
        List<Integer> gradientColors = null;
        // gradientTotalChars is the visible length of the gradient's text, counted ahead at the
        // opening tag, and gradientCurrentChar is the position reached so far; their ratio places
        // each character along the gradient.
        int gradientTotalChars = 0;
        int gradientCurrentChar = 0;

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            if (start > lastEnd) {
                String segment = text.substring(lastEnd, start);
                if (gradientActive && gradientColors != null && !gradientColors.isEmpty()) {
                    for (int i = 0; i < segment.length(); i++) {
                        char c = segment.charAt(i);
                        // Progress runs from 0 at the first gradient character to 1 at the last;
                        // e.g. five characters get 0, 0.25, 0.5, 0.75 and 1, and a one-character
                        // gradient uses 0. Each character is a separate component so it can carry
                        // its own color, which overrides any color tag.
                        float progress = gradientTotalChars > 1 ? (float) gradientCurrentChar / (gradientTotalChars - 1) : 0;
                        int blendedColor = sampleGradient(gradientColors, progress);
                        gradientCurrentChar++;
                        result.append(createSegment(String.valueOf(c), null, TextColor.fromRgb(blendedColor), bold, italic, underlined));
                    }
                } else {
                    result.append(createSegment(segment, currChatFormat, currTextColor, bold, italic, underlined));
                }
            }

            String isClosing = matcher.group(1);
            String tagContent = matcher.group(2).toLowerCase(Locale.ROOT);
            // A closing tag ends only the property it names, so closing bold leaves color and
            // italics in place. Closing any color name or hex color clears the current color,
            // whichever color is active.
            boolean isClose = isClosing.contains("/") || isClosing.contains("!");

            if (isClose) {
                if (tagContent.equals("bold") || tagContent.equals("b")) {
                    bold = false;
                } else if (tagContent.equals("italic") || tagContent.equals("i")) {
                    italic = false;
                } else if (tagContent.equals("underlined") || tagContent.equals("u")) {
                    underlined = false;
                } else if (tagContent.startsWith("gradient")) {
                    gradientActive = false;
                    gradientColors = null;
                } else if (tagContent.equals("color") || tagContent.equals("reset") || tagContent.equals("r") || isColorName(tagContent)) {
                    currChatFormat = null;
                    currTextColor = null;
                }
            } else {
                if (tagContent.equals("bold") || tagContent.equals("b")) {
                    bold = true;
                } else if (tagContent.equals("italic") || tagContent.equals("i")) {
                    italic = true;
                } else if (tagContent.equals("underlined") || tagContent.equals("u")) {
                    underlined = true;
                } else if (tagContent.equals("reset") || tagContent.equals("r")) {
                    currChatFormat = null;
                    currTextColor = null;
                    bold = false;
                    italic = false;
                    underlined = false;
                    gradientActive = false;
                    gradientColors = null;
                } else if (tagContent.startsWith("gradient:")) {
                    List<Integer> colors = parseGradientColors(tagContent);
                    if (!colors.isEmpty()) {
                        gradientActive = true;
                        gradientColors = colors;
                        gradientCurrentChar = 0;
                        // The length is counted up to the next "</gradient>", or the end of the
                        // text, with tags stripped, so progress reaches 1 on the last visible
                        // character.
                        int lookaheadEnd = text.toLowerCase().indexOf("</gradient>", end);
                        if (lookaheadEnd == -1) {
                            lookaheadEnd = text.length();
                        }
                        String gradientContent = text.substring(end, lookaheadEnd);
                        String plainContent = gradientContent.replaceAll("<[^>]+>", "");
                        gradientTotalChars = plainContent.length();
                    }
                } else if (tagContent.startsWith("color:")) {
                    // The color: form accepts a hex value or a color name through parseColor; if
                    // the value does not parse, the current color stays unchanged, as it does for
                    // bare hex tags.
                    String colorVal = tagContent.substring(6);
                    Integer rgb = parseColor(colorVal);
                    if (rgb != null) {
                        currTextColor = TextColor.fromRgb(rgb);
                        currChatFormat = null;
                    }
                } else if (tagContent.startsWith("#") && tagContent.length() == 7) {
                    Integer rgb = parseColor(tagContent);
                    if (rgb != null) {
                        currTextColor = TextColor.fromRgb(rgb);
                        currChatFormat = null;
                    }
                } else {
                    // Any other name is tried as a color name; unknown tags are consumed and
                    // produce no text.
                    ChatFormatting format = parseFormatting(tagContent);
                    if (format != null) {
                        currChatFormat = format;
                        currTextColor = null;
                    }
                }
            }

            // lastEnd moves past every matched tag, so tag text never appears in the output,
            // whether or not the tag was recognised.
            lastEnd = end;
        }

        // Text after the last tag gets the same gradient or plain handling as the segments inside
        // the loop.
        if (lastEnd < text.length()) {
            String segment = text.substring(lastEnd);
            if (gradientActive && gradientColors != null && !gradientColors.isEmpty()) {
                for (int i = 0; i < segment.length(); i++) {
                    char c = segment.charAt(i);
                    float progress = gradientTotalChars > 1 ? (float) gradientCurrentChar / (gradientTotalChars - 1) : 0;
                    int blendedColor = sampleGradient(gradientColors, progress);
                    gradientCurrentChar++;
                    result.append(createSegment(String.valueOf(c), null, TextColor.fromRgb(blendedColor), bold, italic, underlined));
                }
            } else {
                result.append(createSegment(segment, currChatFormat, currTextColor, bold, italic, underlined));
            }
        }

        return result;
    }

    /**
     * Blends each 8-bit channel linearly and rounds the result; any alpha bits in the inputs are
     * dropped. E.g. 0xFF0000 and 0x0000FF at t = 0.5 give red round(127.5) = 128 and blue 128, so
     * 0x800080.
     */
    public static int blendColors(int color1, int color2, float t) {
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;
        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;
        int r = Math.round(r1 + (r2 - r1) * t);
        int g = Math.round(g1 + (g2 - g1) * t);
        int b = Math.round(b1 + (b2 - b1) * t);
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Splits 0 to 1 into equal spans, one between each pair of neighbouring stops, and blends
     * within the span that progress falls in. E.g. with three stops, progress 0.75 lands in span 1
     * (0.5 to 1) at local progress 0.5. The min with segments - 1 keeps progress 1 in the last
     * span rather than indexing past the list.
     */
    public static int sampleGradient(List<Integer> gradientColors, float progress) {
        if (gradientColors == null || gradientColors.isEmpty()) {
            return 0xFFFFFF;
        }
        if (gradientColors.size() == 1) {
            return gradientColors.get(0);
        }
        progress = Math.max(0.0f, Math.min(1.0f, progress));
        int segments = gradientColors.size() - 1;
        float segmentWidth = 1.0f / segments;
        int segmentIndex = Math.min((int) (progress / segmentWidth), segments - 1);
        float segmentProgress = (progress - segmentIndex * segmentWidth) / segmentWidth;
        return blendColors(gradientColors.get(segmentIndex), gradientColors.get(segmentIndex + 1), segmentProgress);
    }

    /**
     * Reads each colon-separated part after the tag name as a color and skips parts that don't
     * parse. The result always has at least two entries: white if nothing parsed, or the single
     * color duplicated, which makes a solid gradient.
     */
    private static List<Integer> parseGradientColors(String tagContent) {
        List<Integer> colors = new ArrayList<>();
        String[] parts = tagContent.split(":");
        for (int i = 1; i < parts.length; i++) {
            Integer rgb = parseColor(parts[i]);
            if (rgb != null) {
                colors.add(rgb);
            }
        }
        if (colors.isEmpty()) {
            colors.add(0xFFFFFF);
        }
        if (colors.size() == 1) {
            colors.add(colors.get(0));
        }
        return colors;
    }

    /**
     * Accepts #RRGGBB hex or a formatting color name and returns null for anything else, including
     * a # value of another length.
     */
    private static Integer parseColor(String colorHex) {
        if (colorHex == null || colorHex.isEmpty()) {
            return null;
        }
        if (colorHex.startsWith("#") && colorHex.length() == 7) {
            try {
                return Integer.parseInt(colorHex.substring(1), 16);
            } catch (Exception e) {
                return null;
            }
        }
        ChatFormatting fmt = parseFormatting(colorHex);
        // Named colors are converted to their RGB value through TextColor.fromLegacyFormat, so
        // they can also serve as gradient stops.
        TextColor tc = fmt != null ? TextColor.fromLegacyFormat(fmt) : null;
        return tc != null ? tc.getValue() : null;
    }

    /**
     * Any name starting with #, whatever its length, counts as a color here, so a closing tag such
     * as </#abc> also clears the color.
     */
    private static boolean isColorName(String name) {
        return parseFormatting(name) != null || name.startsWith("#");
    }

    /**
     * Names are matched exactly as given, so callers pass lowercase tag text. Only the sixteen
     * color codes are recognised, not bold or other formats.
     */
    private static ChatFormatting parseFormatting(String name) {
        return switch (name) {
             case "black" -> ChatFormatting.BLACK;
             case "dark_blue" -> ChatFormatting.DARK_BLUE;
             case "dark_green" -> ChatFormatting.DARK_GREEN;
             case "dark_aqua" -> ChatFormatting.DARK_AQUA;
             case "dark_red" -> ChatFormatting.DARK_RED;
             case "dark_purple" -> ChatFormatting.DARK_PURPLE;
             case "gold" -> ChatFormatting.GOLD;
             case "gray", "grey" -> ChatFormatting.GRAY;
             case "dark_gray", "dark_grey" -> ChatFormatting.DARK_GRAY;
             case "blue" -> ChatFormatting.BLUE;
             case "green" -> ChatFormatting.GREEN;
             case "aqua" -> ChatFormatting.AQUA;
             case "red" -> ChatFormatting.RED;
             case "light_purple", "purple" -> ChatFormatting.LIGHT_PURPLE;
             case "yellow" -> ChatFormatting.YELLOW;
             case "white" -> ChatFormatting.WHITE;
            default -> null;
        };
    }

    /**
     * Bold, italic and underline are set explicitly, even when false, and a TextColor wins over a
     * ChatFormatting when both are given. Empty text yields an empty component.
     */
    private static Component createSegment(String text, ChatFormatting format, TextColor textColor, boolean bold, boolean italic, boolean underlined) {
        if (text.isEmpty()) {
            return Component.empty();
        }
        MutableComponent component = Component.literal(text);
        Style style = Style.EMPTY.withBold(bold).withItalic(italic).withUnderlined(underlined);
        if (textColor != null) {
            style = style.withColor(textColor);
        } else if (format != null) {
            style = style.applyFormat(format);
        }
        return component.setStyle(style);
    }
}
