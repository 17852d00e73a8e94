/*
 * Static helpers for ParchKit screens that wrap and draw text, build and place text inputs, and
 * match search queries. para draws and paraH measures the same lines() output, so the drawn height
 * equals the measured height for the same arguments. box() makes a hidden EditBox, and field()
 * must then run on each frame to position it in screen coordinates and show it. fold() and
 * matches() give search that ignores case and Turkish accents.
 */
package net.telnolix.hud.clan;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.ui.ParchKit;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public final class ParchBits {
    private ParchBits() {}

    /**
     * Wraps with k.wrap first. Any resulting line still wider than the limit, such as one long
     * word, is split again one code point at a time. Width has a floor of 8.
     */
    public static List<String> lines(ParchKit k, String text, int w, boolean chatBox) {
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty()) return out;
        int usable = Math.max(8, w);
        for (String raw : k.wrap(text, usable, chatBox)) {
            if (k.width(raw, chatBox) <= usable) { out.add(raw); continue; }
            StringBuilder cur = new StringBuilder();
            // Steps by code point, so a surrogate pair is never split across two lines.
            for (int i = 0; i < raw.length(); i += Character.charCount(raw.codePointAt(i))) {
                int cp = raw.codePointAt(i);
                String next = cur.toString() + new String(Character.toChars(cp));
                // The non-empty check puts a single code point that is wider than the limit on a
                // line by itself, instead of emitting an empty line.
                if (k.width(next, chatBox) > usable && !cur.isEmpty()) {
                    out.add(cur.toString());
                    cur = new StringBuilder(new String(Character.toChars(cp)));
                } else cur = new StringBuilder(next);
            }
            // Only the last piece of a split line has leading whitespace stripped.
            if (!cur.isEmpty()) out.add(cur.toString().stripLeading());
        }
        return out;
    }

    /**
     * Returns the y just below the last line so callers can stack blocks, e.g. 3 lines of height
     * 10 starting at y=20 return 50.
     */
    public static int para(ParchKit k, int x, int y, int w, String text, int color, boolean chatBox, int lineH) {
        for (String l : lines(k, text, w, chatBox)) { k.text(x, y, l, color, chatBox); y += lineH; }
        return y;
    }

    public static int paraH(ParchKit k, int w, String text, boolean chatBox, int lineH) {
        return lines(k, text, w, chatBox).size() * lineH;
    }

    /**
     * The box starts hidden at a placeholder 10×10 size. field() sets its real bounds and makes it
     * visible.
     */
    public static EditBox box(Font font, String hint, int max) {
        EditBox input = new EditBox(font, 0, 0, 10, 10, Component.literal(hint));
        input.setMaxLength(max);
        input.setBordered(false);
        input.setHint(Component.literal(hint));
        input.setVisible(false);
        return input;
    }

    public static void field(ParchKit k, String id, EditBox input, int x, int y, int w, int h, String error) {
        boolean focused = input.isFocused();
        // The highlight eases toward 1 when focused, .5 when the cursor is over the field, and 0
        // otherwise. It is keyed per id, so each field animates on its own.
        float a = k.anim("field:" + id,
            focused ? 1f : k.in(x, y, w, h) ? .5f : 0f, 14);
        k.field(x, y, w, h, focused);
        if (a > .01f && !focused)
            k.outline(x, y, w, h, (int)(96 * a) << 24 | 0xC9A04A);
        // The EditBox is placed in screen space, so layout coordinates go through screenX/screenY
        // and sizes are scaled. Text is inset 5 and centred for 8-pixel glyphs.
        input.setX(k.screenX(x + 5));
        input.setY(k.screenY(y + (h - 8) / 2));
        input.setWidth(Math.max(10, Math.round((w - 10) * k.scale())));
        input.setHeight(Math.max(8, Math.round(9 * k.scale())));
        input.setVisible(true);
        if (error != null) k.tooltip(x, y, w, h, error);
    }

    static final Locale TR = Locale.forLanguageTag("tr");

    /**
     * Lowercasing in the Turkish locale turns 'I' into 'ı' and 'İ' into 'i'. The switch then folds
     * these letters to ASCII, so both end up as 'i'. Null gives "".
     */
    public static String fold(String s) {
        if (s == null) return "";
        String x = s.toLowerCase(TR);
        StringBuilder out = new StringBuilder(x.length());
        for (char c : x.toCharArray())
            switch (c) {
                case 'ç' -> out.append('c');
                case 'ğ' -> out.append('g');
                case 'ı' -> out.append('i');
                case 'ö' -> out.append('o');
                case 'ş' -> out.append('s');
                case 'ü' -> out.append('u');
                case 'â' -> out.append('a');
                default -> out.append(c);
            }
        return out.toString();
    }

    /**
     * Each whitespace-separated word of the query must occur somewhere in the haystack, in any
     * order. For example, "kilic usta" matches "Usta Kılıçlar". A blank query matches everything,
     * and a null haystack folds to "".
     */
    public static boolean matches(String query, String haystack) {
        String q = fold(query).trim();
        if (q.isEmpty()) return true;
        String h = fold(haystack);
        for (String part : q.split("\\s+"))
            if (!h.contains(part)) return false;
        return true;
    }
}
