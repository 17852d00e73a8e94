package net.telnolix.hud.overlay;

import java.text.Normalizer;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Beceri çubuğunun küçük piksel yazısı: 5 px yüksek harfler, aralarında 1 px boşluk. Yazı
 * dikdörtgenler olarak verilir (her satırdaki dolu piksel dizisi bir dikdörtgen); çizimi çağıran
 * yapar.
 */
public final class TextRenderer {
    /** Receives one filled rectangle: top-left corner and size in pixels. */
    @FunctionalInterface
    public interface RectSink {
        void fill(int x, int y, int w, int h);
    }

    /** Rows top to bottom, '#' lit; every row of a glyph has the same length. */
    private static final Map<Character, String[]> GLYPHS = new HashMap<>();
    /** Drawn for characters the font lacks. */
    private static final String[] MISSING = {"###", "#.#", "#.#", "#.#", "###"};

    static {
        glyph('0', "###", "#.#", "#.#", "#.#", "###");
        glyph('1', ".#.", "##.", ".#.", ".#.", "###");
        glyph('2', "###", "..#", "###", "#..", "###");
        glyph('3', "###", "..#", ".##", "..#", "###");
        glyph('4', "#.#", "#.#", "###", "..#", "..#");
        glyph('5', "###", "#..", "###", "..#", "###");
        glyph('6', "###", "#..", "###", "#.#", "###");
        glyph('7', "###", "..#", ".#.", ".#.", ".#.");
        glyph('8', "###", "#.#", "###", "#.#", "###");
        glyph('9', "###", "#.#", "###", "..#", "###");
        glyph('A', ".#.", "#.#", "###", "#.#", "#.#");
        glyph('B', "##.", "#.#", "##.", "#.#", "##.");
        glyph('C', ".##", "#..", "#..", "#..", ".##");
        glyph('D', "##.", "#.#", "#.#", "#.#", "##.");
        glyph('E', "###", "#..", "##.", "#..", "###");
        glyph('F', "###", "#..", "##.", "#..", "#..");
        glyph('G', ".##", "#..", "#.#", "#.#", ".##");
        glyph('H', "#.#", "#.#", "###", "#.#", "#.#");
        glyph('I', "###", ".#.", ".#.", ".#.", "###");
        glyph('J', "..#", "..#", "..#", "#.#", ".#.");
        glyph('K', "#.#", "#.#", "##.", "#.#", "#.#");
        glyph('L', "#..", "#..", "#..", "#..", "###");
        glyph('M', "#...#", "##.##", "#.#.#", "#...#", "#...#");
        glyph('N', "#..#", "##.#", "#.##", "#..#", "#..#");
        glyph('O', ".#.", "#.#", "#.#", "#.#", ".#.");
        glyph('P', "##.", "#.#", "##.", "#..", "#..");
        glyph('Q', ".#.", "#.#", "#.#", "##.", ".##");
        glyph('R', "##.", "#.#", "##.", "#.#", "#.#");
        glyph('S', ".##", "#..", ".#.", "..#", "##.");
        glyph('T', "###", ".#.", ".#.", ".#.", ".#.");
        glyph('U', "#.#", "#.#", "#.#", "#.#", "###");
        glyph('V', "#.#", "#.#", "#.#", "#.#", ".#.");
        glyph('W', "#...#", "#...#", "#.#.#", "##.##", "#...#");
        glyph('X', "#.#", "#.#", ".#.", "#.#", "#.#");
        glyph('Y', "#.#", "#.#", ".#.", ".#.", ".#.");
        glyph('Z', "###", "..#", ".#.", "#..", "###");
        glyph(' ', "..", "..", "..", "..", "..");
        glyph('.', ".", ".", ".", ".", "#");
        glyph(',', ".", ".", ".", "#", "#");
        glyph(':', ".", "#", ".", "#", ".");
        glyph('·', ".", ".", "#", ".", ".");
        glyph('\'', "#", "#", ".", ".", ".");
        glyph('!', "#", "#", "#", ".", "#");
        glyph('?', "###", "..#", ".#.", "...", ".#.");
        glyph('-', "...", "...", "###", "...", "...");
        glyph('+', "...", ".#.", "###", ".#.", "...");
        glyph('/', "..#", "..#", ".#.", "#..", "#..");
        glyph('%', "#.#", "..#", ".#.", "#..", "#.#");
        glyph('(', ".#", "#.", "#.", "#.", ".#");
        glyph(')', "#.", ".#", ".#", ".#", "#.");
        glyph('[', "##", "#.", "#.", "#.", "##");
        glyph(']', "##", ".#", ".#", ".#", "##");
        glyph(KeyLabels.SHIFT.charAt(0), ".#.", "#.#", "###", ".#.", ".#.");
    }

    private TextRenderer() {}

    private static void glyph(char c, String... rows) {
        GLYPHS.put(c, rows);
    }

    /** The glyph for a character: letters are drawn as capitals without accents ("ş" as "S"). */
    private static String[] glyphFor(char c) {
        String[] g = GLYPHS.get(c);
        if (g != null) return g;
        String folded = Normalizer.normalize(String.valueOf(c).toUpperCase(Locale.ROOT), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "");
        // Only a fold to one character can use its glyph ("ı" → "I"); anything else is MISSING.
        g = folded.length() == 1 ? GLYPHS.get(folded.charAt(0)) : null;
        return g != null ? g : MISSING;
    }

    /** Width in pixels: glyph widths plus 1 px between glyphs, none after the last; "" is 0. */
    public static int width(String text) {
        if (text == null || text.isEmpty()) return 0;
        int w = -1;
        for (int i = 0; i < text.length(); i++) w += glyphFor(text.charAt(i))[0].length() + 1;
        return w;
    }

    /** Hands the lit pixels of {@code text}, top-left at (x, y), to the sink as one rectangle per
     *  run of lit pixels in a glyph row. */
    public static void rasterize(String text, int x, int y, RectSink sink) {
        if (text == null) return;
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            String[] g = glyphFor(text.charAt(i));
            for (int row = 0; row < g.length; row++) {
                String r = g[row];
                int start = -1;
                // The extra step at col == length closes a run that reaches the glyph's right edge.
                for (int col = 0; col <= r.length(); col++) {
                    boolean lit = col < r.length() && r.charAt(col) == '#';
                    if (lit && start < 0) start = col;
                    if (!lit && start >= 0) {
                        sink.fill(cx + start, y + row, col - start, 1);
                        start = -1;
                    }
                }
            }
            cx += g[0].length() + 1;
        }
    }
}
