package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Tooltip text formatter: rewraps and recolors "Key: Value" lines
 * of a description below its title line.
 */
final class TooltipFormatter {

    static final int TIP_W = 190;

    private TooltipFormatter() {}

    /**
     * Takes the description lines after the first one, up to the first blank line,
     * with '§' characters replaced by spaces. The last of these is returned on its own;
     * the rest are wrapped with {@code wrap} and appended below {@code line0} and a
     * separator line, labels and values colored separately.
     * Returns {@code { text, lastLine }}.
     */
    static String[] buildTooltip(Function<String, List<String>> wrap, String line0, String rawDesc, int labelColor, int valueColor, int redColor) {
        List<String> stacked = new ArrayList<>();
        if (rawDesc != null) {
            // The -1 limit keeps trailing empty strings. The first line of rawDesc is never used.
            String[] lines = rawDesc.split("\n", -1);
            for (int i = 1; i < lines.length; i++) {
                String t = lines[i];
                if (t.isBlank()) break; // stop at the first blank line
                stacked.add(t.replace('§', ' '));
            }
        }
        // the last collected line is returned separately
        String dateLine = stacked.isEmpty() ? null : stacked.removeLast();
        // With one collected line or none, line0 is returned unchanged, with no separator added.
        if (stacked.isEmpty()) {
            return new String[] { line0, dateLine };
        }
        // title line, then a separator, then the wrapped body lines
        StringBuilder lockedSb = new StringBuilder();
        lockedSb.append(line0).append('\n').append(findSeparatorLine(line0, redColor));
        for (String line : stacked) {
            int colon = line.indexOf(": ");
            // A label is the text before the first ": ", 1 to 24 characters long with no digits.
            // "Damage: 12" gives the label "Damage: " and the value "12", while "Lv 2: x" has no
            // label.
            boolean hasLabel = colon > 0 && colon <= 24
                    && line.substring(0, colon).chars().noneMatch(Character::isDigit);
            List<String> wrapped = wrap.apply(line);
            for (int i = 0; i < wrapped.size(); i++) {
                String wl = wrapped.get(i);
                lockedSb.append('\n');
                // The colon index comes from the unwrapped line, so only the first wrapped piece
                // is split, and only when it runs past the label.
                if (i == 0 && hasLabel && wl.length() > colon + 2) {
                    lockedSb.append(colorText(labelColor, wl.substring(0, colon + 2)))
                            .append(colorText(valueColor, wl.substring(colon + 2)));
                } else {
                    lockedSb.append(colorText(valueColor, wl));
                }
            }
        }
        return new String[] { lockedSb.toString(), dateLine };
    }

    /** Prefixes the text with '§' and the color as six hex digits. */
    static String colorText(int rgb, String s) {
        // colorText(0xFF5555, "x") gives "§ff5555x". Bits above the low 24 are dropped.
        return "§" + String.format("%06x", rgb & 0xFFFFFF) + s;
    }

    /** Returns the first colored line of box-drawing dashes in {@code desc}, or a new one in {@code color}. */
    static String findSeparatorLine(String desc, int color) {
        for (String l : desc.split("\n", -1)) {
            // Matches a "§" plus six color characters (7 in all), followed only by '─'.
            if (l.length() > 7 && l.charAt(0) == '§' && l.substring(7).chars().allMatch(c -> c == '─')) return l;
        }
        return colorText(color, "─".repeat(20));
    }

}
