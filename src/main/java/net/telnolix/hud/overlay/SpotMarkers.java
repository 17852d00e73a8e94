/*
 * Draws grind-spot and world-boss markers over the map and returns the screen rectangles they
 * occupy for tooltip lookup. Conversion from world to screen is passed in as two functions, so the
 * class keeps no view state. Its only instance state is the lazily built portrait cache. drawSpots
 * copies the marker list from MarkerState and paints area fills first. It then sorts bosses to the
 * front and places each marker's box, dropping its label lines when the box would overlap one
 * already placed. spotAt later searches the returned list from the end, and tooltipLines builds
 * the hover text for the marker it finds.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleUnaryOperator;

import net.telnolix.hud.overlay.MarkerState.GrindSpotMarker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

final class SpotMarkers {

    // --- merkez + ikon tekstürleri ----------------------------------------
    static final Identifier AREA = iconTexture("world/aura");
    /**
     * Fallback pictures for markers whose mob has no portrait; drawSpots draws them at 11 px for
     * spots and 17 px inside the frame for bosses.
     */
    static final Identifier ICON_SPOT = iconTexture("world/spot");
    static final Identifier ICON_BOSS = iconTexture("world/boss");

    // --- oyuncu farkındalı seviye skalası ----------------------------------
    static final int EASY = 0x6CCBFF;
    /**
     * FAIR, TOUGH and DANGER, like EASY, are plain RGB with no alpha byte; labelColor and drawArea
     * OR in their own alpha, and difficultyColor uses 0 for "no tone", which none of the four
     * equals.
     */
    static final int FAIR = 0xFFD54A;
    static final int TOUGH = 0xFF8A3D;
    static final int DANGER = 0xFF3B3B;
    /**
     * These label colours already carry a full 0xFF alpha and are passed to text drawing
     * unchanged.
     */
    static final int LEVEL = 0xFFF0D493;
    static final int NAME = 0xFFF4ECDD;
    static final int AP = 0xFFC9B48E;
    static final int BOSS_NAME = 0xFFFF8A78;
    static final int ALIVE = 0xFFFF5A4A;

    static final int PICTURE_ALPHA = 208;
    /** Bu zoomun altında grind yeri (boss için BOSS_ZOOM) çizilmez. */
    static final double PICTURE_ZOOM = 0.07;
    /**
     * Bosses stay visible further out than ordinary spots: at zoom 0.05 a boss is drawn but a spot
     * (threshold 0.07) is skipped.
     */
    static final double BOSS_ZOOM = 0.035;
    /** Bu zoomdan itibaren resmin altına seviye/isim/AP satırları yazılır. */
    static final double TEXT_ZOOM = 0.12;

    // --- portre arşivi (mob anahtarına göre lazy) -------------------------
    private final Map<String, Identifier> pictures = new HashMap<>();
    /**
     * Stays null until the first portrait lookup, then holds the sorted base names of every
     * portrait file found.
     */
    private List<String> pictureKeys;

    // --- boss çerçevesi ----------------------------------------------------
    static final int FRAME = 3;
    /**
     * Ring colours from the outside in, one pixel each, matching FRAME of 3; FRAME_PLATE is the
     * half-transparent (alpha 0xB8) fill under the portrait.
     */
    static final int FRAME_OUT = 0xFF1A120A;
    static final int FRAME_GOLD = 0xFFF0C766;
    static final int FRAME_GOLD_DK = 0xFF8C6A2E;
    static final int FRAME_PLATE = 0xB8140F0B;

    /**
     * Builds a path only and does not check that the file exists; "world/spot" becomes
     * minecraft:textures/font/minimap/world/spot.png.
     */
    static Identifier iconTexture(String path) {
        return Identifier.fromNamespaceAndPath("minecraft", "textures/font/minimap/" + path + ".png");
    }

    /**
     * An exact file name wins; otherwise the first sorted name beginning with the id plus "_" is
     * used. computeIfAbsent stores no mapping for a null result, so an unmatched id is searched
     * again on each call against the cached key list.
     */
    Identifier portraitTexture(String mobRegistryId) {
        if (mobRegistryId == null || mobRegistryId.isBlank()) return null;
        return pictures.computeIfAbsent(mobRegistryId, id -> {
            // The portrait folder is listed once per instance; files that appear later are not
            // picked up by this instance.
            if (pictureKeys == null) {
                pictureKeys = new ArrayList<>();
                Minecraft.getInstance().getResourceManager()
                        .listResources("textures/font/minimap/portraits",
                                resource -> resource.getPath().endsWith(".png"))
                        .keySet().forEach(file -> {
                            String path = file.getPath();
                            // Strips the directory and the four-character ".png" suffix, so
                            // ".../portraits/abc_2.png" becomes "abc_2".
                            pictureKeys.add(path.substring(path.lastIndexOf('/') + 1, path.length() - 4));
                        });
                // Natural order makes the prefix match deterministic: for id "abc", "abc_1" is
                // chosen over "abc_2".
                pictureKeys.sort(null);
            }
            String key = pictureKeys.contains(id) ? id
                    : pictureKeys.stream().filter(k -> k.startsWith(id + "_")).findFirst().orElse(null);
            return key == null ? null : iconTexture("portraits/" + key);
        });
    }

    // --- oyuncu farkındalığı ----------------------------------------------
    static int difficultyColor(int mobAp, int playerAp) {
        // A zero or negative AP on either side means unknown, and 0 signals "no tone" to every
        // caller.
        if (mobAp <= 0 || playerAp <= 0) return 0;
        double ratio = (double) playerAp / mobAp;
        // Ratio of player to mob AP: 230/200 = 1.15 gives EASY, 200/200 gives FAIR, 190/200 = 0.95
        // gives TOUGH, and anything below 0.85 gives DANGER.
        return ratio >= 1.15 ? EASY : ratio >= 1.0 ? FAIR : ratio >= 0.85 ? TOUGH : DANGER;
    }

    /**
     * Tooltip sonu özeti: zorluk yalnız renk olarak hissedilmesin "kolay" / "zorlu"
     * etiketiyle de, onun üstüne senin AP'in yazsın.
     */
    static String apSummary(int mobAp, int playerAp) {
        int tone = difficultyColor(mobAp, playerAp);
        // null tells tooltipLines to leave the summary line out.
        if (tone == 0) return null;
        return Localization.translate("Senin AP: {0}", playerAp) + " \u00B7 "
                + (tone == EASY ? Localization.translate("Kolay")
                    : tone == FAIR ? Localization.translate("Uygun")
                        : tone == TOUGH ? Localization.translate("Zorlu")
                                : Localization.translate("Tehlikeli"));
    }

    // --- etiketler ---------------------------------------------------------
    /**
     * "Sv. 110~130" seviye aralığı. Aralık yoksa tek seviye,
     * o da yoksa öneri.
     */
    static String levelLabel(GrindSpotMarker marker) {
        int min = marker.mobLevel();
        // Raising max to at least min turns a mobLevelMax below mobLevel into a single level
        // rather than a reversed range.
        int max = Math.max(marker.mobLevel(), marker.mobLevelMax());
        // Without a mob level the recommended level is shown; with neither, the empty string tells
        // spotLines and labelColor that there is no level row.
        if (min <= 0) return marker.recLevel() > 0
                ? Localization.translate("Sv. {0}", marker.recLevel()) : "";
        return min == max ? Localization.translate("Sv. {0}", min)
                : Localization.translate("Sv. {0}", min + "~" + max);
    }

    /**
     * Boss sayacı: kalan süre kaba inceliğe (1g 7sa) çevrilir; en az 1dk.
     */
    static String formatDuration(long millis) {
        // Rounds up to whole minutes with a floor of one. 61000 ms gives 2 minutes, a past spawn
        // time gives 1, and 90 minutes gives the hours form "1sa 30dk".
        long minutes = Math.max(1L, (millis + 59999L) / 60000L);
        long hours = minutes / 60;
        long days = hours / 24;
        if (days > 0) return Localization.translate("{0}g {1}sa", days, hours % 24);
        if (hours > 0) return Localization.translate("{0}sa {1}dk", hours, minutes % 60);
        return Localization.translate("{0}dk", minutes);
    }

    /** Boss: ad, ardından AKTİF ya da doğuşa kalan süre. */
    static List<String> spotLines(GrindSpotMarker marker, long now) {
        List<String> lines = new ArrayList<>();
        // Row order matters to labelColor: row 0 is the boss name, or the level when one exists.
        if (marker.boss()) {
            lines.add(WorldMapScreen.cleanLabel(marker.name()));
            // bossState 1 is shown as alive; state 2 with a spawn time gets a countdown. Any other
            // state shows only the name and the AP line.
            if (marker.bossState() == 1) lines.add(Localization.translate("AKTİF"));
            else if (marker.bossState() == 2 && marker.nextSpawnAt() > 0)
                lines.add(formatDuration(marker.nextSpawnAt() - now));
        } else {
            String level = levelLabel(marker);
            if (!level.isEmpty()) lines.add(level);
            String mob = WorldMapScreen.cleanLabel(marker.mobName());
            lines.add(mob.isEmpty() ? WorldMapScreen.cleanLabel(marker.name()) : mob);
        }
        // The AP line always comes last; labelColor recognises it by its " AP" suffix rather than
        // by row.
        if (marker.recAp() > 0) lines.add(marker.recAp() + " AP");
        return lines;
    }

    // --- geometri ----------------------------------------------------------
    /**
     * Grind yeri için merkez + dünya yarıçapı. Köşeli alan varsa merkez köşelerin
     * ortalamasıdır, yarıçap en uzak köşeye mesafe + 4 bloktur.
     */
    static double[] spotCircle(GrindSpotMarker marker) {
        List<Double> a = marker.area();
        // The area is a flat x,z list, and at least 6 values (three corners) are needed. An odd
        // trailing value is ignored because n is size/2.
        if (a != null && a.size() >= 6) {
            double cx = 0.0, cz = 0.0;
            int n = a.size() / 2;
            for (int i = 0; i < n; i++) {
                cx += a.get(2 * i);
                cz += a.get(2 * i + 1);
            }
            // The center is the plain corner average: corners (0,0),(10,0),(10,10),(0,10) give
            // (5,5), reach 7.07 and radius 11.07.
            cx /= n;
            cz /= n;
            double reach = 0.0;
            for (int i = 0; i < n; i++)
                reach = Math.max(reach, Math.hypot(a.get(2 * i) - cx, a.get(2 * i + 1) - cz));
            return new double[] { cx, cz, reach + 4 };
        }
        // Without an area, a positive radius field is used, otherwise 48 blocks for bosses and 24
        // for spots.
        double radius = marker.radius() > 0 ? marker.radius() : marker.boss() ? 48 : 24;
        return new double[] { marker.x(), marker.z(), radius };
    }

    /** Resim boyu: 56 * sqrt(zoom/0.30), [30, 76]; bosslar 5/4 büyük. */
    static int iconSize(GrindSpotMarker marker, double zoom) {
        // Zoom 0.30 gives 56, 0.12 gives 35, and 1.2 would give 112 but is clamped to 76. A boss
        // at 76 becomes 95 through integer 5/4.
        int size = (int) Math.round(Math.max(30, Math.min(76, 56 * Math.sqrt(zoom / 0.30))));
        return marker.boss() ? size * 5 / 4 : size;
    }

    // --- ÇİZİM -------------------------------------------------------------
    /**
     * Haritadaki mob resimlerini ve seviye/isim/AP etiketlerini çizer; her biri için
     * isabet sınırıyla döner (fare ipucu için).
     */
    List<SpotBounds> drawSpots(GuiGraphicsExtractor g, Font font, DoubleUnaryOperator toX,
                               DoubleUnaryOperator toY, double zoom,
                               int screenW, int top, int bottom, int playerAp) {
        // Sorting below works on this copy, not on the list MarkerState returns.
        List<GrindSpotMarker> spots = new ArrayList<>(MarkerState.getGrindSpotMarkers());

        // Önce alan zemini; ikonlar onun üstüne çizilir
        if (MarkerState.getShowAreas())
            for (GrindSpotMarker marker : spots) drawArea(g, marker, toX, toY, zoom, top, bottom);

        // Bosslar öne sıralanır
        long now = System.currentTimeMillis();
        // Sorting happens after the area pass, so areas keep the original order. Bosses claim
        // label space first, but later spots paint over them and win hit tests.
        spots.sort((a, b) -> Boolean.compare(b.boss(), a.boss()));

        List<SpotBounds> hits = new ArrayList<>();
        List<int[]> placed = new ArrayList<>(); // yerleşen kutular; etiketler üst üste binmesin
        // Labels appear only from TEXT_ZOOM up; below it every box is just the picture.
        boolean text = zoom >= TEXT_ZOOM;
        for (GrindSpotMarker marker : spots) {
            if (zoom < (marker.boss() ? BOSS_ZOOM : PICTURE_ZOOM)) continue;
            double[] circle = spotCircle(marker);
            int cx = (int) Math.round(toX.applyAsDouble(circle[0]));
            int cy = (int) Math.round(toY.applyAsDouble(circle[1]));
            // An 80 px margin keeps markers whose centre lies just off-screen still drawn where
            // they overlap the visible area.
            if (cx < -80 || cx > screenW + 80 || cy < top - 80 || cy > bottom + 80) continue;

            Identifier portrait = portraitTexture(marker.mob());
            // Icons without a portrait keep a fixed size at every zoom.
            int pic = portrait != null ? iconSize(marker, zoom) : marker.boss() ? 17 : 11;
            List<String> label = text ? spotLines(marker, now) : List.of();
            int boxW = maxLabelWidth(font, pic, label);
            // Width is the widest label plus 2 px or the picture, whichever is larger; height adds
            // 10 px per label line.
            int boxH = pic + label.size() * 10;

            // Yer doluysa etiketsiz (yalnız resim) çizilir
            if (!label.isEmpty() && overlapsAny(placed, cx - boxW / 2, cy - pic / 2, boxW, boxH)) {
                // The box shrinks to the bare picture but is still recorded, so later markers
                // avoid it; only earlier boxes are tested.
                label = List.of();
                boxW = pic;
                boxH = pic;
            }
            int boxX = cx - boxW / 2;
            // The picture is centred on the marker's screen point and the labels hang below it, so
            // the box sits lower than the point.
            int boxY = cy - pic / 2;
            placed.add(new int[] { boxX, boxY, boxW, boxH });

            // Centres the picture horizontally when the labels are wider than it.
            int x = boxX + (boxW - pic) / 2;
            int y = boxY;

            // Mob resmi: boss çerçeveli, diğerleri hafif saydam
            if (marker.boss()) {
                drawFrame(g, x, y, pic);
                int m = FRAME;
                // The portrait is inset by FRAME on every side: a 95 px boss box shows an 89 px
                // portrait.
                int s = pic - 2 * m;
                if (portrait != null)
                    g.blit(RenderPipelines.GUI_TEXTURED, portrait, x + m, y + m, 0, 0, s, s, s, s, 0xFFFFFFFF);
                else g.blit(RenderPipelines.GUI_TEXTURED, ICON_BOSS, x + m, y + m, 0, 0, s, s, s, s);
            } else if (portrait != null) {
                // The 0xD0 alpha draws non-boss portraits at about 82% opacity.
                g.blit(RenderPipelines.GUI_TEXTURED, portrait, x, y, 0, 0, pic, pic, pic, pic, 0xD0FFFFFF);
            } else {
                g.blit(RenderPipelines.GUI_TEXTURED, ICON_SPOT, x, y, 0, 0, pic, pic, pic, pic);
            }

            // Etiket satırları resmin altında, ortalı
            int textY = y + pic;
            for (int i = 0; i < label.size(); i++) {
                String line = label.get(i);
                int color = labelColor(marker, i, line, playerAp);
                // Each line is centred in the box, 10 px below the previous one, with a shadow.
                g.text(font, line, boxX + (boxW - font.width(line)) / 2, textY + i * 10, color, true);
            }
            // Hit bounds cover the labels too, or only the picture when the labels were dropped.
            hits.add(new SpotBounds(marker, boxX, boxY, boxW, boxH));
        }
        return hits;
    }

    /** Resmin üzerine çerçeve: koyu dış kenar, altın kenar satırları, üst/alt kenar ortasında süs. */
    static void drawFrame(GuiGraphicsExtractor g, int x, int y, int pic) {
        // e and f are exclusive right and bottom edges, as fill expects.
        int e = x + pic, f = y + pic;
        g.fill(x + FRAME, y + FRAME, e - FRAME, f - FRAME, FRAME_PLATE); // yarı saydam zemin
        // Three nested 1 px rings fill the FRAME margin; only the outer ring has its corners cut.
        drawBorder(g, x, y, e, f, FRAME_OUT, true);
        drawBorder(g, x + 1, y + 1, e - 1, f - 1, FRAME_GOLD, false);
        drawBorder(g, x + 2, y + 2, e - 2, f - 2, FRAME_GOLD_DK, false);
        int cx = x + pic / 2;
        // Each ornament reaches one pixel outside the frame, above the top edge and below the
        // bottom.
        g.fill(cx - 2, y - 1, cx + 2, y + 3, FRAME_OUT); // üst ve alt kenar ortasında süs
        g.fill(cx - 1, y, cx + 1, y + 2, FRAME_GOLD);
        g.fill(cx - 2, f - 3, cx + 2, f + 1, FRAME_OUT);
        g.fill(cx - 1, f - 2, cx + 1, f, FRAME_GOLD);
    }

    private static void drawBorder(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int color,
                                   boolean roundCorners) {
        // Shortening both horizontal lines by one pixel, while the vertical sides stop one pixel
        // short, leaves all four corner pixels empty.
        int i = roundCorners ? 1 : 0; // köşe pikselleri kesilir
        g.fill(x1 + i, y1, x2 - i, y1 + 1, color);
        g.fill(x1 + i, y2 - 1, x2 - i, y2, color);
        // The vertical sides run from y1+1 to y2-1 so corners are not filled twice.
        g.fill(x1, y1 + 1, x1 + 1, y2 - 1, color);
        g.fill(x2 - 1, y1 + 1, x2, y2 - 1, color);
    }

    private static int labelColor(GrindSpotMarker marker, int row, String line, int playerAp) {
        // AP rows are coloured by the difficulty tone with full alpha added, or by plain AP when
        // no tone applies.
        if (line.endsWith(" AP")) {
            int tone = difficultyColor(marker.recAp(), playerAp);
            return tone == 0 ? AP : 0xFF000000 | tone;
        }
        if (marker.boss())
            return row == 0 ? BOSS_NAME
                    : (Localization.translate("AKTİF").equals(line)) ? ALIVE : NAME;
        // For spots, row 0 is the level only when levelLabel is non-empty, since otherwise
        // spotLines starts with the mob name.
        return row == 0 && !levelLabel(marker).isEmpty() ? LEVEL : NAME;
    }

    /**
     * floor is the picture size, so a box is never narrower than its picture.
     */
    static int maxLabelWidth(Font font, int floor, List<String> lines) {
        int width = floor;
        for (String line : lines) width = Math.max(width, font.width(line) + 2);
        return width;
    }

    static boolean overlapsAny(List<int[]> placed, int x, int y, int w, int h) {
        for (int[] b : placed)
            if (x < b[0] + b[2] && x + w > b[0] && y < b[1] + b[3] && y + h > b[1]) return true;
        return false;
    }

    /**
     * Alan zemini + noktalı alan kenarı (köşeli alan yoksa daire) ve asıl nokta işareti.
     */
    private static void drawArea(GuiGraphicsExtractor g, GrindSpotMarker marker,
                                 DoubleUnaryOperator toX, DoubleUnaryOperator toY, double zoom,
                                 int top, int bottom) {
        int tone = marker.boss() ? 0xFF4A3A : EASY;
        double[] circle = spotCircle(marker);
        int cx = (int) Math.round(toX.applyAsDouble(circle[0]));
        int cy = (int) Math.round(toY.applyAsDouble(circle[1]));
        // The fill is at least 4 px in radius even when the world radius shrinks to nothing at low
        // zoom.
        int radius = (int) Math.max(4, Math.round(circle[2] * zoom));
        // Alpha 0x50 keeps the area fill faint under the dotted edge.
        g.blit(RenderPipelines.GUI_TEXTURED, AREA, cx - radius, cy - radius, 0, 0,
                2 * radius, 2 * radius, 2 * radius, 2 * radius, 0x50000000 | tone);

        List<Double> a = marker.area();
        List<double[]> ring = new ArrayList<>();
        if (a != null && a.size() >= 6) {
            // Corners are converted to screen space; the loop bound skips an odd trailing value.
            for (int i = 0; i + 1 < a.size(); i += 2)
                ring.add(new double[] { toX.applyAsDouble(a.get(i)), toY.applyAsDouble(a.get(i + 1)) });
        } else { // alan yok: 48 parçalı daire
            // Without corners, the circle is sampled at 48 points around the rounded screen
            // centre.
            for (int s = 0; s < 48; s++) {
                double angle = s * Math.PI * 2 / 48;
                ring.add(new double[] { cx + Math.cos(angle) * circle[2] * zoom,
                        cy + Math.sin(angle) * circle[2] * zoom });
            }
        }
        // carry keeps dots 4 px apart across corners. A 10 px edge gets dots at 0, 4 and 8, then
        // the next edge starts at 2.
        double carry = 0;
        for (int i = 0; i < ring.size(); i++) {
            // The modulo index closes the ring from the last point back to the first.
            double[] p0 = ring.get(i), p1 = ring.get((i + 1) % ring.size());
            double segment = Math.hypot(p1[0] - p0[0], p1[1] - p0[1]);
            double d = carry;
            for (; d < segment; d += 4) {
                int dotX = (int) Math.round(p0[0] + (p1[0] - p0[0]) * d / segment);
                int dotY = (int) Math.round(p0[1] + (p1[1] - p0[1]) * d / segment);
                // Only the vertical range is clipped here.
                if (dotY < top || dotY > bottom) continue;
                g.fill(dotX, dotY, dotX + 2, dotY + 2, 0xF0000000 | tone);
            }
            carry = d - segment;
        }

        // The cross marks the marker's own x,z, which differs from the circle centre when an area
        // is given.
        int mx = (int) Math.round(toX.applyAsDouble(marker.x())); // asıl nokta işareti (artı)
        int my = (int) Math.round(toY.applyAsDouble(marker.z()));
        g.fill(mx - 3, my, mx + 4, my + 1, 0xFF000000 | tone);
        g.fill(mx, my - 3, mx + 1, my + 4, 0xFF000000 | tone);
    }

    // --- isabet / ipucu ----------------------------------------------------
    static SpotBounds spotAt(List<SpotBounds> hits, double screenX, double screenY) {
        // Spots drawn later sit on top, so a spot wins over a boss drawn underneath it.
        for (int i = hits.size() - 1; i >= 0; i--) // son çizilen = üstte
            if (hits.get(i).holds(screenX, screenY)) return hits.get(i);
        return null;
    }

    /**
     * Fare ipucu satırları: bosslar için durum ve geri sayım, diğerleri için mob,
     * seviye ve öneri; sonda AP özeti ve yol gösterme ipucu.
     */
    static List<String> tooltipLines(GrindSpotMarker marker, int playerAp, long now) {
        List<String> lines = new ArrayList<>();
        if (marker.boss()) {
            lines.add(Localization.translate("Dünya Bossu \u00B7 {0} AP / {1} DP", marker.recAp(), marker.recDp()));
            // A boss with state 2 but no spawn time falls through to the special-event line.
            lines.add(marker.bossState() == 1 ? Localization.translate("Şu an hayatta!")
                    : marker.bossState() == 2 && marker.nextSpawnAt() > 0
                            ? Localization.translate("Do\u011fu\u015fa {0}", formatDuration(marker.nextSpawnAt() - now))
                            : Localization.translate("\u00d6zel etkinlikte do\u011far"));
        } else {
            String mob = WorldMapScreen.cleanLabel(marker.mobName());
            String level = levelLabel(marker);
            if (!mob.isEmpty()) lines.add(mob + (level.isEmpty() ? "" : " \u00B7 " + level));
            // The recommended AP/DP line is always added, even when both values are 0.
            lines.add(Localization.translate("\u00d6nerilen: {0} AP / {1} DP", marker.recAp(), marker.recDp()));
        }
        String gap = apSummary(marker.recAp(), playerAp);
        if (gap != null) lines.add(gap);
        // The double-click hint is always the last line.
        lines.add(Localization.translate("\u00c7ift t\u0131k: yol g\u00f6ster"));
        return lines;
    }

    /**
     * Half-open rectangle, matching the edge rule used by overlapsAny.
     */
    record SpotBounds(GrindSpotMarker spot, int x, int y, int w, int h) {
        boolean holds(double sx, double sy) {
            return sx >= x && sx < x + w && sy >= y && sy < y + h;
        }
    }
}
