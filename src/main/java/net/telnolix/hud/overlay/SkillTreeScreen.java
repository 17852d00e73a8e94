/*
 * Draws a client-side skill tree panel from a shared static CharacterSkills snapshot, and turns
 * clicks and keys into upgrade, downgrade and reset payloads for the server. Each frame,
 * renderContent reads the current sheet and runs syncSheet when the sheet object has changed. It
 * then draws the SP label, the toolbar, the node grid and the scrolled detail column, in that
 * order. drawTree refills rects and drawNode sets hovered while drawing, and findNeighbor and the
 * right-click handler read those values later, so input acts on the last frame's layout. The
 * screen never edits levels itself; it sends payloads and shows whatever sheet setMasteryData
 * installs next.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class SkillTreeScreen extends PanelScreen {

    /**
     * Shared by every instance and replaced wholesale by setMasteryData. renderContent spots a new
     * snapshot by comparing its sheet with shown by reference, so a change made inside the same
     * sheet object does not run syncSheet.
     */
    private static CharacterSkills masteryData = new CharacterSkills();

    /**
     * Key of the scrollable detail pane; the same key goes to getMainPane, beginPane and
     * scrollPane.
     */
    static final String DETAIL = "mastery_detail";

    /** Connector colours between tree tiers. */
    static final int LEARNED_EDGE = 0xFF8A6A3A;
    static final int AVAILABLE_EDGE = 0xFF6E604C;
    static final int LOCKED_EDGE = 0xFF3A2E24;

    /** Accent for node highlights and sections. */
    static final int ACCENT = 0xFFE0B456;

    /**
     * Vertical step per wrapped line in the detail column; skill name lines add one more pixel
     * each.
     */
    static final int LINE_H = 10;

    /**
     * When true, node clicks refund instead of select-then-upgrade, node colours and pulses show
     * refundability, and lock badges are hidden; toggled by the toolbar button and the R key.
     */
    private boolean refund;
    /**
     * Armed by the first reset click and consumed by the second; node clicks, skill changes and
     * refund toggles all disarm it.
     */
    private boolean confirmReset;
    /**
     * Stores the node id, not a node reference, so the selection survives a new sheet whenever a
     * node with the same id exists; syncSheet repairs it otherwise.
     */
    private String sel;
    /**
     * Node under the cursor as found while drawing the last frame; cleared at the start of every
     * renderContent and read by mouseClicked.
     */
    private SkillTree.SkillNode hovered;
    /**
     * Sheet object that syncSheet last processed, compared by reference.
     */
    private SkillTree shown;
    /**
     * Last seen level per node id, used to detect level changes; entries for ids that leave the
     * tree stay in the map.
     */
    private final Map<String, Integer> levels = new HashMap<>();
    /**
     * Per node id: x, y and side length of its square from the last drawTree; cleared every frame
     * and read by the connectors and findNeighbor.
     */
    private final Map<String, int[]> rects = new HashMap<>();

    public SkillTreeScreen() {
        super(Localization.translate("Yetenek Ağacı"));
    }

    public static void setMasteryData(CharacterSkills data) {
        // A null argument is ignored, keeping the previous snapshot instead of falling back to the
        // loading view.
        if (data != null) masteryData = data;
    }

    public static void resetMasteryData() {
        // Installs a fresh CharacterSkills; the screen then shows whatever that object's sheet is,
        // and a null sheet gives the loading message.
        masteryData = new CharacterSkills();
    }

    @Override protected int getPanelWidth() { return 640; }
    @Override protected int getPanelHeight() { return 360; }
    @Override protected int getInnerWidth() { return 440; }
    @Override protected int getInnerHeight() { return 240; }
    @Override protected String getMainPane() { return DETAIL; }

    private static SkillTree getCurrentSheet() {
        // Returning null here is what renderContent and the input handlers treat as still loading.
        return masteryData == null ? null : masteryData.sheet;
    }

    private SkillTree.SkillNode findNode(SkillTree sheet, String id) {
        // Linear scan by id; a null sheet, null id or no match yields null, which callers read as
        // nothing selected.
        if (sheet == null || id == null) return null;
        for (SkillTree.SkillNode n : sheet.nodes()) {
            if (n.id().equals(id)) return n;
        }
        return null;
    }

    /** Flashes nodes whose level changed and keeps the selection on an existing node. */
    private void syncSheet(HudPanelRenderer p, SkillTree sheet) {
        // The first time an id is seen, old is null and no flash runs, so opening the screen does
        // not flash every node.
        for (SkillTree.SkillNode n : sheet.nodes()) {
            Integer old = levels.get(n.id());
            // snapAnim sets the flash to full strength; drawNode animates the same keys back
            // toward zero so the flash fades.
            if (old != null && n.level() > old) p.snapAnim("up:" + n.id(), 1f);
            if (old != null && n.level() < old) p.snapAnim("down:" + n.id(), 1f);
            levels.put(n.id(), n.level());
        }
        // Fallback order for a missing selection: the first upgradable node, then the first node,
        // else null for an empty tree. Example: if the selected id vanished and nodes b and c are
        // upgradable, b is picked.
        if (findNode(sheet, sel) == null) {
            sel = null;
            for (SkillTree.SkillNode n : sheet.nodes()) {
                if (n.canUpgrade()) { sel = n.id(); break; }
            }
            if (sel == null && !sheet.nodes().isEmpty()) sel = sheet.nodes().getFirst().id();
        }
        // Recorded last so renderContent skips this step until a different sheet object arrives.
        shown = sheet;
    }

    @Override
    protected void renderContent(HudPanelRenderer p) {
        SkillTree sheet = getCurrentSheet();
        // Both are rebuilt by drawTree and drawNode during this frame, so stale hover and
        // rectangles never outlive a frame.
        hovered = null;
        rects.clear();

        p.drawCloseButton(this::onClose);

        // With no sheet, only a loading message is drawn and rects stays empty, so arrow keys and
        // right clicks find nothing.
        if (sheet == null) {
            p.drawHeader(Localization.translate("YETENEK AĞACI"), null);
            p.drawTitledLine(p.getWidth() / 2, p.getHeight() / 2,
                    Localization.translate("Beceri ağacı yükleniyor"), null);
            return;
        }
        // Runs before any drawing so the tree and the detail panel already use a valid selection.
        if (sheet != shown) syncSheet(p, sheet);

        p.drawHeader(sheet.title(), sheet.banner());
        drawSpLabel(p, sheet);

        int cy = 36;
        int cb = p.getHeight() - 14;
        // Detail column width is 30% of the panel, clamped to 150..200; for example, width 640
        // gives 192, and width 400 gives 120, which is raised to 150.
        int dw = Math.max(150, Math.min(200, (int) (p.getWidth() * 0.30)));
        int dx = p.getWidth() - 14 - dw;

        // The toolbar sits 22 px above the tree, and both stop 10 to 12 px left of the detail
        // column.
        drawToolbar(p, sheet, 14, cy, dx - 10);
        drawTree(p, sheet, 14, cy + 22, dx - 12, cb);
        drawDetailPanel(p, sheet, dx, cy, dw, cb);
    }

    /** Right-aligned skill-point balance. */
    private void drawSpLabel(HudPanelRenderer p, SkillTree sheet) {
        String txt = "SP: " + sheet.sp();
        int tw = p.textWidth(txt, true) + 10;
        // The label's right edge sits 38 px (14 + 16 + 8) in from the panel edge; tw adds 10 px of
        // padding to the text width.
        int lx = p.getWidth() - 14 - 16 - 8 - tw;
        int ly = 8;
        if (sheet.sp() > 0) {
            // Alpha is 32 plus 80 times the pulse value (32 at 0, 112 at 1), shifted into the top
            // byte above an RGB colour.
            int pulseA = (int) (32 + 80 * p.pulse(1.4f));
            p.drawBorder(lx - 1, ly - 1, tw + 2, 15, (pulseA << 24) | 0xF0C766);
        }
        p.drawTag(lx, ly, txt, sheet.sp() > 0 ? 0xF0C766 : 0x6E604C, true);
        p.addTooltip(lx, ly, tw, 13, Localization.translate("Harcanmamış beceri puanın: {0}", sheet.sp()));
    }

    private void drawToolbar(HudPanelRenderer p, SkillTree sheet, int fx, int cy, int rightEdge) {
        // --- Refund toggle.
        String rl = refund ? Localization.translate("İADE: AÇIK") : Localization.translate("İADE MODU");
        int rbw = Math.max(84, p.textWidth(rl, false) + 20);
        // While refund mode is on, the button uses style 2 and the pressed flag; toggling also
        // disarms a pending reset.
        p.drawButton("refund", fx, cy, rbw, 16, rl, refund ? 2 : 0, refund, () -> {
            refund = !refund;
            confirmReset = false;
        });
        p.addTooltip(fx, cy, rbw, 16, (refund
                ? Localization.translate("İade modu açık: tıkladığın beceri bir seviye düşer, SP geri gelir.\nKapatmak için tıkla.")
                : Localization.translate("İade modunu aç: becerileri düşürüp SP'yi geri al.")) + "\n" + Localization.translate("Kısayol: {0}", "R"));

        // --- Reset (two-click confirm).
        String rs = confirmReset ? Localization.translate("ONAYLA") : Localization.translate("SIFIRLA");
        int sbw = Math.max(72, p.textWidth(rs, false) + 20);
        // The callback is sendReset, which only arms on the first click; the label and tooltip
        // switch to the confirm wording on the next frame.
        p.drawButton("reset", fx + rbw + 6, cy, sbw, 16, rs, 2, confirmReset, () -> sendReset(sheet));
        p.addTooltip(fx + rbw + 6, cy, sbw, 16, confirmReset
                ? Localization.translate("Bir daha tıkla: bu ağaçtaki bütün beceriler sıfırlanır, SP geri gelir.")
                : Localization.translate("Bütün becerileri sıfırla (onay ister)."));

        // --- Colour key, right-aligned when it fits.
        int kx = fx + rbw + 6 + sbw + 14;
        String[] kLabels = {
                Localization.translate("Yükseltilebilir"), Localization.translate("Öğrenildi"), Localization.translate("Maksimum"), Localization.translate("Kilitli")};
        int[] kColors = {0xFF9BCB6B, LEARNED_EDGE, 0xFFF0C766, LOCKED_EDGE};
        int legendW = 0;
        // Each legend entry takes an 8 px swatch plus a 4 px gap (12), the label, and 10 px
        // spacing; if the total would collide with the reset button, no part of the legend is
        // drawn.
        for (String s : kLabels) legendW += 12 + p.textWidth(s, false) + 10;
        if (kx + legendW <= rightEdge) {
            // Starting 10 px right of rightEdge - legendW trims the last entry's trailing spacing,
            // so the final label ends exactly at rightEdge.
            int lx = rightEdge - legendW + 10;
            for (int k = 0; k < kLabels.length; k++) {
                p.fillRect(lx, cy + 4, 8, 8, kColors[k]);
                // The dark 6x6 fill inside the 8x8 square leaves a 1 px coloured ring, so each
                // swatch is an outline.
                p.fillRect(lx + 1, cy + 5, 6, 6, 0xFF15110D);
                p.drawText(lx + 12, cy + 4, kLabels[k], 0xFFA8957A, false);
                lx += 12 + p.textWidth(kLabels[k], false) + 10;
            }
        }
    }

    /** Tier name for a row (read from its nodes' trigger/passive line). */
    static String rowLabel(SkillTree sheet, int row) {
        String label = null;
        boolean single = true;
        for (SkillTree.SkillNode n : sheet.nodes()) {
            if (n.row() != row) continue;
            // Compares the second tooltip line of every node in the row; a null tooltip counts as
            // no lines and contributes an empty string.
            String[] lines = n.tooltip() == null ? new String[0] : n.tooltip().split("\n");
            String trig = lines.length > 1 ? lines[1] : "";
            if (label == null) label = trig;
            else if (!label.equals(trig)) single = false;
        }
        // An empty row has no label, so drawTree adds neither text nor a tooltip for it.
        if (label == null) return null;
        // A prefix is only read when every node in the row shares the same second line; the text
        // after the trigger prefix (source or localized form) becomes the label. Mixed rows fall
        // back to row 5 being passive and the rest being action rows.
        int trigKey = single ? matchPrefixLength(label, "Tetikleyici: ") : -1;
        if (trigKey >= 0) return label.substring(trigKey);
        if (single && matchPrefixLength(label, "Pasif") >= 0) return Localization.translate("Pasif beceriler");
        return row == 5 ? Localization.translate("Pasif beceriler") : Localization.translate("Aksiyon becerileri");
    }

    private void drawTree(HudPanelRenderer p, SkillTree sheet, int fx, int cy, int rightEdge, int cb) {
        // Row and column geometry is derived from the panel rectangle passed in, not from fixed
        // sizes.
        int pw = rightEdge - fx;
        int ph = cb - cy;
        p.drawPanel(fx, cy, pw, ph, true);
        // An empty tree shows only a message, leaving rects empty.
        if (sheet.nodes().isEmpty()) {
            p.drawTitledLine(fx + pw / 2, cy + ph / 2, Localization.translate("Bu sınıfın beceri ağacı yok"), null);
            return;
        }
        int maxCol = 4;
        // At least 4 columns, widened to fit the largest col index; the row count stays at 6
        // whatever the nodes' rows are.
        for (SkillTree.SkillNode n : sheet.nodes()) maxCol = Math.max(maxCol, n.col() + 1);
        int rows = 6;
        int gutter = 6;
        int ix = fx + gutter;
        int iw = pw - gutter * 2;
        int ry = cy + 4;
        // Example: ph 300 gives rh = 292 / 6 = 48, so labelled is true. With iw 400 and 4 columns,
        // colW = 100 and node = min(48 - 17, 100 - 30) = 31, within 18..40, and icon is 16 because
        // 31 < 36.
        int rh = (ph - 8) / rows;
        int colW = iw / maxCol;
        boolean labelled = rh >= 34;
        int node = Math.max(18, Math.min(40, Math.min(rh - (labelled ? 17 : 6), colW - 30)));
        int icon = node >= 36 ? 32 : 16;

        // --- Tier bands: alternating tint plus a tiny name on the left wall.
        for (int r = 0; r < rows; r++) {
            int band = ry + r * rh;
            // Odd rows get a faint tint, and every row after the first gets a 1 px divider along
            // its top.
            if (r % 2 == 1) p.fillRect(fx + 1, band, pw - 2, rh, 0x0CF0D493);
            if (r > 0) p.fillRect(fx + 4, band, pw - 8, 1, 0xFF2A2016);
            String label = rowLabel(sheet, r);
            if (label != null) {
                if (labelled) p.drawText(ix, band + 2, label, AVAILABLE_EDGE, false);
                // The tooltip zone is only the gutter-wide strip at the band's left, and it is
                // added even when rows are too short to draw the label text.
                p.addTooltip(fx, band, gutter, rh, label);
            }
        }

        // --- Node rectangles.
        Map<Integer, Integer> nameWidth = new HashMap<>();
        for (SkillTree.SkillNode n : sheet.nodes()) {
            // Squares sit 2 px into their column cell; with labels, each square is centred in the
            // space below a 14 px label line, else in the whole row.
            int xx = ix + n.col() * colW + 2;
            int yy = ry + n.row() * rh;
            int offY = labelled ? 14 + (rh - 14 - node) / 2 : (rh - node) / 2;
            rects.put(n.id(), new int[]{xx, yy + offY, node});
            // Keyed by row * 100 + col, which stays distinct while col is below 100; holds the
            // width of the level text so connectors can start after it.
            nameWidth.put(n.row() * 100 + n.col(), p.textWidth(n.level() + "/" + n.max(), false));
        }

        // --- Connectors, drawn before the node boxes: a line from the parent's
        //     level label that stops short of the node's left edge.
        for (SkillTree.SkillNode n : sheet.nodes()) {
            if (n.prereqCol() < 0) continue;
            int[] to = rects.get(n.id());
            // A connector starts past the parent square and its level text (square + 4 px gap +
            // text width + 3). The parent is the node in the same row at prereqCol, and 15 px is
            // assumed when no width was stored there.
            int x1 = ix + n.prereqCol() * colW + 2 + node + 4
                    + nameWidth.getOrDefault(n.row() * 100 + n.prereqCol(), 15) + 3;
            // Example: parent at col 0 and child at col 1, with colW 100, node 31 and a text width
            // of 15: x1 = ix + 55 and x2 = ix + 99, giving a 41 px run plus the arrowhead.
            int x2 = to[0] - 3;
            int yMid = to[1] + node / 2 - 1;
            // Gold when the parent is learned and this node has a level; the learned colour when
            // only the parent is learned; the locked colour otherwise.
            int learnedLink = n.parentLearned() && n.level() > 0 ? 0xFFF0C766
                    : n.parentLearned() ? LEARNED_EDGE : LOCKED_EDGE;
            // Gaps of 6 px or less get no connector at all.
            if (x2 - x1 > 6) {
                p.fillRect(x1, yMid, x2 - x1 - 3, 2, learnedLink);   // horizontal run, 2 px
                p.fillRect(x2 - 4, yMid - 2, 1, 6, learnedLink);     // arrowhead
                p.fillRect(x2 - 3, yMid - 1, 1, 4, learnedLink);
                p.fillRect(x2 - 2, yMid, 1, 2, learnedLink);
            }
        }
        // Boxes are drawn after every connector so they paint over line ends.
        for (SkillTree.SkillNode n : sheet.nodes()) drawNode(p, sheet, n, rects.get(n.id()), icon);
    }

    /** Node accent colour by state. */
    private int nodeColor(SkillTree.SkillNode n) {
        // Refund mode ignores state: refundable nodes get a reddish accent and all others the
        // locked colour. Outside refund mode, any state outside 1..4 also gets the locked colour.
        if (refund) return n.canRefund() ? 0xFFE0715A : LOCKED_EDGE;
        return switch (n.state()) {
            case 1 -> AVAILABLE_EDGE;
            case 2 -> 0xFF9BCB6B;
            case 3 -> LEARNED_EDGE;
            case 4 -> 0xFFF0C766;
            default -> LOCKED_EDGE;
        };
    }

    private void drawNode(HudPanelRenderer p, SkillTree sheet, SkillTree.SkillNode n,
                          int[] r, int icon) {
        int x = r[0], y = r[1], s = r[2];
        boolean isSel = n.id().equals(sel);
        // Hover is tested while drawing, so if squares overlap, hovered ends up as the last one
        // drawn under the cursor.
        boolean isHover = p.isHovered(x, y, s, s);
        if (isHover) hovered = n;
        // The eased hover and selection values drive the body blend and the selection ring's
        // alpha.
        float hoverT = p.animate("node:" + n.id(), isHover ? 1f : 0f, 14f);
        float selT = p.animate("pick:" + n.id(), isSel ? 1f : 0f, 12f);

        int accent = nodeColor(n);
        boolean learnedNode = n.level() > 0;
        // A soft pulse marks what can be acted on in the current mode.
        boolean actionable = refund ? n.canRefund() : n.canUpgrade();
        // Pulse alpha is 48 plus 80 times the pulse value, over the accent's RGB; the selection
        // ring is drawn one pixel further out.
        if (actionable) {
            int pulseA = (int) (48 + 80 * p.pulse(1.5f));
            p.drawBorder(x - 2, y - 2, s + 4, s + 4, (pulseA << 24) | (accent & 0xFFFFFF));
        }
        if (selT > 0.01f) p.drawBorder(x - 3, y - 3, s + 6, s + 6, ((int) (255 * selT) << 24) | 0xF0D493);

        // --- Node body; learned nodes get a warmer rim.
        int body = HudPanelRenderer.blendColor(accent, 0xFFF0D493, hoverT * 0.4f);
        p.fillRect(x, y, s, s, body);
        int rim = learnedNode
                ? HudPanelRenderer.blendColor(0xFF16110D, ACCENT, 0.22f) : 0xFF15110D;
        p.fillGradientRect(x + 1, y + 1, s - 2, s - 2,
                HudPanelRenderer.blendColor(rim, 0xFFFFFFFF, 0.04f + hoverT * 0.06f), rim);

        // --- Icon, greyed when locked or only unlockable, dimmed when refund-locked.
        int tint = n.state() == 0 ? 0xFF585858 : n.state() == 1 ? 0xFF9A9A9A : 0xFFFFFFFF;
        if (refund && !n.canRefund()) tint = 0xFF6A6A6A;
        int ioff = (s - icon) / 2;
        p.drawIcon("skills/" + n.id(), x + ioff, y + ioff, icon, icon, tint);
        if (n.state() == 0 && !refund) {
            // Lock badge on locked nodes.
            p.drawIcon("lock", x + s - 10, y + s - 12, 9, 11, 0xFFB0A090);
        }

        // --- Change flashes.
        float up = p.animate("up:" + n.id(), 0f, 2.5f);
        float down = p.animate("down:" + n.id(), 0f, 2.5f);
        if (up > 0.01f) p.fillRect(x + 1, y + 1, s - 2, s - 2, ((int) (144 * up) << 24) | 0xF0D493);
        if (down > 0.01f) p.fillRect(x + 1, y + 1, s - 2, s - 2, ((int) (144 * down) << 24) | 0xE0715A);

        // --- Level, to the node's right.
        String lvl = n.level() + "/" + n.max();
        p.drawText(x + s + 4, y + (s - 8) / 2, lvl,
                n.state() == 4 ? 0xFFF0C766 : learnedNode ? 0xFFEADBC0 : AVAILABLE_EDGE, n.state() == 4);

        // A click on another node selects it; a click on the selected node
        // upgrades it. In refund mode a click refunds.
        p.addHitZoneWithSound(x, y, s, s, () -> onNodeClick(sheet, n), false);

        // Tooltip: the node's own tip if it has one, else its tooltip lines.
        if (n.tip() != null && !n.tip().isEmpty()) {
            // A non-empty tip gets its hint wording rewritten; otherwise buildTooltip rewrites the
            // tooltip's line prefixes.
            p.drawTooltipWithFooter(x, y, s, s, rewriteHints(n.tip()), null);
        } else {
            p.addTooltip(x, y, s, s, buildTooltip(n));
        }
    }

    /** Replaces the generic hint lines with context-correct wording. */
    static String rewriteHints(String text) {
        // Each hint is looked for in source form first, else its localized form is used; every
        // occurrence anywhere in the text is then replaced. If neither form appears, the text
        // comes back unchanged.
        String upHint = text.contains("Tıkla: yükselt") ? "Tıkla: yükselt" : Localization.translate("Tıkla: yükselt");
        String dnHint = text.contains("İade modunda tıkla") ? "İade modunda tıkla" : Localization.translate("İade modunda tıkla");
        return text.replace(upHint, Localization.translate("Seçiliyken tıkla / Enter: yükselt"))
                .replace(dnHint, Localization.translate("Sağ tık / İade modunda tıkla"));
    }

    /** Damage-element color for a "Hasar türü:" line. */
    static int categoryColor(String line) {
        // Matches the line ending in either the source word or its translation; any other ending
        // falls through to the third colour.
        if (line.endsWith("Büyü") || line.endsWith(Localization.translate("Büyü"))) return HudPanelRenderer.opaque(0xD7A6F0);
        if (line.endsWith("Menzilli") || line.endsWith(Localization.translate("Menzilli"))) return HudPanelRenderer.opaque(0x9BCB6B);
        return HudPanelRenderer.opaque(0xF0A070);
    }

    static String getUpgradeLabel() {
        String up = Localization.translate("YÜKSELT (beceri)");
        // When translate returns the key unchanged, the parenthesised qualifier is dropped; a real
        // translation is used as is.
        return "YÜKSELT (beceri)".equals(up) ? "YÜKSELT" : up;
    }

    static int matchPrefixLength(String s, String prefix) {
        // Returns the length of whichever prefix matched, source or localized, so callers can cut
        // it off with substring; -1 means no match. Example: prefix "Seviye " on "Seviye 3" gives
        // 7.
        if (s.startsWith(prefix)) return prefix.length();
        String local = Localization.translate(prefix);
        return s.startsWith(local) ? local.length() : -1;
    }

    /** Rewrites the node's generic hint lines so they read correctly here. */
    static String buildTooltip(SkillTree.SkillNode n) {
        String base = n.tooltip() == null ? "" : n.tooltip();
        List<String> lines = new ArrayList<>();
        for (String line : base.split("\n")) {
            // Only the start of each line is rewritten: a matching line becomes the localized
            // context wording followed by whatever came after the hint.
            int upKey = matchPrefixLength(line, "Tıkla: yükselt");
            int dnKey = matchPrefixLength(line, "İade modunda tıkla");
            if (upKey >= 0)
                line = Localization.translate("Seçiliyken tıkla / Enter: yükselt") + line.substring(upKey);
            else if (dnKey >= 0)
                line = Localization.translate("Sağ tık / İade modunda tıkla") + line.substring(dnKey);
            lines.add(line);
        }
        return String.join("\n", lines);
    }

    static String stateLabel(int state) {
        // Any state outside 1..4 shares the label of state 0.
        return switch (state) {
            case 1 -> Localization.translate("AÇILABİLİR");
            case 2 -> Localization.translate("YÜKSELTİLEBİLİR");
            case 3 -> Localization.translate("ÖĞRENİLDİ");
            case 4 -> Localization.translate("MAKSİMUM");
            default -> Localization.translate("KİLİTLİ");
        };
    }

    /** Badge colour per skill state. */
    static int stateBadgeColor(int state) {
        // RGB without an alpha byte, passed to drawTag as is; other values share state 0's colour.
        return switch (state) {
            case 1 -> 0xA8957A;
            case 2 -> 0x9BCB6B;
            case 3 -> 0xC9A04A;
            case 4 -> 0xF0C766;
            default -> 0x6E604C;
        };
    }

    private void drawDetailPanel(HudPanelRenderer p, SkillTree sheet, int dx, int cy, int dw, int cb) {
        // The detail column follows sel, not the hovered node.
        SkillTree.SkillNode n = findNode(sheet, sel);
        p.drawPanel(dx, cy, dw, cb - cy, true);
        if (n == null) {
            p.drawTitledLine(dx + dw / 2, (cy + cb) / 2, Localization.translate("Beceri seçilmedi"),
                    Localization.translate("Ağaçtan bir beceri seç"));
            return;
        }

        // A 24 px footer holds the two buttons, and the scroll pane gets the height above it.
        int footerY = cb - 24;
        int listH = footerY - cy - 6;
        int cw = dw - 14;
        // Two passes: the first measures the height with y origin 0 and no drawing; beginPane
        // turns that height into a scroll offset; the second pass draws shifted up by that offset.
        int measured = drawSkillDetail(p, n, dx + 6, 0, cw, false);
        int offset = p.beginPane(DETAIL, dx + 2, cy + 2, cw + 4, listH, measured);
        drawSkillDetail(p, n, dx + 6, cy + 2 - offset, cw, true);
        p.endPane();

        // Two buttons with 6 px margins on each side and 6 px between them: (dw - 18) / 2 each.
        int bw = (dw - 18) / 2;
        String up = getUpgradeLabel();
        // Style 1 when upgradable and 3 otherwise; no action is passed when the node cannot
        // change.
        p.drawButton("up", dx + 6, footerY, bw, 18, up, n.canUpgrade() ? 1 : 3,
                n.canUpgrade(), n.canUpgrade() ? (() -> sendSkillChange(sheet, n, false)) : null);
        p.addTooltip(dx + 6, footerY, bw, 18, n.canUpgrade() ? Localization.translate("Bir seviye yükselt (Enter)")
                : n.state() == 4 ? Localization.translate("Maksimum seviyede") : Localization.translate("Şu an yükseltilemez"));
        p.drawButton("down", dx + 12 + bw, footerY, bw, 18, Localization.translate("DÜŞÜR"), n.canRefund() ? 2 : 3, false,
                n.canRefund() ? (() -> sendSkillChange(sheet, n, true)) : null);
        // The tooltip picks one of three messages by canRefund and then by whether the level is
        // above zero.
        p.addTooltip(dx + 12 + bw, footerY, bw, 18, n.canRefund() ? Localization.translate("Bir seviye düşür, SP'yi geri al (Backspace / sağ tık)")
                : n.level() > 0 ? Localization.translate("Buna bağlı bir beceri var") : Localization.translate("Öğrenilmedi"));
    }

    /**
     * Lays out (or, when {@code reallyDraw}, draws) the selected skill's
     * detail column.
     *
     * @return the body's height
     */
    private int drawSkillDetail(HudPanelRenderer p, SkillTree.SkillNode n, int x, int sx, int cw, boolean reallyDraw) {
        // sx is the y origin (0 when measuring, the scrolled position when drawing), and every y
        // below is offset from it so both passes give the same height.
        int ly = sx + 6;

        // --- Icon inside a ring; locked skills are dimmed.
        int ring = 36;
        if (reallyDraw) {
            p.drawSquareFrame(x, ly, ring, 0.5f);
            int tint = n.state() == 0 ? 0xFF808080 : 0xFFFFFFFF;
            p.drawIcon("skills/" + n.id(), x + 2, ly + 2, 32, 32, tint);
        }

        // --- Name (beside the ring, wraps) + state badge.
        int tx = x + ring + 6;
        int nameW = cw - (ring + 6);
        int sy = ly + 1;
        // The name wraps in the width beside the 36 px ring, each line taking LINE_H + 1 px.
        for (String l : p.wrapText(n.name(), nameW, true)) {
            if (reallyDraw) p.drawShadowedText(tx, sy, l, 0xFFF0C766, true);
            sy += LINE_H + 1;
        }
        String badge = stateLabel(n.state());
        int bw = p.textWidth(badge, false) + 10;
        // A long name can leave no room beside it: put the badge below instead.
        int bx = bw <= nameW ? tx : x;
        // Example: with nameW 100, a 60 px badge sits just under the name; a 120 px badge moves to
        // the left edge, below the ring or the name, whichever ends lower.
        int by = bw <= nameW ? sy + 1 : Math.max(sy, ly + ring + 4);
        if (reallyDraw) p.drawTag(bx, by, badge, stateBadgeColor(n.state()), false);

        // --- Level readout (right aligned, above the segments).
        int segY = Math.max(ly + ring + 4, by + LINE_H + 5) + 2;
        if (reallyDraw) {
            p.drawText(x, segY, Localization.translate("Seviye"), 0xFFA8957A, false);
            p.drawTextRight(x + cw, segY, n.level() + " / " + n.max(),
                    n.state() == 4 ? 0xFFF0C766 : 0xFFEADBC0, true);
        }
        segY += LINE_H + 1;
        // One segment per level, at least one; segments share cw minus 2 px gaps and are never
        // under 3 px. Example: cw 180 and max 5 give (180 - 8) / 5 = 34 px each.
        int segs = Math.max(1, n.max());
        int gap = 2;
        int segW = Math.max(3, (cw - gap * (segs - 1)) / segs);
        if (reallyDraw) {
            for (int s = 0; s < segs; s++) {
                int sx2 = x + s * (segW + gap);
                // Segments for learned levels get the accent colour plus a 1 px highlight on top.
                p.fillRect(sx2, segY, segW, 5, s < n.level() ? ACCENT : 0xFF0C0906);
                if (s < n.level()) p.fillRect(sx2, segY, segW, 1, 0x60FFFFFF);
            }
        }
        segY += 12;

        // --- Description block; wrapped continuation lines are re-joined first.
        String[] raw = (n.tooltip() == null ? "" : n.tooltip()).split("\n");
        String[] parts = mergeWrappedLines(raw);
        for (int i = 1; i < parts.length; i++) {
            String line = parts[i];
            if (matchPrefixLength(line, "Tıkla: yükselt") >= 0 || matchPrefixLength(line, "İade modunda tıkla") >= 0) continue;
            int colour = 0xFFEADBC0;
            // The line at index 2 always gets an extra 5 px gap, as do damage-type, level and
            // maximum lines; requirement-style prefixes turn the text red.
            boolean gap4 = i == 2;
            if (i == 1) colour = 0xFFA8957A;
            else if (line.startsWith("▶")) { colour = 0xFF9BCB6B; }
            else if (line.startsWith("Mana:")) colour = HudPanelRenderer.opaque(0x8FB8FF);
            else if (matchPrefixLength(line, "Hasar türü:") >= 0) { colour = categoryColor(line); gap4 = true; }
            else if (matchPrefixLength(line, "Seviye ") >= 0) { colour = 0xFFF0C766; gap4 = true; }
            else if (matchPrefixLength(line, "Maksimum") >= 0) { colour = 0xFFF0C766; gap4 = true; }
            else if (matchPrefixLength(line, "Önce") >= 0 || matchPrefixLength(line, "Karakter seviyen") >= 0
                    || matchPrefixLength(line, "Yetersiz") >= 0 || matchPrefixLength(line, "İade edilemez") >= 0) colour = 0xFFE0715A;
            // A Mana line gets the gap unless it directly follows a damage-type line, keeping
            // those two together.
            if (line.startsWith("Mana:") && i > 1 && matchPrefixLength(parts[i - 1], "Hasar türü:") < 0) gap4 = true;
            if (gap4) segY += 5;
            for (String l : p.wrapText(line, cw, false)) {
                if (reallyDraw) p.drawText(x, segY, l, colour, false);
                segY += LINE_H;
            }
        }
        // The returned height includes the 6 px top inset plus 6 px bottom padding, independent of
        // sx.
        return segY - sx + 6;
    }

    /**
     * Joins consecutive plain description lines (from the third line on) into
     * one. Lines with a known leading marker or prefix are never merged.
     *
     * @return a new array
     */
    static String[] mergeWrappedLines(String[] lines) {
        // Example: [a, b, "Deals damage", "  to foes", "Mana: 5"] becomes [a, b, "Deals damage to
        // foes", "Mana: 5"]. Index 3 follows a loose index 2, so it is trimmed and appended with a
        // space; the first line of a run keeps its spacing.
        List<String> out = new ArrayList<>();
        boolean prevWasLoose = false;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Plain description text: from the third line on, with none of the
            // known markers or prefixes.
            boolean loose = i >= 2
                    && !line.startsWith("▶") && !line.startsWith("Mana:")
                    && matchPrefixLength(line, "Hasar türü:") < 0 && matchPrefixLength(line, "Seviye ") < 0
                    && matchPrefixLength(line, "Maksimum") < 0 && matchPrefixLength(line, "Tıkla") < 0
                    && matchPrefixLength(line, "İade") < 0 && matchPrefixLength(line, "Önce") < 0
                    && matchPrefixLength(line, "Karakter seviyen") < 0 && matchPrefixLength(line, "Yetersiz") < 0;

            if (loose && prevWasLoose) {
                String merged = out.getLast() + " " + line.trim();
                out.set(out.size() - 1, merged);
            } else {
                out.add(line);
            }
            // The flag follows the raw previous line, so any marker line breaks the chain and the
            // next plain line starts a new entry.
            prevWasLoose = loose;
        }
        return out.toArray(String[]::new);
    }

    /** Asks the server to raise or lower a skill by one level. */
    private void sendSkillChange(SkillTree sheet, SkillTree.SkillNode n, boolean decrease) {
        confirmReset = false;
        // The JSON text is built by concatenation, with the sheet category under weaponClass and
        // the node id under skillId.
        String payload = "{\"weaponClass\":\"" + sheet.category() + "\",\"skillId\":\"" + n.id() + "\"}";
        // The decrease flag selects the downgrade payload type, otherwise the upgrade type; both
        // carry the same JSON.
        if (decrease) ClientPlayNetworking.send(new MasteryDowngradePayload(payload));
        else ClientPlayNetworking.send(new MasteryUpgradePayload(payload));
    }

    /** Selects a node on the first click; a second click upgrades it. In
     *  refund mode a click selects and refunds it. */
    private void onNodeClick(SkillTree sheet, SkillTree.SkillNode n) {
        // Any node interaction disarms a pending reset first.
        confirmReset = false;
        if (refund) {
            sel = n.id();
            // In refund mode, a non-refundable node is still selected, but no sound plays and
            // nothing is sent.
            if (n.canRefund()) {
                playClickSound();
                sendSkillChange(sheet, n, true);
            }
            return;
        }
        if (!n.id().equals(sel)) {
            playClickSound();
            sel = n.id();
            // Scrolling the detail pane back to 0 makes a newly selected skill start at its top.
            if (kit != null) kit.scrollPane(DETAIL, 0, true);
            return;
        }
        // A repeat click on a selected node that cannot be upgraded does nothing, not even a
        // sound.
        if (n.canUpgrade()) {
            if (minecraft != null) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2F));
            }
            sendSkillChange(sheet, n, false);
        }
    }

    /** Two-click confirmed full reset. */
    private void sendReset(SkillTree sheet) {
        // The first call only arms; a second call with no disarming action in between sends the
        // reset for the sheet's category and disarms.
        if (!confirmReset) { confirmReset = true; return; }
        confirmReset = false;
        ClientPlayNetworking.send(new MasteryResetPayload("{\"weaponClass\":\"" + sheet.category() + "\"}"));
    }

    /** Arrow-key selection: nearest node in the pressed direction. */
    private String findNeighbor(SkillTree sheet, int dx, int dy) {
        int[] from = rects.get(sel);
        // Without a rectangle for sel (no frame drawn yet, or nothing selected), it jumps to the
        // first node, or to null for an empty tree.
        if (from == null) return sheet.nodes().isEmpty() ? null : sheet.nodes().getFirst().id();
        String best = null;
        double bestCost = Double.MAX_VALUE;
        for (SkillTree.SkillNode n : sheet.nodes()) {
            int[] to = rects.get(n.id());
            if (to == null || n.id().equals(sel)) continue;
            int ox = to[0] - from[0], oy = to[1] - from[1];
            // Candidates must lie strictly in the pressed direction by top-left corner, so nodes
            // in the same column are skipped for up/down and in the same row for left/right...
            // only when their offset on the pressed axis is zero.
            if (dx != 0 && Integer.signum(ox) != dx) continue;
            if (dy != 0 && Integer.signum(oy) != dy) continue;
            // Off-axis distance costs three times as much. Example: moving right from (0,0), a
            // node at (100,50) costs 250 and one at (200,0) costs 200, so the farther node in the
            // same row wins.
            double cost = dx != 0 ? Math.abs(ox) + 3.0 * Math.abs(oy) : Math.abs(oy) + 3.0 * Math.abs(ox);
            if (cost < bestCost) { bestCost = cost; best = n.id(); }
        }
        // When nothing lies that way the selection stays, and the caller then sees no change.
        return best == null ? sel : best;
    }

    @Override
    protected boolean handleKeyShortcut(int keyCode, int scanCode) {
        SkillTree sheet = getCurrentSheet();
        // With no sheet the key is reported unhandled, so it passes on to other handling.
        if (sheet == null) return false;
        switch (keyCode) {
            // Toggling by key plays a click and disarms a pending reset, as the toolbar button
            // does.
            case GLFW.GLFW_KEY_R -> { playClickSound(); refund = !refund; confirmReset = false; return true; }
            // Enter upgrades the selected node in either mode and consumes the key even when
            // nothing changes.
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                SkillTree.SkillNode n = findNode(sheet, sel);
                if (n != null && n.canUpgrade()) {
                    if (minecraft != null) {
                        minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2F));
                    }
                    sendSkillChange(sheet, n, false);
                }
                return true;
            }
            // Backspace and Delete refund the selected node in either mode, consuming the key
            // either way.
            case GLFW.GLFW_KEY_BACKSPACE, GLFW.GLFW_KEY_DELETE -> {
                SkillTree.SkillNode n = findNode(sheet, sel);
                if (n != null && n.canRefund()) { playClickSound(); sendSkillChange(sheet, n, true); }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT, GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_DOWN -> {
                // Exactly one of dx and dy is non-zero for these four keys.
                int dx = keyCode == GLFW.GLFW_KEY_LEFT ? -1 : keyCode == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
                int dy = keyCode == GLFW.GLFW_KEY_UP ? -1 : keyCode == GLFW.GLFW_KEY_DOWN ? 1 : 0;
                String next = findNeighbor(sheet, dx, dy);
                // The detail pane is only scrolled back to the top when the selection actually
                // moved.
                if (next != null && !next.equals(sel)) { sel = next; kit.scrollPane(DETAIL, 0, true); }
                return true;
            }
            default -> { return false; }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        SkillTree sheet = getCurrentSheet();
        // Button 1 is GLFW's right button. A right click on the node hovered in the last frame
        // selects it and, when allowed, refunds it in any mode, and always consumes the click.
        if (event.button() == 1 && hovered != null && sheet != null) {
            sel = hovered.id();
            if (hovered.canRefund()) { playClickSound(); sendSkillChange(sheet, hovered, true); }
            return true;
        }
        // All other clicks, including left clicks on hit zones, go to the base screen handling.
        return super.mouseClicked(event, doubleClick);
    }
}
