/*
 * Client-side screen that draws one weapon class's skill tree from a shared static cache and turns
 * clicks and keys into upgrade, downgrade and reset packets for the server. Each draw call first
 * clears the hovered node and the node rectangle map. When the cached sheet object changes, draw
 * runs accept, which compares levels to start glow animations and repairs the selection. tree then
 * lays the nodes out on a six-lane grid and records their rectangles, which step reuses for
 * arrow-key movement. The detail panel measures and then draws the selected node inside a
 * scrollable pane. The refund and confirmReset flags change what node clicks and the reset button
 * do.
 */
package net.telnolix.hud.mastery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Beceri ağacı ekranı: üstte başlık ve SP göstergesi, solda altı şeritli
 * yetenek ağacı, sağda seçili becerinin detayı ve Yükselt/Düşür eylemleri.
 *
 * Klavye: ok tuşları ağacın içinde gezer, Enter yükseltir, Backspace/Delete
 * düşürür. R iade modunu açar/kapatır.
 */
@Environment(EnvType.CLIENT)
public class MasterySkillTreeScreen extends ParchScreen {

    /** Detay panelinin kaydırılabilir bölmesinin id'si. */
    static final String DETAIL = "mastery_detail";

    /**
     * Frame colours shared by edge, the toolbar legend and the prerequisite arrows. AVAILABLE_EDGE
     * also colours lane titles and unlearned level text, and ACCENT tints learned node panels and
     * the filled level segments.
     */
    static final int LEARNED_EDGE = 0xFF8A6A3A;
    static final int AVAILABLE_EDGE = 0xFF6E604C;
    static final int LOCKED_EDGE = 0xFF3A2E24;
    static final int ACCENT = 0xFFE0B456;

    /** Şerit başlığının satır yüksekliği. */
    static final int LINE_H = 10;

    /**
     * Static, so every instance of the screen reads the same cache. updateMasteryData and reset
     * replace the whole object. Because draw reads it every frame, a new sheet reference is
     * noticed on the next frame.
     */
    private static ClientMasteryData masteryData = new ClientMasteryData();

    /**
     * When set, a left click on a node downgrades it instead of selecting or upgrading it. Node
     * edges and the pulsing glow also follow canRefund instead of the state.
     */
    private boolean refund;
    /** Sıfırla çift tıklık onayı — ilk tık arm eder, ikinci tık gönderir. */
    private boolean confirmReset;
    /**
     * Id of the selected node, or null. accept picks a new one whenever the id is not found in the
     * incoming sheet.
     */
    private String sel;
    /**
     * Filled by drawNode for the node under the cursor and cleared at the start of each draw, so
     * right clicks act on the node under the cursor in the last drawn frame.
     */
    private MasterySheetData.Node hovered;
    /**
     * Compared by reference in draw, so only a new sheet object runs accept again. A changed sheet
     * inside the same object would not.
     */
    private MasterySheetData shown;

    /** Son bilinen seviyelerin aynası — büyüme animasyonlarını tetiklemek için. */
    private final Map<String, Integer> levels = new HashMap<>();
    /** Son karede çizilen düğüm dikdörtgenleri — ok tuşları gezinmesi için. */
    private final Map<String, int[]> rects = new HashMap<>();

    public MasterySkillTreeScreen() {
        super("Yetenek Ağacı");
    }

    /** İstemci tarafı önbelleği günceller; null yok sayılır. */
    public static void updateMasteryData(ClientMasteryData data) {
        // Because null is ignored, this method never leaves the cache null. reset also installs a
        // fresh object.
        if (data != null) {
            masteryData = data;
        }
    }

    /** İstemci önbelleğini boş veriyle değiştirir. */
    public static void reset() {
        masteryData = new ClientMasteryData();
    }

    /**
     * Size hints and the main pane id reported to ParchScreen. The main pane id matches the pane
     * that detail opens.
     */
    @Override protected int prefW() { return 640; }
    @Override protected int prefH() { return 360; }
    @Override protected int minW() { return 440; }
    @Override protected int minH() { return 240; }
    @Override protected String mainPane() { return DETAIL; }

    private static MasterySheetData sheet() {
        // Returns null while the cache has no sheet, and draw then shows the loading message
        // instead of the tree.
        return masteryData == null ? null : masteryData.sheet;
    }

    /**
     * Linear search by id. It returns null for a null sheet, a null id or no match. If ids repeat,
     * the first match wins.
     */
    private MasterySheetData.Node node(MasterySheetData s, String id) {
        if (s == null || id == null) {
            return null;
        }
        for (MasterySheetData.Node n : s.nodes()) {
            if (n.id().equals(id)) {
                return n;
            }
        }
        return null;
    }

    /**
     * Yeni sayfayı kabul eder: seviyesi artan düğümlere parlama, düşen
     * düğümlere kızıl yanıp sönme ister.
     */
    private void accept(ParchKit kit, MasterySheetData s) {
        // A node seen for the first time has no stored level, so it gets no animation. For
        // example, a level going from 2 to 3 kicks "up:<id>", which drawNode reads back through
        // kit.anim with target 0.
        for (MasterySheetData.Node n : s.nodes()) {
            Integer prev = levels.get(n.id());
            if (prev != null && n.level() > prev) {
                kit.kick("up:" + n.id(), 1f);
            }
            if (prev != null && n.level() < prev) {
                kit.kick("down:" + n.id(), 1f);
            }
            levels.put(n.id(), n.level());
        }
        // Seçili beceri sayfada yoksa ilk yükseltilebilir beceriye, o da
        // yoksa ilk beceriye geçilir.
        if (node(s, sel) == null) {
            // The selection is cleared first so that the fallback search below decides it. It
            // stays null only when the sheet has no nodes.
            sel = null;
            for (MasterySheetData.Node n : s.nodes()) {
                if (n.canUpgrade()) {
                    sel = n.id();
                    break;
                }
            }
            if (sel == null && !s.nodes().isEmpty()) {
                sel = s.nodes().getFirst().id();
            }
        }
        // Stored last so that the next frame skips accept until another sheet object arrives.
        shown = s;
    }

    @Override
    protected void draw(ParchKit kit) {
        MasterySheetData s = sheet();
        // Both are rebuilt during this frame's drawing, so step and mouseClicked only ever see
        // rectangles and hover from the latest frame.
        hovered = null;
        rects.clear();

        kit.close(this::onClose);

        if (s == null) {
            kit.header("YETENEK AĞACI", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Beceri ağacı yükleniyor", null);
            return;
        }
        if (s != shown) {
            accept(kit, s);
        }

        kit.header(s.title(), s.banner());
        spChip(kit, s);

        int top = 36;
        int bottom = kit.h() - 14;
        // The detail width is 30% of the screen, clamped to 150..200. For example, at width 640 it
        // is 192, so detailX is 640-14-192 = 434 and the grid ends at 424. At the minimum width of
        // 440, the 30% gives 132 and the clamp raises it to 150.
        int detailW = Math.max(150, Math.min(200, (int) (kit.w() * 0.30)));
        int detailX = kit.w() - 14 - detailW;
        int gridRight = detailX - 10;

        // The toolbar takes a 22 px strip under the header, which is why the tree starts at top +
        // 22 while the detail panel starts at top.
        toolbar(kit, s, 14, top, gridRight);
        tree(kit, s, 14, top + 22, gridRight - 2, bottom);
        detail(kit, s, detailX, top, detailW, bottom);
    }

    private void spChip(ParchKit kit, MasterySheetData s) {
        String t = "SP: " + s.sp();
        int w = kit.width(t, true) + 10;
        // Kapat düğmesinin soluna yaslanır; sıfırken sönük.
        int x = kit.w() - 14 - 16 - 8 - w;
        if (s.sp() > 0) {
            kit.outline(x - 1, 8 - 1, w + 2, 15,
                    (int) (32 + 80 * kit.pulse(1.4f)) << 24 | 0xF0C766);
        }
        kit.chip(x, 8, t, s.sp() > 0 ? 0xF0C766 : 0x6E604C, true);
        kit.tooltip(x, 8, w, 13, "Harcanmamış beceri puanın: " + s.sp());
    }

    private void toolbar(ParchKit kit, MasterySheetData s, int x, int y, int right) {
        String refundTxt = refund ? "İADE: AÇIK" : "İADE MODU";
        // The button is at least 84 px wide, otherwise text width plus 20. Toggling also disarms a
        // pending reset confirmation.
        int refundW = Math.max(84, kit.width(refundTxt, false) + 20);
        kit.button("refund", x, y, refundW, 16, refundTxt, refund ? 2 : 0, refund, () -> {
            refund = !refund;
            confirmReset = false;
        });
        kit.tooltip(x, y, refundW, 16, (refund
                        ? "İade modu açık: tıkladığın beceri bir seviye düşer, SP geri gelir.\n"
                          + "Kapatmak için tıkla." : "İade modunu aç: becerileri düşürüp SP'yi geri al.")
                + "\nKısayol: R");

        String resetTxt = confirmReset ? "ONAYLA" : "SIFIRLA";
        int resetW = Math.max(72, kit.width(resetTxt, false) + 20);
        // The sheet is captured in the lambda, so the reset packet names the category of the sheet
        // drawn in this frame.
        kit.button("reset", x + refundW + 6, y, resetW, 16, resetTxt, 2, confirmReset, () -> resetClicked(s));
        kit.tooltip(x + refundW + 6, y, resetW, 16, confirmReset
                ? "Bir daha tıkla: bu ağaçtaki bütün beceriler sıfırlanır, SP geri gelir."
                : "Bütün becerileri sıfırla (onay ister).");

        // Durum açıklaması — sığıyorsa sağa yaslı.
        int lx = x + refundW + 6 + resetW + 14;
        String[] labels = {"Yükseltilebilir", "Öğrenildi", "Maksimum", "Kilitli"};
        int[] dots = {0xFF9BCB6B, LEARNED_EDGE, 0xFFF0C766, LOCKED_EDGE};
        // Each legend entry needs 12 px for the dot and gap, its text width, and 10 px of spacing.
        // If the sum does not fit between the buttons and right, the whole legend is skipped.
        int need = 0;
        for (String l : labels) {
            need += 12 + kit.width(l, false) + 10;
        }
        if (lx + need <= right) {
            // Adding 10 drops the trailing spacing of the last entry, so the legend ends flush
            // with right.
            int lgx = right - need + 10;
            for (int i = 0; i < labels.length; i++) {
                kit.rect(lgx, y + 4, 8, 8, dots[i]);
                kit.rect(lgx + 1, y + 5, 6, 6, 0xFF15110D);
                kit.text(lgx + 12, y + 4, labels[i], 0xFFA8957A, false);
                lgx += 12 + kit.width(labels[i], false) + 10;
            }
        }
    }

    /**
     * Bir satırın adı — satırdaki becerilerin ipucu metninin ikinci
     * satırından çıkarılır. Hepsi aynı tetikleyiciyi ya da pasif başlığı
     * taşıyorsa o kullanılır, yoksa genel bir ad verilir.
     */
    static String laneName(MasterySheetData s, int row) {
        // The first node found in the row sets the title. Any node whose second tooltip line
        // differs sets same to false. A null or one-line tooltip counts as an empty line.
        String title = null;
        boolean same = true;
        for (MasterySheetData.Node n : s.nodes()) {
            if (n.row() != row) {
                continue;
            }
            String[] ls = n.tooltip() == null ? new String[0] : n.tooltip().split("\n");
            String line = ls.length > 1 ? ls[1] : "";
            if (title == null) {
                title = line;
            } else if (!title.equals(line)) {
                same = false;
            }
        }
        // No node in this row gives null, and tree then draws neither a title nor a tooltip for
        // the lane.
        if (title == null) {
            return null;
        }
        // For example, if every node in the row reads "Tetikleyici: X" on its second line, the
        // lane is called "X".
        if (same && title.startsWith("Tetikleyici: ")) {
            return title.substring("Tetikleyici: ".length());
        }
        if (same && title.startsWith("Pasif")) {
            return "Pasif beceriler";
        }
        // Mixed or unrecognised rows fall back by index: row 5 is named as passive and every other
        // row as action skills.
        return row == 5 ? "Pasif beceriler" : "Aksiyon becerileri";
    }

    private void tree(ParchKit kit, MasterySheetData s, int x, int y, int right, int bottom) {
        int w = right - x;
        int h = bottom - y;
        kit.well(x, y, w, h, true);
        if (s.nodes().isEmpty()) {
            kit.empty(x + w / 2, y + h / 2, "Bu sınıfın beceri ağacı yok", null);
            return;
        }

        // The column count is at least 4 and grows to fit the highest column index. The row count
        // is fixed at 6 lanes.
        int cols = 4;
        for (MasterySheetData.Node n : s.nodes()) {
            cols = Math.max(cols, n.col() + 1);
        }
        int rows = 6;
        int pad = 6;
        int gx0 = x + pad;
        int gw = w - pad * 2;
        int gy0 = y + 4;
        int gh = h - 8;
        // Worked example at 640x360: the tree height is 288, so gh = 280 and laneH = 46, which is
        // roomy. The width w is 408, so colW = 396 / 4 = 99. nodeSize is then min(40, 46 - 17, 99
        // - 30) = 29, so big is false.
        int laneH = gh / rows;
        int colW = gw / cols;

        // Şerit yeterince yüksekse başlığı düğümlerin üstünde yazılır.
        boolean roomy = laneH >= 34;
        int gap = roomy ? LINE_H + 7 : 6; // başlık şeridi + üst boşluk
        int nodeSize = Math.max(18, Math.min(40, Math.min(laneH - gap, colW - 30)));
        boolean big = nodeSize >= 36; // 32'lik simge yalnız büyük düğümde

        // Satır şeritleri: dönüşümlü zemin, ayırıcı çizgi ve başlık.
        for (int row = 0; row < rows; row++) {
            int ry = gy0 + row * laneH;
            if (row % 2 == 1) {
                kit.rect(x + 1, ry, w - 2, laneH, 0x0CF0D493);
            }
            if (row > 0) {
                kit.rect(x + 4, ry, w - 8, 1, 0xFF2A2016);
            }
            String lane = laneName(s, row);
            if (lane != null) {
                if (roomy) {
                    kit.text(gx0, ry + 2, lane, AVAILABLE_EDGE, false);
                }
                // Basık şeritlerde başlık yalnız ipucu olarak okunur.
                kit.tooltip(x, ry, pad, laneH, lane);
            }
        }

        // Düğüm dikdörtgenleri ve bağlantıların başlangıcı için seviye metni genişlikleri.
        Map<Integer, Integer> numW = new HashMap<>();
        for (MasterySheetData.Node n : s.nodes()) {
            int cx = gx0 + n.col() * colW + 2;
            // Roomy lanes reserve 14 px for the title and centre the node in the rest. With laneH
            // 46 and size 29, the node sits 14 + (46 - 14 - 29) / 2 = 15 px below the lane top.
            int cy = gy0 + n.row() * laneH
                    + (roomy ? 14 + (laneH - 14 - nodeSize) / 2 : (laneH - nodeSize) / 2);
            rects.put(n.id(), new int[]{cx, cy, nodeSize});
            // The key packs row and column as row * 100 + col. The width of the "level/max" text
            // lets an incoming arrow start after the prerequisite's label rather than over it.
            numW.put(n.row() * 100 + n.col(), kit.width(n.level() + "/" + n.max(), false));
        }

        // Bağlantılar önce çizilir ki düğümlerin üstüne binmesin.
        for (MasterySheetData.Node n : s.nodes()) {
            if (n.prereqCol() < 0) {
                continue;
            }
            int[] cur = rects.get(n.id());
            // The arrow start mirrors drawNode's label position: the prerequisite cell x +
            // nodeSize + 4, plus the label width, plus 3. The prerequisite is looked up in this
            // node's own row, and if that cell has no node, 15 px is assumed.
            int pcx = gx0 + n.prereqCol() * colW + 2 + nodeSize + 4
                    + numW.getOrDefault(n.row() * 100 + n.prereqCol(), 15) + 3;
            int ecx = cur[0] - 3;
            int cy = cur[1] + nodeSize / 2 - 1;
            // The arrow is gold when the parent is learned and this node has levels. It uses the
            // learned colour when only the parent is learned, and the locked colour otherwise.
            int lc = n.parentLearned() && n.level() > 0 ? 0xFFF0C766
                    : n.parentLearned() ? LEARNED_EDGE : LOCKED_EDGE;
            // Gaps of 6 px or less get no arrow. The three 1 px columns of height 6, 4 and 2 form
            // the arrowhead.
            if (ecx - pcx > 6) {
                kit.rect(pcx, cy, ecx - pcx - 3, 2, lc);
                // Ok ucu.
                kit.rect(ecx - 4, cy - 2, 1, 6, lc);
                kit.rect(ecx - 3, cy - 1, 1, 4, lc);
                kit.rect(ecx - 2, cy, 1, 2, lc);
            }
        }

        for (MasterySheetData.Node n : s.nodes()) {
            drawNode(kit, s, n, rects.get(n.id()), big);
        }
    }

    /**
     * In refund mode the colour depends only on canRefund. Otherwise it follows the same state
     * codes that stateName labels.
     */
    private int edge(MasterySheetData.Node n) {
        if (refund) {
            return n.canRefund() ? 0xFFE0715A : LOCKED_EDGE;
        }
        return switch (n.state()) {
            case 1 -> AVAILABLE_EDGE;
            case 2 -> 0xFF9BCB6B;
            case 3 -> LEARNED_EDGE;
            case 4 -> 0xFFF0C766;
            default -> LOCKED_EDGE;
        };
    }

    private void drawNode(ParchKit kit, MasterySheetData s, MasterySheetData.Node n,
                          int[] r, boolean big) {
        int x = r[0];
        int y = r[1];
        int sz = r[2];
        boolean selected = n.id().equals(sel);
        // If rectangles overlap, the last node drawn under the cursor becomes hovered.
        boolean in = kit.in(x, y, sz, sz);
        if (in) {
            hovered = n;
        }
        // These are per-node animation keys: hover eases at speed 14 and selection at 12. The
        // selection frame below fades in and out through arm.
        float hot = kit.anim("node:" + n.id(), in ? 1f : 0f, 14f);
        float arm = kit.anim("pick:" + n.id(), selected ? 1f : 0f, 12f);
        int edge = edge(n);
        boolean learned = n.level() > 0;

        // Eylem yapılabilir düğümler nabız gibi parlar.
        if (refund ? n.canRefund() : n.canUpgrade()) {
            kit.outline(x - 2, y - 2, sz + 4, sz + 4,
                    (int) (48 + 80 * kit.pulse(1.5f)) << 24 | (edge & 0xFFFFFF));
        }
        // Seçim çerçevesi geçişle eriyerek girer/çıkar.
        if (arm > 0.01f) {
            kit.outline(x - 3, y - 3, sz + 6, sz + 6,
                    (int) (255 * arm) << 24 | 0xF0D493);
        }

        // Hover blends the frame up to 40% toward the light parchment colour, and the panel
        // gradient top brightens by up to a further 6%.
        int frame = ParchKit.mix(edge, 0xFFF0D493, hot * 0.4f);
        kit.rect(x, y, sz, sz, frame);
        int panel = learned
                ? ParchKit.mix(0xFF16110D, ACCENT, 0.22f)
                : 0xFF15110D;
        kit.gradient(x + 1, y + 1, sz - 2, sz - 2,
                ParchKit.mix(panel, 0xFFFFFFFF, 0.04f + hot * 0.06f), panel);

        // Kilitli, açılabilir ve iade edilemeyen beceriler soluk çizilir.
        int ink = switch (n.state()) {
            case 0 -> 0xFF585858;
            case 1 -> 0xFF9A9A9A;
            default -> 0xFFFFFFFF;
        };
        if (refund && !n.canRefund()) {
            ink = 0xFF6A6A6A;
        }
        // The icon is centred in the node. For example, a 29 px node with a 16 px icon gives an
        // inset of (29 - 16) / 2 = 6.
        int ico = big ? 32 : 16;
        int io = (sz - ico) / 2;
        kit.blit("skills/" + n.id(), x + io, y + io, ico, ico, ink);
        // The lock badge is hidden in refund mode, where the refund colouring already marks the
        // node.
        if (n.state() == 0 && !refund) {
            // Kilitli düğümün köşesinde kilit simgesi.
            kit.blit("lock", x + sz - 10, y + sz - 12, 9, 11, 0xFFB0A090);
        }

        // Seviye artışında altın, düşüşünde kızıl kısa parlama.
        float kick = kit.anim("up:" + n.id(), 0f, 2.5f);
        float flash = kit.anim("down:" + n.id(), 0f, 2.5f);
        if (kick > 0.01f) {
            kit.rect(x + 1, y + 1, sz - 2, sz - 2, (int) (144 * kick) << 24 | 0xF0D493);
        }
        if (flash > 0.01f) {
            kit.rect(x + 1, y + 1, sz - 2, sz - 2, (int) (144 * flash) << 24 | 0xE0715A);
        }

        // The label is placed at x + sz + 4, the same offset that tree assumes when it starts
        // prerequisite arrows.
        String num = n.level() + "/" + n.max();
        kit.text(x + sz + 4, y + (sz - 8) / 2, num,
                n.state() == 4 ? 0xFFF0C766 : learned ? 0xFFEADBC0 : AVAILABLE_EDGE,
                n.state() == 4);

        // The click region sends left clicks to nodeClicked. Right clicks are handled separately
        // in mouseClicked through hovered.
        kit.area(x, y, sz, sz, () -> nodeClicked(s, n), false);
        kit.tooltip(x, y, sz, sz, tip(n));
    }

    /**
     * Düğüm ipucu: sunucudan gelen tıklama satırlarına klavye ve sağ tık
     * kısayolları eklenir.
     */
    static String tip(MasterySheetData.Node n) {
        // Lines are rewritten by prefix and keep their suffix. For example, "Tıkla: yükselt (2
        // SP)" becomes "Seçiliyken tıkla / Enter: yükselt (2 SP)". A null tooltip yields one empty
        // line.
        List<String> out = new ArrayList<>();
        for (String line : (n.tooltip() == null ? "" : n.tooltip()).split("\n")) {
            if (line.startsWith("Tıkla: yükselt")) {
                line = "Seçiliyken tıkla / Enter: yükselt" + line.substring("Tıkla: yükselt".length());
            } else if (line.startsWith("İade modunda tıkla")) {
                line = "Sağ tık / İade modunda tıkla" + line.substring("İade modunda tıkla".length());
            }
            out.add(line);
        }
        return String.join("\n", out);
    }

    /**
     * Codes 1 to 4 have their own labels. 0 and any unknown code read as locked, matching the
     * defaults in edge and stateColor.
     */
    static String stateName(int state) {
        return switch (state) {
            case 1 -> "AÇILABİLİR";
            case 2 -> "YÜKSELTİLEBİLİR";
            case 3 -> "ÖĞRENİLDİ";
            case 4 -> "MAKSİMUM";
            default -> "KİLİTLİ";
        };
    }

    /**
     * Returns bare RGB without alpha, the same form spChip passes to kit.chip.
     */
    static int stateColor(int state) {
        return switch (state) {
            case 1 -> 0xA8957A;
            case 2 -> 0x9BCB6B;
            case 3 -> 0xC9A04A;
            case 4 -> 0xF0C766;
            default -> 0x6E604C;
        };
    }

    private void detail(ParchKit kit, MasterySheetData s, int x, int y, int w, int bottom) {
        MasterySheetData.Node n = node(s, sel);
        kit.well(x, y, w, bottom - y, true);

        if (n == null) {
            kit.empty(x + w / 2, (y + bottom) / 2, "Beceri seçilmedi", "Ağaçtan bir beceri seç");
            return;
        }

        // The two action buttons take the bottom 24 px, and the scrollable body gets the height
        // above them less a 6 px gap.
        int btnY = bottom - 24;
        int viewH = btnY - y - 6;
        int bw = w - 14;
        // Önce gövde ölçülür, sonra kaydırılabilir bölmenin içinde çizilir.
        int content = y + 2 - kit.pane(DETAIL, x + 2, y + 2, bw + 4, viewH,
                body(kit, n, x + 6, 0, bw, false));
        body(kit, n, x + 6, content, bw, true);
        kit.endPane();

        int bh = 18;
        // Half-width buttons are separated by 6 px margins on the left, the middle and the right.
        // A null action is passed when the action is not allowed.
        int half = (w - 18) / 2;
        kit.button("up", x + 6, btnY, half, bh, "YÜKSELT", n.canUpgrade() ? 1 : 3,
                n.canUpgrade(), n.canUpgrade() ? () -> send(s, n, false) : null);
        kit.tooltip(x + 6, btnY, half, bh, n.canUpgrade()
                ? "Bir seviye yükselt (Enter)"
                : n.state() == 4 ? "Maksimum seviyede" : "Şu an yükseltilemez");
        kit.button("down", x + 12 + half, btnY, half, bh, "DÜŞÜR", n.canRefund() ? 2 : 3, false,
                n.canRefund() ? () -> send(s, n, true) : null);
        // A learned node that still cannot be refunded is explained as having a dependent skill.
        kit.tooltip(x + 12 + half, btnY, half, bh, n.canRefund()
                ? "Bir seviye düşür, SP'yi geri al (Backspace / sağ tık)"
                : n.level() > 0 ? "Buna bağlı bir beceri var" : "Öğrenilmedi");
    }

    /**
     * Detay gövdesi — ölç (commit false) ve çiz aynı uygulama. Döndürülen
     * değer gövdenin yüksekliğidir.
     */
    private int body(ParchKit kit, MasterySheetData.Node n, int x, int y, int w, boolean commit) {
        // Every y increment runs whether or not commit is set, so the measured height always
        // equals the drawn height.
        int cy = y + 6;
        if (commit) {
            kit.slot(x, cy, 36, 0.5f);
            kit.blit("skills/" + n.id(), x + 2, cy + 2, 32, 32, n.state() == 0 ? 0xFF808080 : 0xFFFFFFFF);
        }
        int rx = x + 42;
        int rw = w - 42;
        int ty = cy + 1;
        for (String line : kit.wrap(n.name(), rw, true)) {
            if (commit) {
                kit.shadowed(rx, ty, line, 0xFFF0C766, true);
            }
            ty += 11;
        }
        // Durum rozeti sağ sütuna sığmazsa simgenin altına iner.
        String st = stateName(n.state());
        int tag = kit.width(st, false) + 10;
        // For example, if the badge is wider than the column right of the icon, it moves to the
        // icon's left edge, no higher than 40 px below the top.
        int tagX = tag <= rw ? rx : x;
        int tagY = tag <= rw ? ty + 1 : Math.max(ty, cy + 40);
        if (commit) {
            kit.chip(tagX, tagY, st, stateColor(n.state()), false);
        }
        // The next section starts below both the 36 px icon slot and the badge, plus 2 px.
        cy = Math.max(cy + 40, tagY + 15) + 2;

        if (commit) {
            kit.text(x, cy, "Seviye", 0xFFA8957A, false);
            kit.right(x + w, cy, n.level() + " / " + n.max(),
                    n.state() == 4 ? 0xFFF0C766 : 0xFFEADBC0, true);
        }
        cy += 11;
        // Seviye segmentleri.
        int segs = Math.max(1, n.max());
        int sw = Math.max(3, (w - 2 * (segs - 1)) / segs);
        if (commit) {
            for (int s = 0; s < segs; s++) {
                int sx = x + s * (sw + 2);
                kit.rect(sx, cy, sw, 5, s < n.level() ? ACCENT : 0xFF0C0906);
                if (s < n.level()) {
                    kit.rect(sx, cy, sw, 1, 0x60FFFFFF);
                }
            }
        }
        cy += 12;

        String[] lines = (n.tooltip() == null ? "" : n.tooltip()).split("\n");
        for (int i = 1; i < lines.length; i++) {
            String line = lines[i];
            if (line.startsWith("Tıkla: yükselt") || line.startsWith("İade modunda tıkla")) {
                continue; // tıklama ipuçları detayda gösterilmez
            }
            int color = 0xFFA8957A;
            if (i == 1) {
                color = ParchKit.argb(0x7FD7E0);
            } else if (line.startsWith("Mana:")) {
                color = ParchKit.argb(0x8FB8FF);
            } else if (line.startsWith("Seviye ")) {
                color = 0xFFEADBC0;
            } else if (line.startsWith("Maksimum")) {
                color = 0xFFF0C766;
            } else if (line.startsWith("Önce") || line.startsWith("Karakter seviyen") || line.startsWith("Yetersiz") || line.startsWith("İade edilemez")) {
                color = 0xFFE0715A;
            }
            // Açıklama ile sayı bloğu art arda basılmasın diye küçük bir
            // boşluk öne çekilir.
            if (i == 2 || (i > 1 && line.startsWith("Mana:"))) {
                cy += 3;
            }
            for (String part : kit.wrap(line, w, false)) {
                if (commit) {
                    kit.text(x, cy, part, color, false);
                }
                cy += 10;
            }
        }
        // The height includes a 6 px bottom margin, and detail passes this to the pane.
        return cy - y + 6;
    }

    private void send(MasterySheetData s, MasterySheetData.Node n, boolean refundIt) {
        // Any upgrade or downgrade also disarms a pending reset confirmation.
        confirmReset = false;
        // The body is a JSON object built by concatenation, holding the sheet's category as
        // weaponClass and the node id as skillId. Only the payload type differs between the two
        // directions.
        String json = "{\"weaponClass\":\"" + s.category() + "\",\"skillId\":\"" + n.id() + "\"}";
        if (refundIt) {
            ClientPlayNetworking.send(new MasteryDowngradePayload(json));
        } else {
            ClientPlayNetworking.send(new MasteryUpgradePayload(json));
        }
    }

    private void nodeClicked(MasterySheetData s, MasterySheetData.Node n) {
        confirmReset = false;
        // In refund mode a click both selects the node and, if allowed, downgrades it at once. It
        // never upgrades.
        if (refund) {
            sel = n.id();
            if (n.canRefund()) {
                clickSound();
                send(s, n, true);
            }
            return;
        }
        // İlk tık seçer, seçiliyken tık yükseltir.
        if (!n.id().equals(sel)) {
            clickSound();
            sel = n.id();
            if (kit != null) {
                kit.scrollBy(DETAIL, 0, true);
            }
            return;
        }
        // A second click on the selected node upgrades it only when canUpgrade is true, playing
        // the experience pickup sound at pitch 1.2 just like Enter does.
        if (!n.canUpgrade()) {
            return;
        }
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2f));
        }
        send(s, n, false);
    }

    private void resetClicked(MasterySheetData s) {
        // Reset needs two clicks in a row. Node clicks, sends and refund toggles clear the flag in
        // between, which cancels the confirmation.
        if (!confirmReset) {
            confirmReset = true;
            return;
        }
        confirmReset = false;
        ClientPlayNetworking.send(new MasteryResetPayload("{\"weaponClass\":\"" + s.category() + "\"}"));
    }

    /**
     * Ağaç gezinmesi: seçiliden verilen yöndeki en yakın düğüm; yöne dik
     * uzaklık üç kat ağırlıklıdır.
     */
    private String step(MasterySheetData s, int dx, int dy) {
        // Uses the rectangles from the last frame. If the selection has no rectangle, the first
        // node is returned as a starting point.
        int[] from = rects.get(sel);
        if (from == null) {
            return s.nodes().isEmpty() ? null : s.nodes().getFirst().id();
        }
        String best = null;
        double bestScore = Double.MAX_VALUE;
        for (MasterySheetData.Node n : s.nodes()) {
            int[] to = rects.get(n.id());
            if (to == null || n.id().equals(sel)) {
                continue;
            }
            int ddx = to[0] - from[0];
            int ddy = to[1] - from[1];
            // Only nodes strictly on the requested side along the moving axis qualify. For up and
            // down, dx is 0, so only dy filters.
            if (dx != 0 && Integer.signum(ddx) != dx) {
                continue;
            }
            if (dy != 0 && Integer.signum(ddy) != dy) {
                continue;
            }
            // For example, moving right from (100,50): a node at (200,50) scores 100, and one at
            // (150,80) scores 50 + 3*30 = 140, so the first is chosen.
            double score = dx != 0 ? Math.abs(ddx) + 3.0 * Math.abs(ddy) : Math.abs(ddy) + 3.0 * Math.abs(ddx);
            if (score < bestScore) {
                bestScore = score;
                best = n.id();
            }
        }
        // If nothing lies in that direction, the current selection is returned, so the key is a
        // no-op.
        return best == null ? sel : best;
    }

    @Override
    protected boolean key(int code, int scan) {
        MasterySheetData s = sheet();
        // Without a sheet, keys are not consumed. Handled keys return true even when no action is
        // possible.
        if (s == null) {
            return false;
        }
        switch (code) {
            case GLFW.GLFW_KEY_R -> {
                clickSound();
                refund = !refund;
                confirmReset = false;
                return true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                MasterySheetData.Node n = node(s, sel);
                if (n != null && n.canUpgrade()) {
                    if (minecraft != null) {
                        minecraft.getSoundManager().play(
                                SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2f));
                    }
                    send(s, n, false);
                }
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> {
                MasterySheetData.Node n = node(s, sel);
                if (n != null && n.canRefund()) {
                    clickSound();
                    send(s, n, true);
                }
                return true;
            }
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT -> {
                // The arrow keys map to unit steps, with exactly one of dx and dy being non-zero.
                int dx = code == GLFW.GLFW_KEY_LEFT ? -1 : code == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
                int dy = code == GLFW.GLFW_KEY_UP ? -1 : code == GLFW.GLFW_KEY_DOWN ? 1 : 0;
                String next = step(s, dx, dy);
                if (next != null && !next.equals(sel)) {
                    sel = next;
                    kit.scrollBy(DETAIL, 0, true);
                }
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        MasterySheetData s = sheet();
        // Sağ tık üzerindeki düğümü seçer ve mümkünse bir seviye düşürür.
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT && hovered != null && s != null) {
            sel = hovered.id();
            if (hovered.canRefund()) {
                clickSound();
                send(s, hovered, true);
            }
            return true;
        }
        return super.mouseClicked(click, doubleClick);
    }
}
