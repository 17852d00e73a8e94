/*
 * Turns a plain multi-line description into a string with inline colour markers. Each coloured run
 * starts with a section sign, an optional '!' for bold, and six hex RGB digits. The first line is
 * split into a bold label and a value. Each later line is wrapped through the renderer and then
 * either shown muted as a whole or split so its numeric tokens stand out.
 */
package net.telnolix.hud.overlay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TooltipHelper {
    static final int WRAP = 200;
    static final int TEXT = 0xEADBC0;
    static final int MUTED = 0xA8957A;
    static final int GOLD = 0xF0C766;
    static final int GOOD = 0x9BCB6B;
    /**
     * Matches tokens such as +12, -3.5, 1,200, 15%, %15 and 2x. Dots and commas between digit
     * groups keep them in one number.
     */
    static final Pattern NUMBER = Pattern.compile("[+\\-]?%?\\d+(?:[.,]\\d+)*%?x?");

    private TooltipHelper() {}

    static String formatTooltip(HudPanelRenderer r, String description, int accent) {
        if (description == null || description.isEmpty()) return "";
        StringBuilder out = new StringBuilder();
        // Section signs already in the input are removed first, so they cannot clash with the
        // markers added here.
        String[] lines = description.replace("§", "").split("\n");
        // Masks off any bits above the low 24, leaving only RGB.
        appendLabelledLine(out, lines[0], accent & 0xFFFFFF);
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.isBlank()) continue;
            // Classified once before wrapping, so every wrapped piece of a line gets the same
            // treatment.
            boolean descriptive = isDescriptive(line);
            for (String wrapped : r.wrapText(line, WRAP, false)) {
                out.append('\n');
                if (descriptive) appendColored(out, wrapped, MUTED, false);
                else appendHighlightedNumbers(out, wrapped);
            }
        }
        return out.toString();
    }

    static void appendLabelledLine(StringBuilder out, String line, int labelColor) {
        int colon = line.indexOf(": ");
        int paren = line.indexOf(" (");
        // The colon split applies when there is no ' (', when the colon comes first, or when a ')'
        // before the colon shows the parenthesis already closed. For 'Fire (lvl 2): 10 dmg' the
        // label is 'Fire (lvl 2): '.
        if (colon > 0 && (paren < 0 || colon < paren || line.lastIndexOf(')', colon) > paren)) {
            appendColored(out, line.substring(0, colon + 2), labelColor, true);
            appendColored(out, line.substring(colon + 2), TEXT, true);
        } else if (paren > 0) {
            appendColored(out, line.substring(0, paren), labelColor, true);
            appendColored(out, line.substring(paren), GOLD, false);
        } else {
            appendColored(out, line, labelColor, true);
        }
    }

    static boolean isDescriptive(String line) {
        String text = line.strip();
        // A line ending in a period counts as prose even if it contains numbers.
        return text.endsWith(".") || !NUMBER.matcher(text).find();
    }

    static void appendHighlightedNumbers(StringBuilder out, String line) {
        Matcher matcher = NUMBER.matcher(line);
        int last = 0;
        while (matcher.find()) {
            if (matcher.start() > last) appendColored(out, line.substring(last, matcher.start()), TEXT, false);
            appendColored(out, line.substring(matcher.start(), matcher.end()), GOOD, false);
            last = matcher.end();
        }
        if (last < line.length()) appendColored(out, line.substring(last), TEXT, false);
    }

    static void appendColored(StringBuilder out, String text, int rgb, boolean bold) {
        if (text.isEmpty()) return;
        out.append('§');
        if (bold) out.append('!');
        // Pads to six uppercase hex digits, so 0x9BCB6B is written as '9BCB6B' and small values
        // keep their leading zeros.
        out.append(String.format("%06X", rgb & 0xFFFFFF)).append(text);
    }
}
