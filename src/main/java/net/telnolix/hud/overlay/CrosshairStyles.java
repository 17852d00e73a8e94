/*
 * Holds the crosshair option tables and the 15x15 character masks behind the masked styles, and
 * paints them. At class load, a static initialiser turns each mask into a byte grid once and adds
 * a one-cell shadow halo. Later, drawCrosshair fills one rectangle per non-empty cell under a
 * centred, scaled pose. Each name array pairs by index with its value array, and the style
 * constants index STYLES, MASKS and CELLS alike.
 */
package net.telnolix.hud.overlay;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class CrosshairStyles {

    private CrosshairStyles() {
    }

    /**
     * These indices must match the order of STYLES and MASKS, where index 4 has no mask.
     */
    public static final int BRONZ = 0;
    public static final int HALKA = 1;
    public static final int YILDIZ = 2;
    public static final int NOKTA = 3;
    public static final int DINAMIK = 4;
    public static final int KLASIK = 5;

    public static final String[] STYLES =
            { "Bronz Haç", "Halkalı Nokta", "Süslü Yıldız", "Nokta", "Dinamik", "Klasik" };
    public static final String[] COLOR_NAMES =
            { "Fildişi", "Bronz", "Altın", "Beyaz", "Yeşil", "Camgöbeği" };
    /**
     * These values are RGB with no alpha byte. drawCrosshair adds alpha from the opacity, so a
     * colour here must stay within the low 24 bits.
     */
    public static final int[] COLORS =
            { 0xFFEECC, 0xD9A35A, 0xF0C766, 0xFFFFFF, 0x9BE07A, 0x67E8F9 };
    public static final String[] SIZE_NAMES = { "Küçük", "Orta", "Büyük" };
    public static final float[] SIZES = { 1.0f, 1.5f, 2.0f };
    public static final String[] OPACITY_NAMES = { "%100", "%85", "%70", "%50" };
    public static final float[] OPACITY = { 1.0f, 0.85f, 0.7f, 0.5f };
    public static final int TARGET = 0xFF4A3A;

    // Maske ızgarası: 15x15, her hücre '#' (dolgu), '+' (açık vurgu) veya '.' (boşluk, çizilmez).
    public static final int SIZE = 15;

    /**
     * Every mask needs exactly SIZE rows of SIZE characters, since the initialiser reads each cell
     * with charAt and a short row would make class loading fail.
     */
    static final String[][] MASKS = {
            // Bronz Haç
            {
                    "...............",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    "...............",
                    "...............",
                    ".####..+..####.",
                    "...............",
                    "...............",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    "..............."
            },
            // Halkalı Nokta
            {
                    "...............",
                    ".....#####.....",
                    "...##.....##...",
                    "..#.........#..",
                    "..#.........#..",
                    ".#...........#.",
                    ".#...........#.",
                    ".#.....+.....#.",
                    ".#...........#.",
                    ".#...........#.",
                    "..#.........#..",
                    "..#.........#..",
                    "...##.....##...",
                    ".....#####.....",
                    "..............."
            },
            // Süslü Yıldız
            {
                    ".......#.......",
                    "......#.#......",
                    ".......#.......",
                    ".......#.......",
                    "...............",
                    "...............",
                    ".#.....+.....#.",
                    "#.##..+.+..##.#",
                    ".#.....+.....#.",
                    "...............",
                    "...............",
                    ".......#.......",
                    ".......#.......",
                    "......#.#......",
                    ".......#......."
            },
            // Nokta
            {
                    "...............",
                    "...............",
                    "...............",
                    "...............",
                    "...............",
                    "...............",
                    ".......#.......",
                    "......#+#......",
                    ".......#.......",
                    "...............",
                    "...............",
                    "...............",
                    "...............",
                    "...............",
                    "..............."
            },
            // Dinamik: maskesiz, özel yol üzerinden çizilir.
            null,
            // Klasik
            {
                    "...............",
                    "...............",
                    "...............",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    "...#########...",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    ".......#.......",
                    "...............",
                    "...............",
                    "..............."
            }
    };

    /**
     * The cell codes per style are 0 for empty, 1 for fill, 2 for highlight and 3 for shadow. The
     * null mask slot stays null.
     */
    private static final byte[][][] CELLS = new byte[MASKS.length][][];

    static {
        for (int style = 0; style < MASKS.length; style++) {
            if (MASKS[style] == null) {
                continue;
            }
            byte[][] grid = new byte[SIZE][SIZE];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    char c = MASKS[style][y].charAt(x);
                    grid[y][x] = (byte) (c == '#' ? 1 : c == '+' ? 2 : 0);
                }
            }
            // Gölge halo: dolu hücrelere 8-komşu olan boş hücreleri gölge (3) olarak işaretle.
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    // Only empty cells can become shadow. The neighbour test accepts codes 1 and 2
                    // but not 3, so shadows set earlier in this scan never spread and the halo
                    // stays one cell thick. In Nokta, the empty cells touching the five-cell plus
                    // become shadow, while cells two steps away stay empty.
                    if (grid[y][x] != 0) {
                        continue;
                    }
                    boolean near = false;
                    for (int dy = -1; dy <= 1 && !near; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = x + dx;
                            int ny = y + dy;
                            if (nx >= 0 && ny >= 0 && nx < SIZE && ny < SIZE
                                    && (grid[ny][nx] == 1 || grid[ny][nx] == 2)) {
                                near = true;
                                // Leaves the dx loop, and the !near condition then ends the dy
                                // loop.
                                break;
                            }
                        }
                    }
                    if (near) {
                        grid[y][x] = 3;
                    }
                }
            }
            CELLS[style] = grid;
        }
    }

    /**
     * Any value outside 0 to length-1, negatives included, maps to 0. For example, validIndex(7,
     * 6) gives 0 and validIndex(2, 6) gives 2.
     */
    public static int validIndex(int value, int length) {
        return value >= 0 && value < length ? value : 0;
    }

    public static void drawCrosshair(GuiGraphicsExtractor context, float centerX, float centerY,
            int style, int color, float scale, float opacity) {
        // The null DINAMIK slot and an out-of-range style both end here with nothing drawn.
        byte[][] grid = style >= 0 && style < CELLS.length ? CELLS[style] : null;
        if (grid == null) {
            return;
        }
        // Opacity 0.85 gives round(216.75) = 217. The clamp keeps opacities above 1 or below 0
        // within 0 to 255.
        int alpha = Math.max(0, Math.min(255, Math.round(opacity * 255.0f)));
        int primary = (alpha << 24) | (color & 0x00FFFFFF);
        int boost = (alpha << 24) | lighten(color);
        // The shadow is black at 55% of the main alpha: 217 gives round(119.35) = 119, and full
        // opacity gives 140.
        int shadow = (Math.round(alpha * 0.55f) << 24); // siyah, yarı saydam

        // Moves the origin to the centre, scales, then steps back half a grid, so the grid stays
        // centred at any scale and each cell becomes a square one scale unit wide. popMatrix must
        // pair with this push, or later HUD drawing inherits the transform.
        context.pose().pushMatrix();
        context.pose().translate(centerX, centerY);
        context.pose().scale(scale, scale);
        context.pose().translate(-SIZE / 2f, -SIZE / 2f);
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                int pixel = grid[y][x];
                if (pixel == 0) {
                    continue;
                }
                int argb = pixel == 1 ? primary : pixel == 2 ? boost : shadow;
                context.fill(x, y, x + 1, y + 1, argb);
            }
        }
        context.pose().popMatrix();
    }

    /**
     * Averages each channel with 255 and drops any alpha. For 0xD9A35A, red becomes (217+255)/2 =
     * 236, green 209 and blue 172, giving 0xECD1AC.
     */
    static int lighten(int argb) {
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        return (((red + 255) / 2) << 16) | (((green + 255) / 2) << 8) | ((blue + 255) / 2);
    }
}
