/*
 * Supplies stateless text helpers for the HUD panels: wrapping and drawing text within a width,
 * creating and laying out vanilla EditBox fields, and accent-insensitive Turkish search.
 * drawWrappedText and measureWrappedHeight both use wrapText, so measured and drawn heights agree.
 * createSearchBox produces a hidden box that renderFieldBox must position and reveal on every
 * frame the box is shown.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Metin sarma yardımcıları ve panellere ortak parçalar (metin alanı kutusu,
 * Türkçe arama normalleştirme). Hepsi durumsuzdur.
 */
@Environment(EnvType.CLIENT)
public final class TextUtils {
    static final Locale TR = Locale.forLanguageTag("tr");

    private TextUtils() {
    }

    public static List<String> wrapText(HudPanelRenderer renderer, String text, int maxWidth, boolean shadow) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            return lines;
        }
        int safeWidth = Math.max(8, maxWidth);
        for (String source : renderer.wrapText(text, safeWidth, shadow)) {
            // Lines from the renderer's own wrap are kept when they fit; only a line that is still
            // too wide, such as one long word, is split by code point.
            if (renderer.textWidth(source, shadow) <= safeWidth) {
                lines.add(source);
                continue;
            }
            StringBuilder current = new StringBuilder();
            for (int i = 0; i < source.length();) {
                int codePoint = source.codePointAt(i);
                String appended = current.toString() + new String(Character.toChars(codePoint));
                // Greedy split: a code point starts a new line only when adding it would overflow
                // and the current line is not empty, so a single glyph wider than the limit still
                // gets its own line and the loop keeps moving.
                if (renderer.textWidth(appended, shadow) > safeWidth && !current.isEmpty()) {
                    lines.add(current.toString());
                    current = new StringBuilder(new String(Character.toChars(codePoint)));
                } else {
                    current = new StringBuilder(appended);
                }
                // Advancing by charCount keeps surrogate pairs together.
                i += Character.charCount(codePoint);
            }
            if (!current.isEmpty()) {
                // Only this final chunk has its leading whitespace stripped.
                lines.add(current.toString().stripLeading());
            }
        }
        return lines;
    }

    public static int drawWrappedText(HudPanelRenderer renderer, int x, int y, int maxWidth, String text,
                                      int color, boolean shadow, int lineHeight) {
        for (String line : wrapText(renderer, text, maxWidth, shadow)) {
            renderer.drawText(x, y, line, color, shadow);
            y += lineHeight;
        }
        // Returns the y just below the last line: for example, three lines from y 10 with
        // lineHeight 9 return 37, and empty text returns y unchanged.
        return y;
    }

    /** Wrapped-text height (lines * lineHeight). */
    public static int measureWrappedHeight(HudPanelRenderer renderer, int maxWidth, String text, boolean shadow, int lineHeight) {
        return wrapText(renderer, text, maxWidth, shadow).size() * lineHeight;
    }

    /** Creates a borderless, initially hidden vanilla EditBox used as a text field, with the given hint. */
    public static EditBox createSearchBox(Font font, String hint, int maxLength) {
        // The position and size set here are replaced by renderFieldBox before the box is shown.
        EditBox box = new EditBox(font, 0, 0, 10, 10, Component.literal(hint));
        box.setMaxLength(maxLength);
        box.setBordered(false);
        box.setHint(Component.literal(hint));
        box.setVisible(false);
        return box;
    }

    /** Renders a bordered text-field frame and positions the vanilla EditBox inside it. */
    public static void renderFieldBox(HudPanelRenderer renderer, String cacheKey, EditBox box, int x, int y, int w, int h, String tooltip) {
        boolean focused = box.isFocused();
        // Animation target: 1 when focused, 0.5 when hovered, otherwise 0. It is passed to animate
        // under a key taken from cacheKey, so each field keeps its own value.
        float hovered = focused ? 1.0F : (renderer.isHovered(x, y, w, h) ? 0.5F : 0.0F);
        float t = renderer.animate("field:" + cacheKey, hovered, 14.0F);
        renderer.drawSlot(x, y, w, h, focused);
        if (t > 0.01F && !focused) {
            // The hover outline is drawn only when the field is not focused, with an alpha of 96
            // times the animated value over a fixed RGB.
            renderer.drawBorder(x, y, w, h, (((int) (96.0F * t)) << 24) | 0xC9A04A);
        }
        // Panel coordinates are converted to screen coordinates with 5 px of left padding and
        // centred vertically for 8 px text. Width and height are scaled by the renderer scale,
        // with floors of 10 and 8.
        box.setX(renderer.toScreenX(x + 5));
        box.setY(renderer.toScreenY(y + (h - 8) / 2));
        box.setWidth(Math.max(10, Math.round((w - 10) * renderer.getScale())));
        box.setHeight(Math.max(8, Math.round(9.0F * renderer.getScale())));
        box.setVisible(true);
        if (tooltip != null) renderer.addTooltip(x, y, w, h, tooltip);
    }

    public static String normalizeTurkish(String s) {
        if (s == null) return "";
        // Example: "Işık" lower-cases to "ışık" under this locale and then folds to "isik".
        String lowered = s.toLowerCase(TR);
        // Turkish letters fold to their ASCII base so searches match either spelling.
        StringBuilder out = new StringBuilder(lowered.length());
        for (char c : lowered.toCharArray()) {
            switch (c) {
                case 'ı' -> out.append('i');
                case 'ö' -> out.append('o');
                case 'ü' -> out.append('u');
                case 'ç' -> out.append('c');
                case 'ş' -> out.append('s');
                case 'ğ' -> out.append('g');
                case 'â' -> out.append('a');
                default -> out.append(c);
            }
        }
        return out.toString();
    }

    /** True when every whitespace-separated token of {@code filter} is contained in {@code text}. */
    public static boolean matchesSearch(String filter, String text) {
        String trimmed = normalizeTurkish(filter).trim();
        if (trimmed.isEmpty()) return true;
        String haystack = normalizeTurkish(text);
        // Each token must appear somewhere in the folded text, in any order, so the filter "demir
        // kılıç" matches "Kılıç Demir". An empty or blank filter matches everything.
        for (String token : trimmed.split("\\s+")) {
            if (!haystack.contains(token)) return false;
        }
        return true;
    }
}
