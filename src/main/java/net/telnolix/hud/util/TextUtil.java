/*
 * Turns MiniMessage-style markup into a styled Minecraft text component. parseMiniMessage scans
 * tags left to right with one regex and keeps the current colour, gradient and
 * bold/italic/underline flags as local state. Text between tags is emitted with whatever state is
 * active at that point, as one component per character while a gradient is open. Colours come from
 * parseColorValue, which accepts #RRGGBB or the names in getFormattingByName, and
 * interpolateMultiColor spreads the gradient stops evenly over the gradient's visible length. Tags
 * are not kept on a stack, so a closing tag just clears its attribute.
 */
package net.telnolix.hud.util;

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

/**
 * Centralized text and color parsing utility with MiniMessage-like syntax.
 * Supports gradients and color tags.
 */
public class TextUtil {
    // MiniMessage parsing with tag support
    private static final Pattern TAG_PATTERN = Pattern.compile("<(!?/?)([a-zA-Z0-9_#:]+)>");

    /**
     * Parses MiniMessage-like text into a Component with styled content.
     * Supports: <gradient:color1:color2>text</gradient>
     * Supports: <color:red>, <bold>, <italic>, <reset>, etc.
     *
     * @param miniMessage the text to parse
     * @return a styled Component
     */
    public static Component parseMiniMessage(String miniMessage) {
        // Null or empty input yields an empty component, never null.
        if (miniMessage == null || miniMessage.isEmpty()) {
            return Component.empty();
        }

        // Text with no angle brackets and no section sign is returned as one unstyled literal.
        // Text with a section sign still goes through the tag scan, but this method does not parse
        // the section codes; they stay in the literal text.
        if (!miniMessage.contains("<") && !miniMessage.contains(">") && !miniMessage.contains("§")) {
            return Component.literal(miniMessage);
        }

        MutableComponent result = Component.empty();

        Matcher matcher = TAG_PATTERN.matcher(miniMessage);
        int lastEnd = 0;
        
        // The named formatting and the RGB colour are kept mutually exclusive: each tag that sets
        // one clears the other, and styleText prefers the RGB colour if both are given.
        ChatFormatting currentColor = null;
        TextColor currentTextColor = null;
        boolean isGradient = false;
        List<Integer> gradientColors = null;
        // gradientIndex counts characters already coloured in the open gradient, and gradientTotal
        // is the visible length the stops are spread over.
        int gradientIndex = 0;
        int gradientTotal = 0;
        boolean isBold = false;
        boolean isItalic = false;
        boolean isUnderlined = false;

        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            
            // The text before this tag is emitted with the state that was active before the tag
            // changes it.
            if (start > lastEnd) {
                String text = miniMessage.substring(lastEnd, start);
                if (isGradient && gradientColors != null && !gradientColors.isEmpty()) {
                    for (int i = 0; i < text.length(); i++) {
                        char c = text.charAt(i);
                        // t runs from 0 at the first visible character to 1 at the last: with 5
                        // characters it takes 0, 0.25, 0.5, 0.75 and 1. A one-character gradient
                        // uses t = 0, which is the first stop.
                        float t = gradientTotal > 1 ? (float) gradientIndex / (gradientTotal - 1) : 0;
                        int color = interpolateMultiColor(gradientColors, t);
                        gradientIndex++;
                        
                        result.append(styleText(
                            String.valueOf(c), null, TextColor.fromRgb(color),
                            isBold, isItalic, isUnderlined
                        ));
                    }
                } else {
                    result.append(styleText(text, currentColor, currentTextColor, isBold, isItalic, isUnderlined));
                }
            }
            
            String tagType = matcher.group(1);
            String tagContent = matcher.group(2).toLowerCase(Locale.ROOT);
            // A leading "!" is handled the same as "/", so both "</bold>" and "<!bold>" turn bold
            // off.
            boolean isClosing = tagType.contains("/") || tagType.contains("!");

            if (isClosing) {
                if (tagContent.equals("bold") || tagContent.equals("b")) {
                    isBold = false;
                } else if (tagContent.equals("italic") || tagContent.equals("i")) {
                    isItalic = false;
                } else if (tagContent.equals("underlined") || tagContent.equals("u")) {
                    isUnderlined = false;
                } else if (tagContent.startsWith("gradient")) {
                    isGradient = false;
                    gradientColors = null;
                } else if (tagContent.equals("color") || tagContent.equals("reset") || tagContent.equals("r") || isColorTag(tagContent)) {
                    currentColor = null;
                    currentTextColor = null;
                }
            } else {
                if (tagContent.equals("bold") || tagContent.equals("b")) {
                    isBold = true;
                } else if (tagContent.equals("italic") || tagContent.equals("i")) {
                    isItalic = true;
                } else if (tagContent.equals("underlined") || tagContent.equals("u")) {
                    isUnderlined = true;
                } else if (tagContent.equals("reset") || tagContent.equals("r")) {
                    isBold = false;
                    isItalic = false;
                    isUnderlined = false;
                    currentColor = null;
                    currentTextColor = null;
                    isGradient = false;
                    gradientColors = null;
                } else if (tagContent.startsWith("gradient:")) {
                    String gradientParams = tagContent;
                    List<Integer> colors = parseGradientColors(gradientParams);
                    if (!colors.isEmpty()) {
                        isGradient = true;
                        gradientColors = colors;
                        gradientIndex = 0;
                        // The visible length runs up to the next "</gradient>", or to the end of
                        // the string, with tags stripped. Inner formatting tags therefore do not
                        // stretch the gradient, and the last character still reaches the final
                        // stop.
                        int nextTagIndex = miniMessage.toLowerCase().indexOf("</gradient>", end);
                        int endIndex = nextTagIndex == -1 ? miniMessage.length() : nextTagIndex;
                        String gradientText = miniMessage.substring(end, endIndex);
                        gradientTotal = gradientText.replaceAll("<[^>]+>", "").length();
                    }
                } else if (tagContent.startsWith("color:")) {
                    // substring(6) drops the "color:" prefix, leaving a name or #RRGGBB.
                    String color = tagContent.substring(6);
                    Integer colorValue = parseColorValue(color);
                    if (colorValue != null) {
                        currentTextColor = TextColor.fromRgb(colorValue);
                        currentColor = null;
                    }
                } else if (tagContent.startsWith("#") && tagContent.length() == 7) {
                    Integer colorValue = parseColorValue(tagContent);
                    if (colorValue != null) {
                        currentTextColor = TextColor.fromRgb(colorValue);
                        currentColor = null;
                    }
                } else {
                    // Any other tag is tried as a colour name; an unknown tag changes nothing.
                    ChatFormatting formatting = getFormattingByName(tagContent);
                    if (formatting != null) {
                        currentColor = formatting;
                        currentTextColor = null;
                    }
                }
            }
            
            // Every matched tag is consumed, recognised or not, so tag text never appears in the
            // output.
            lastEnd = end;
        }
        
        // Trailing text after the last tag is emitted with the same gradient-or-plain logic as
        // text between tags.
        if (lastEnd < miniMessage.length()) {
            String text = miniMessage.substring(lastEnd);
            if (isGradient && gradientColors != null && !gradientColors.isEmpty()) {
                for (int i = 0; i < text.length(); i++) {
                    char c = text.charAt(i);
                    float t = gradientTotal > 1 ? (float) gradientIndex / (gradientTotal - 1) : 0;
                    int color = interpolateMultiColor(gradientColors, t);
                    gradientIndex++;
                    
                    result.append(styleText(
                        String.valueOf(c), null, TextColor.fromRgb(color),
                        isBold, isItalic, isUnderlined
                    ));
                }
            } else {
                result.append(styleText(text, currentColor, currentTextColor, isBold, isItalic, isUnderlined));
            }
        }

        return result;
    }

    /**
     * Interpolates between two RGB colors.
     */
    public static int interpolateColor(int color1, int color2, float t) {
        // Each 8-bit channel is blended linearly and rounded, and any alpha byte is dropped. For
        // example, 0xFF0000 to 0x0000FF at t = 0.5 gives channels 128, 0, 128, i.e. 0x800080.
        int r1 = (color1 >> 16) & 0xFF;
        int g1 = (color1 >> 8) & 0xFF;
        int b1 = color1 & 0xFF;

        int r2 = (color2 >> 16) & 0xFF;
        int g2 = (color2 >> 8) & 0xFF;
        int b2 = color2 & 0xFF;

        int r = Math.round(r1 + t * (r2 - r1));
        int g = Math.round(g1 + t * (g2 - g1));
        int b = Math.round(b1 + t * (b2 - b1));

        return (r << 16) | (g << 8) | b;
    }

    /**
     * Interpolates through a list of colors for multi-stop gradients.
     */
    public static int interpolateMultiColor(List<Integer> colors, float progress) {
        // Missing stops give white and a single stop gives that colour, without any blending.
        if (colors == null || colors.isEmpty()) return 0xFFFFFF;
        if (colors.size() == 1) return colors.get(0);
        
        // Progress is clamped to 0..1, split into size-1 equal segments, and blended within its
        // segment. With three stops and progress 0.75, segmentSize is 0.5, segIndex is 1 and
        // segProgress is 0.5, so the result is halfway between the second and third stop.
        float clamped = Math.max(0f, Math.min(1f, progress));
        
        int segments = colors.size() - 1;
        float segmentSize = 1f / segments;
        
        int segIndex = (int) (clamped / segmentSize);
        // The cap makes progress 1 land at the end of the last segment instead of indexing past
        // the last stop.
        segIndex = Math.min(segIndex, segments - 1);
        
        float segProgress = (clamped - segIndex * segmentSize) / segmentSize;
        
        int color1 = colors.get(segIndex);
        int color2 = colors.get(segIndex + 1);
        
        return interpolateColor(color1, color2, segProgress);
    }

    /**
     * Skips the first split part, the "gradient" keyword, and keeps each stop that parses,
     * dropping the others. An empty result becomes white and a single stop is duplicated, so the
     * list always has at least two entries.
     */
    private static List<Integer> parseGradientColors(String gradientParams) {
        List<Integer> colors = new ArrayList<>();
        String[] parts = gradientParams.split(":");
        
        for (int i = 1; i < parts.length; i++) {
            Integer color = parseColorValue(parts[i]);
            if (color != null) {
                colors.add(color);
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
     * Accepts #RRGGBB hex or a colour name. Hex with non-hex digits, any other length, or an
     * unknown name returns null.
     */
    private static Integer parseColorValue(String colorStr) {
        if (colorStr == null || colorStr.isEmpty()) return null;
        
        if (colorStr.startsWith("#") && colorStr.length() == 7) {
            try {
                return Integer.parseInt(colorStr.substring(1), 16);
            } catch (Exception e) {
                return null;
            }
        }
        
        ChatFormatting formatting = getFormattingByName(colorStr);
        if (formatting != null) {
            TextColor textColor = TextColor.fromLegacyFormat(formatting);
            return textColor != null ? textColor.getValue() : null;
        }
        
        return null;
    }

    /**
     * Any tag starting with # counts as a colour here, whatever its length; this is used only to
     * decide which closing tags clear the colour.
     */
    private static boolean isColorTag(String tag) {
        return getFormattingByName(tag) != null || tag.startsWith("#");
    }

    /**
     * Needs an exact lowercase match, which callers ensure by lowercasing tags first; "grey",
     * "dark_grey" and "purple" are accepted as aliases.
     */
    private static ChatFormatting getFormattingByName(String name) {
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
     * Empty text gives an empty component instead of a styled blank. Bold, italic and underline
     * are set explicitly to true or false on every piece, and the RGB colour wins over the named
     * formatting when both are present.
     */
    private static Component styleText(String text, ChatFormatting formatting, TextColor color, boolean bold, boolean italic, boolean underlined) {
        if (text.isEmpty()) {
            return Component.empty();
        }
        MutableComponent result = Component.literal(text);
        Style style = Style.EMPTY
            .withBold(bold)
            .withItalic(italic)
            .withUnderlined(underlined);
        
        if (color != null) {
            style = style.withColor(color);
        } else if (formatting != null) {
            style = style.applyFormat(formatting);
        }
        
        result.setStyle(style);
        return result;
    }
}
