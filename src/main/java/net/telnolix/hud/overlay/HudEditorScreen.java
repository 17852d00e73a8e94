/*
 * Provides an on-screen editor for the skill bar HUD. Every drag, arrow-key nudge, wheel step and
 * panel control edits a private copy of the controller's settings (work), and only
 * closeScreen(true) hands that copy to SkillBarController.saveSettings. Each frame,
 * extractRenderState computes a layout (a live drag preview or the stored placement), draws the
 * grid and snap guides, and places and rebuilds the settings panel unless a drag is running. It
 * then draws the real bar or a placeholder preview. A left press starts one of three drags: a
 * single cell in "f" orientation, the whole bar in orientations other than "f" and "s", or the
 * panel by its header strip. mouseDragged snaps through HudLayout and mouseReleased commits the
 * result into work.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Beceri Çubuğu HUD düzenleyicisi: çubuk (ya da serbest dizilimde her beceri
 * ayrı ayrı) sürüklenerek yerleştirilir, yanında ayar paneli durur.
 * Bırakma ve ok tuşları hizalama kılavuzlarını kullanır; varsayılan
 * "hotbar üstü" konumunda bırakmak çubuğu ana yerine döndürür.
 */
@Environment(EnvType.CLIENT)
public class HudEditorScreen extends Screen {
    /**
     * Unscaled design size of the settings panel. panelScale shrinks it to fit small screens, and
     * buildPanel's fixed coordinates, such as the right content edge 366 = PW - 14, assume this
     * width.
     */
    static final int PW = 380;
    static final int PH = 198;
    /**
     * Spacing in pixels between the faint background grid lines drawn by drawGrid.
     */
    static final int GRID = 8;

    static final int GUIDE = 0xFF5FD0FF;
    static final int GRID_LINE = 0x18F0C766;
    static final int SELECT = 0xFFF0D493;

    /**
     * Shift-step in pixels for arrow nudges of a single cell in "f" orientation; whole-bar nudges
     * use 8 instead.
     */
    static final int NUDGE_BIG = 10;

    /**
     * Index 0 shows the appearance settings and index 1 the skill list; the tab field holds this
     * index.
     */
    private static final List<String> TABS = List.of("Görünüm", "Beceriler");

    private final Screen parent;
    /**
     * Editable copy of the settings that all controls mutate; it is replaced with a fresh copy
     * when the user resets to defaults.
     */
    private SkillBarSettings work;

    /**
     * Created lazily on the first frame without a drag, so mouse handlers must allow for null.
     */
    private HudPanelRenderer panel;
    private int tab;
    /**
     * Top-left of the panel in screen pixels.
     */
    private int panelX, panelY;
    /**
     * panelPlaced false makes the next frame run placePanel; panelMoved becomes true once the user
     * drags the panel and from then on stops automatic re-placement.
     */
    private boolean panelPlaced, panelMoved;

    /**
     * snapDefault records whether releasing the bar drag should return the bar to its default
     * position.
     */
    private boolean draggingBar, draggingPanel, snapDefault;
    /**
     * Combo name of the cell being dragged in "f" orientation, null when no cell drag is running.
     */
    private String draggingSlot;
    /**
     * Combo name of the selected cell, used for the strong frame and arrow nudges; only meaningful
     * in "f" orientation.
     */
    private String selected;
    /**
     * Becomes true once a cell drag leaves its start position, so a plain click on a cell writes
     * no anchors.
     */
    private boolean slotMoved;
    /**
     * Offset between the cursor and the grabbed object's origin, so the object does not jump to
     * the cursor when a drag starts.
     */
    private double grabDx, grabDy;
    /**
     * dragLeft/dragTop hold the latest snapped position; the start values let a release tell a
     * real move from a click.
     */
    private int dragLeft, dragTop, dragStartLeft, dragStartTop;

    /**
     * Snap guide lines from the most recent drag event, cleared on release so they vanish with the
     * drag.
     */
    private List<HudLayout.Guide> guides = List.of();

    /**
     * Transient message shown in the panel footer for 3000 ms after noteAt.
     */
    private String note;
    private long noteAt;

    public HudEditorScreen(Screen parent) {
        super(Component.literal(Localization.translate("Beceri Çubuğu")));
        this.parent = parent;
        // Working on a copy lets "Vazgeç" close without saving and leave the controller's settings
        // untouched.
        this.work = SkillBarController.getSettings().copy();
    }

    // Oyun duraklamaz; düzenlerken sahne canlı kalır.
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
        // Arka plan çizilmez; oyun sahnesi görünür kalır.
    }

    // ==================== veri ====================

    private List<HudSnapshot.Slot> currentSlots() {
        // State is null before any skill data arrives; the empty list then makes slotNames and the
        // renderer fall back to placeholders.
        final HudSnapshot state = SkillBarController.getState();
        return state == null ? List.of() : state.visibleSlots(work);
    }

    private List<String> slotNames() {
        final List<HudSnapshot.Slot> slots = currentSlots();
        // With no real skills, eight placeholder names "#0".."#7" are returned so the layout and
        // preview still have cells to show.
        if (!slots.isEmpty()) return SkillBarOverlay.comboNames(slots);
        final List<String> names = new ArrayList<>(8);
        for (int i = 0; i < 8; i++) names.add("#" + i);
        return names;
    }

    // ==================== geometri ====================

    private boolean isVertical() {
        // Orientation "f" is the mode in which each cell is dragged and nudged on its own.
        return "f".equals(work.orient);
    }

    private boolean isSideBySide() {
        // Orientation "s" is the mode whose position cannot be changed here; clicks and arrows
        // only show a note.
        return "s".equals(work.orient);
    }

    private boolean isDragging() {
        return draggingBar || draggingSlot != null;
    }

    /** Sürüklemede sürüklenen konumla önizleme, yoksa kayıtlı yerleşim. */
    private HudLayout.Layout computeLayout() {
        // During a bar drag the box sits at the snapped drag position, clamped to the screen and
        // sized as line size times scale factor; a scale factor of 1.5 turns a line width of 180
        // into a 270 px box.
        final List<String> names = slotNames();
        final int cells = names.size();
        final float s = work.getScaleFactor();
        if (draggingBar) {
            final float w = HudLayout.lineWidth(work.orient, cells) * s;
            final float h = HudLayout.lineHeight(work.orient, cells) * s;
            return HudLayout.makeCells(HudLayout.clampBox(dragLeft, dragTop, w, h, s, width, height),
                    work.orient, cells);
        }
        SkillBarSettings liveWork = work;
        // During a cell drag a throwaway copy of work gets the dragged cell's anchor, so the
        // preview follows the cursor without touching work before release.
        if (draggingSlot != null) {
            liveWork = work.copy();
            // A cell is 20 px times the scale factor, so 30 px at factor 1.5.
            final float size = 20.0F * s;
            liveWork.free.put(draggingSlot,
                    HudLayout.anchorOf(dragLeft, dragTop, size, width, height));
        }
        return HudLayout.buildLayout(liveWork, names, width, height);
    }

    private static boolean isOverLayout(HudLayout.Layout layout, double mx, double my) {
        // Bar layouts are hit-tested on their whole frame with a 3 px margin; layouts without a
        // box are tested per cell.
        if (layout.box() != null) return layout.box().contains(mx, my, 3);
        return layout.cellAt(mx, my, 3) >= 0;
    }

    /** Panel ve ipucu yerleşiminde kaçınılacak, hücrelerin çevresindeki alanlar. */
    private static List<int[]> hitRects(HudLayout.Layout layout) {
        final List<int[]> out = new ArrayList<>(layout.rects().size());
        for (int[] r : layout.rects()) {
            // Each cell rect grows 6 px sideways, 26 px upward and 8 px downward, so
            // (100,200)-(120,220) becomes (94,174)-(126,228); these zones are what the panel and
            // hint try to avoid.
            out.add(new int[]{r[0] - 6, r[1] - 26, r[2] + 6, r[3] + 8});
        }
        return out;
    }

    // ==================== çizim ====================

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        final long now = System.currentTimeMillis();
        final HudLayout.Layout layout = computeLayout();
        final List<int[]> zones = hitRects(layout);

        drawGrid(g);
        for (HudLayout.Guide guide : guides) {
            if (guide.vertical()) {
                // A full guide spans the whole screen axis; otherwise it runs only from..to.
                // Either way it is a 1 px line.
                g.fill(guide.at(), guide.full() ? 0 : guide.from(), guide.at() + 1,
                        guide.full() ? height : guide.to(), GUIDE);
            } else {
                g.fill(guide.full() ? 0 : guide.from(), guide.at(),
                        guide.full() ? width : guide.to(), guide.at() + 1, GUIDE);
            }
        }

        // Re-place the panel when it has never been placed, or when it was not moved by hand, no
        // drag is running, it covers the cells, and the cursor is not over it, so the panel never
        // jumps away while being used.
        if (!panelPlaced || (!panelMoved && !isDragging() && panelOverlaps(zones)
                && (panel == null || !panel.isInside(mouseX, mouseY)))) {
            placePanel(zones);
        }

        // Sürükleme sırasında panel çizilmez.
        final List<HudSnapshot.Slot> liveSlots = currentSlots();
        if (!isDragging()) {
            if (panel == null) panel = new HudPanelRenderer(font);
            // The panel is rebuilt from scratch each frame: controls register their callbacks
            // between beginFrame and endFrame, and later clicks are resolved against those.
            panel.beginFrame(g, width, height, mouseX, mouseY, panelX, panelY, PW, PH);
            buildPanel(panel, liveSlots);
            panel.endFrame(mouseX, mouseY);
        }
        drawHint(g, zones);

        // Beceri bilgisi yoksa yer tutucu önizleme çizilir.
        if (liveSlots.isEmpty()) {
            // Opacity is stored as a percentage and passed as a fraction, so 70 becomes 0.7.
            SkillBarRenderer.drawPreview(g, font, layout.cells(), work.opacity / 100f);
        } else {
            // The render time and screen size go to drawBar together with params built from work,
            // so the preview shows unsaved edits.
            SkillBarRenderer.drawBar(g, font, SkillBarController.getState(), liveSlots, layout.cells(),
                    SkillBarController.buildRenderParams(work, work.opacity / 100f), now, width, height);
        }

        // çerçeve: seçili ve fare altındaki hücre
        drawHover(g, layout, mouseX, mouseY);
        drawScaleLabel(g, layout);
    }

    private void drawGrid(GuiGraphicsExtractor g) {
        // One vertical and one horizontal 1 px line every GRID pixels across the whole screen.
        for (int x = 0; x < width; x += GRID) g.fill(x, 0, x + 1, height, GRID_LINE);
        for (int y = 0; y < height; y += GRID) g.fill(0, y, width, y + 1, GRID_LINE);
    }

    private void drawHover(GuiGraphicsExtractor g, HudLayout.Layout layout, int mx, int my) {
        if (layout.isEmpty()) return;
        // Bar mode draws one frame around the first rect, strong while the bar is dragged or
        // hovered, but never strong while the panel is being dragged.
        if (layout.box() != null) {
            final boolean hot = draggingBar || (!draggingPanel && layout.box().contains(mx, my, 3));
            drawSlotFrame(g, layout.rects().getFirst(), hot);
            return;
        }
        // In "s" orientation every rect gets a weak frame, because nothing there can be selected.
        if (isSideBySide()) {
            for (int[] r : layout.rects()) drawSlotFrame(g, r, false);
            return;
        }
        final int selIdx = selectedIndex();
        // Hover framing is off during any drag, so only the selected cell stays framed.
        final int hoverIdx = draggingPanel || isDragging()
                ? -1
                : layout.cellAt(mx, my, 1);
        if (hoverIdx >= 0 && hoverIdx != selIdx) {
            drawSlotFrame(g, layout.cells().get(hoverIdx).rect(), false);
        }
        if (selIdx >= 0) drawSlotFrame(g, layout.cells().get(selIdx).rect(), true);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor g, int[] r, boolean strong) {
        // The frame lies 3 px outside the rect and uses 3 px dashes every 5 px. With l=97 and
        // rr=123, dashes start at 97, 102 and so on, and Math.min trims the last one at rr.
        final int l = r[0] - 3, t = r[1] - 3, rr = r[2] + 3, b = r[3] + 3;
        final int color = strong ? SELECT : 0xB0F0D493;
        for (int x = l; x < rr; x += 5) {
            g.fill(x, t, Math.min(x + 3, rr), t + 1, color);
            g.fill(x, b - 1, Math.min(x + 3, rr), b, color);
        }
        for (int y = t; y < b; y += 5) {
            g.fill(l, y, l + 1, Math.min(y + 3, b), color);
            g.fill(rr - 1, y, rr, Math.min(y + 3, b), color);
        }
        // köşe vurguları
        for (int[] c : new int[][]{{l - 1, t - 1}, {rr - 2, t - 1}, {l - 1, b - 2}, {rr - 2, b - 2}}) {
            g.fill(c[0], c[1], c[0] + 3, c[1] + 3, strong ? SELECT : color);
        }
    }

    private int selectedIndex() {
        // Returns -1 outside "f" orientation, or when the selected name is not among the current
        // cell names.
        return selected == null || !isVertical() ? -1 : slotNames().indexOf(selected);
    }

    private void drawScaleLabel(GuiGraphicsExtractor g, HudLayout.Layout layout) {
        // The label is skipped in "f" orientation and when the layout is empty.
        if (layout.isEmpty() || isVertical()) return;
        // Uses the layout's effective scale, so factor 1.25 shows 125. In "s" orientation, a
        // requested work.scale that differs, such as 150, adds a "does not fit" note.
        final int pct = Math.round(layout.scale() * 100);
        String text = Localization.translate("%{0}", pct) + " · " + SkillBarWidgets.orientationName(work.orient);
        if (isSideBySide() && pct != work.scale) {
            text += " · " + Localization.translate("%{0} sığmıyor", work.scale);
        }
        final int sel = selectedIndex();
        final int[] anchor = isVertical()
                ? layout.cells().get(Math.max(0, sel)).rect()
                : layout.rects().getFirst();
        final int w = font.width(text) + 8;
        final int h = 13;
        // Default spot is 8 px right of the anchor, vertically centred. It flips to the left side
        // on right overflow.
        int lx = anchor[2] + 8;
        int ly = (anchor[1] + anchor[3]) / 2 - h / 2;
        if (isSideBySide()) {
            // The "s" label is forced into the fallback below: above the anchor, clamped
            // horizontally to the screen.
            lx = -1;
        } else if (lx + w > width - 2) {
            lx = anchor[0] - 8 - w;
        }
        if (lx < 2) {
            lx = Math.max(2, Math.min(width - w - 2, anchor[0]));
            ly = anchor[1] - h - 8;
        }
        // If the label would go off the top, it moves 8 px below the anchor instead.
        if (ly < 2) ly = anchor[3] + 8;
        drawBackdrop(g, lx, ly, w, h);
        g.text(font, text, lx + 4, ly + 3, SELECT, false);
    }

    private void drawHint(GuiGraphicsExtractor g, List<int[]> zones) {
        final String text = isSideBySide()
                ? Localization.translate("HUD DÜZENLE · İki yan: yeri sabit · Esc ya da sağ tık: kaydet")
                : (isVertical()
                ? Localization.translate("HUD DÜZENLE · her beceriyi ayrı sürükle · Esc ya da sağ tık: kaydet")
                : Localization.translate("HUD DÜZENLE · çubuğu sürükle · Esc ya da sağ tık: kaydet"));
        final float s = panelScale();
        final int tw = font.width(text) + 10;
        final int th = 13;
        // The hint is centred under the scaled panel and clamped to a 2 px screen margin.
        final int px = Math.max(2, Math.min(width - tw - 2, panelX + Math.round(PW * s / 2f) - tw / 2));
        // While dragging, the hint tries the top edge, then a spot 26 px above the bottom;
        // otherwise it tries below the panel, then above it.
        final int[] candidates = isDragging()
                ? new int[]{4, height - th - 22 - 4}
                : new int[]{panelY + Math.round(PH * s) + 4, panelY - th - 4};
        for (int py : candidates) {
            // The first candidate that is fully on screen and clear of the cell zones wins; if
            // none qualifies, no hint is drawn this frame.
            if (py < 2 || py + th > height - 2) continue;
            if (overlapsAny(zones, px, py, px + tw, py + th)) continue;
            drawBackdrop(g, px, py, tw, th);
            g.text(font, text, px + 5, py + 3, SELECT, false);
            return;
        }
    }

    // Etiket zemini: ince çerçeve ve yarı saydam dolgu.
    private static void drawBackdrop(GuiGraphicsExtractor g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF8C6A36);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xD90F0B08);
    }

    private static boolean overlapsAny(List<int[]> zones, int l, int t, int r, int b) {
        for (int[] z : zones) {
            // Uses strict comparisons, so rectangles that merely touch do not count as
            // overlapping.
            if (l < z[2] && r > z[0] && t < z[3] && b > z[1]) return true;
        }
        return false;
    }

    // ==================== panel ====================

    private float panelScale() {
        // The scale never exceeds 1 and shrinks to leave a 2 px margin on each side; a 300 px wide
        // screen gives 296/380 ≈ 0.78.
        return Math.min(1f, Math.min((width - 4) / (float) PW, (height - 4) / (float) PH));
    }

    private boolean panelOverlaps(List<int[]> zones) {
        final float s = panelScale();
        final int pw = Math.round(PW * s);
        final int ph = Math.round(PH * s);
        return overlapsAny(zones, panelX, panelY, panelX + pw, panelY + ph);
    }

    /** Paneli çubukla en az çakışan kenar konumuna yerleştirir. */
    private void placePanel(List<int[]> zones) {
        final float s = panelScale();
        final int pw = Math.round(PW * s);
        final int ph = Math.round(PH * s);
        final int cx = (width - pw) / 2;
        final int cy = (height - ph) / 2;
        final int[] top = {cx, 6};
        // Bottom candidate sits 30 px above the screen bottom, but never higher up than y=6 allows
        // on short screens.
        final int[] bottom = {cx, Math.max(6, height - ph - 22 - 8)};
        final int[] left = {6, cy};
        final int[] right = {width - pw - 6, cy};

        // Averages the zones' vertical centres. If they sit in the upper half, bottom is tried
        // first: with height 240 and a centre of 60, 60 <= 120 gives bottom, left, right, top.
        // With no zones, top comes first.
        long cySum = 0;
        for (int[] z : zones) cySum += z[1] + z[3];
        final boolean lower = !zones.isEmpty() && cySum / (2.0 * zones.size()) <= height / 2.0;
        final int[][] corners = lower
                ? new int[][]{bottom, left, right, top}
                : new int[][]{top, left, right, bottom};
        int[] best = corners[0];
        long bestOverlap = Long.MAX_VALUE;
        // Scores each candidate by its total overlap area with the zones. Strict < keeps the
        // earlier candidate on ties, and the loop stops at the first candidate with zero overlap.
        for (int[] c : corners) {
            long sum = 0;
            for (int[] z : zones) {
                final int ow = Math.max(0, Math.min(c[0] + pw, z[2]) - Math.max(c[0], z[0]));
                final int oh = Math.max(0, Math.min(c[1] + ph, z[3]) - Math.max(c[1], z[1]));
                sum += (long) ow * oh;
            }
            if (sum < bestOverlap) {
                bestOverlap = sum;
                best = c;
            }
            if (bestOverlap == 0) break;
        }
        // Clamped to 0 so a panel wider than the screen keeps its left or top edge visible.
        panelX = Math.max(0, best[0]);
        panelY = Math.max(0, best[1]);
        panelPlaced = true;
    }

    // ---- panel içeriği ----

    private void buildPanel(HudPanelRenderer p, List<HudSnapshot.Slot> slots) {
        // Buttons are laid out in panel design units right-aligned to x=366: save is 96 wide at
        // 270 and cancel 60 wide at 204, with a 6 px gap.
        final int saveW = 96;
        final int cancelW = 60;
        final int cancelX = 366 - saveW - 6 - cancelW;
        final int saveX = 366 - saveW;
        p.drawShadowedText(16, 11, Localization.translate("BECERİ ÇUBUĞU"), SELECT, true);
        final int titleRight = 16 + p.textWidth(Localization.translate("BECERİ ÇUBUĞU"), true) + 10;
        // The subtitle is drawn only if it ends at least 8 px before the cancel button.
        if (titleRight + p.textWidth(Localization.translate("HUD düzenleyici"), false) < cancelX - 8) {
            p.drawText(titleRight, 11, Localization.translate("HUD düzenleyici"), 0xFFA8957A, false);
        }
        p.drawButton("cancel", cancelX, 8, cancelW, 14, Localization.translate("Vazgeç"),
                0, false, () -> closeScreen(false));
        p.drawButton("save", saveX, 8, saveW, 14, Localization.translate("Kaydet ve çık"),
                1, false, () -> closeScreen(true));
        // drawTabs returns the tabs' right edge, which later decides whether the layout-reset
        // button fits.
        final int tabRight = p.drawTabs("sbtabs", 16, 34, TABS.stream().map(Localization::translate).toList(), tab, t -> this.tab = t);
        final int rsW = p.textWidth(Localization.translate("Varsayılana dön"), false) + 16;
        final int rsX = 366 - rsW;
        // Resets the stored settings, then re-copies them so work matches the defaults; the
        // selection and panel placement are cleared because the cells move.
        p.drawButton("reset", rsX, 35, rsW, 14, Localization.translate("Varsayılana dön"), 4, false, () -> {
            SkillBarController.resetSettings();
            work = SkillBarController.getSettings().copy();
            selected = null;
            panelPlaced = false;
            showNote(Localization.translate("Varsayılana döndü: hotbar üstü, bütün beceriler."));
        });
        // The layout reset appears only in "f" orientation, and only when it fits left of the
        // reset button with 4 px clear of the tabs; it drops every free anchor.
        if (isVertical()) {
            String label = Localization.translate("Dizilimi sıfırla");
            int w = p.textWidth(label, false) + 16;
            final int x = rsX - 4 - w;
            if (x > tabRight + 4) {
                p.drawButton("layoutreset", x, 35, w, 14, label, 4, false, () -> {
                    work.free.clear();
                    selected = null;
                    panelPlaced = false;
                    showNote(Localization.translate("Dizilim sıfırlandı: beceriler yine hotbarın üstünde, sıra hâlinde."));
                });
            }
        }

        // Seçili sekmenin içeriği
        if (tab == 1) buildSkillsTab(p);
        else buildSettingsTab(p);

        // A note younger than 3 s replaces the mode-specific help. Text wraps at 348 px and shows
        // at most two lines.
        final boolean freshNote = note != null && System.currentTimeMillis() - noteAt < 3000;
        final List<String> notes = p.wrapText(freshNote ? note
                : (isSideBySide()
                ? Localization.translate("İki yan: yeri sabit · tekerlek: boyut")
                : (isVertical()
                ? Localization.translate("Beceriyi sürükle · tekerlek: boyut · oklar: 1 px (Shift: 10 px)")
                : Localization.translate("Sürükle: taşı · tekerlek: boyut · oklar: 1 px (Shift: 8 px)"))), 348, false);
        // One line sits at y=179; two or more start at 169 so the second line also ends at 179.
        int ny = 179 - 10 * Math.max(0, Math.min(1, notes.size() - 1));
        for (String line : notes.subList(0, Math.min(2, notes.size()))) {
            p.drawText(16, ny, line, freshNote ? 0xFFF0C766 : 0xFF6E604C, false);
            ny += 10;
        }
    }

    // ---- Görünüm: iki sütun ----

    private void buildSettingsTab(HudPanelRenderer p) {
        final int left = 16;
        final int top = 56;
        final int leftW = 170;
        // Right column width is 364 - 200 = 164.
        final int rightW = 364 - (left + leftW + 14);

        // sütun 1
        p.drawLabelWithRule(left, top, 348, Localization.translate("Yön"));
        String[] orients = SkillBarWidgets.ORIENTS;
        SkillBarWidgets.drawSegmentedControl(p, "or", left, top + 10, 348,
                SkillBarWidgets.orientationNames(), SkillBarWidgets.indexOfOption(orients, work.orient),
                i -> {
                    // Changing orientation clears the selection, because selected is only
                    // meaningful in "f" orientation.
                    work.orient = orients[i];
                    selected = null;
                });
        p.addTooltip(left, top + 10, 348, 14, SkillBarWidgets.orientationHelp());

        int y = top + 28;
        p.drawLabelWithRule(left, y, leftW, Localization.translate("Boyut"));
        String[] scaleNames = new String[SkillBarSettings.SCALES.length];
        // Falls back to index 1 when work.scale is not one of SCALES.
        int scaleIdx = 1;
        for (int i = 0; i < scaleNames.length; i++) {
            scaleNames[i] = Localization.translate("%{0}", SkillBarSettings.SCALES[i]);
            if (SkillBarSettings.SCALES[i] == work.scale) scaleIdx = i;
        }
        SkillBarWidgets.drawSegmentedControl(p, "sc", left, y + 10, leftW, scaleNames, scaleIdx,
                i -> work.scale = SkillBarSettings.SCALES[i]);
        y += 28;

        p.drawLabelWithRule(left, y, leftW, Localization.translate("Saydamlık (savaşta)") + " · "
                + Localization.translate("%{0}", work.opacity));
        // 40..100 arası %10 basamaklı saydamlık seçici.
        final int sliderGap = 2;
        final int sliderSteps = 7;
        // Each segment is (170 - 2*6)/7 = 22 px wide.
        final int sliderSegment = (leftW - sliderGap * (sliderSteps - 1)) / sliderSteps;
        for (int i = 0; i < sliderSteps; i++) {
            final int value = 40 + i * 10;
            final int segmentX = left + i * (sliderSegment + sliderGap);
            final int segmentY = y + 10;
            // Segments at or below the current opacity are lit; at 70 the segments for 40, 50, 60
            // and 70 light up. Lit colours blend brighter from left to right.
            final boolean active = value <= work.opacity;
            p.fillRect(segmentX, segmentY, sliderSegment, 10,
                    p.isHovered(segmentX, segmentY - 2, sliderSegment, 14) ? 0xFFC9A04A : 0xFF3A2E24);
            p.fillRect(segmentX + 1, segmentY + 1, sliderSegment - 2, 8,
                    active ? HudPanelRenderer.blendColor(0xFF6A4E22, 0xFFF0C766, 0.25 + 0.75 * (i + 1) / sliderSteps)
                            : 0xFF0E0B08);
            p.addTooltip(segmentX, segmentY - 2, sliderSegment, 14, Localization.translate("%{0}", value));
            // The hit zone is 2 px taller than the segment above and below, which makes the narrow
            // bar easier to hit.
            p.addHitZone(segmentX, segmentY - 2, sliderSegment, 14, () -> work.opacity = value);
        }
        y += 24;

        p.drawLabelWithRule(left, y, leftW, Localization.translate("Görünürlük"));
        // These strings are the stored visibility values; indexOfOption maps the current value
        // back to a segment index.
        String[] visValues = {"always", "weapon", "combat"};
        SkillBarWidgets.drawSegmentedControl(p, "vis", left, y + 10, leftW,
                new String[]{Localization.translate("Her zaman"), Localization.translate("Silahla"), Localization.translate("Savaşta")},
                SkillBarWidgets.indexOfOption(visValues, work.visibility),
                i -> work.visibility = visValues[i]);
        p.addTooltip(left, y + 10, leftW, 14,
                Localization.translate("Her zaman · yalnız sınıf silahı eldeyken · yalnız savaşta"));

        // sütun 2
        final int rx = left + leftW + 14;
        int ry = top;
        p.drawLabelWithRule(rx, ry, rightW, Localization.translate("Seçenekler"));
        ry += 12;
        buildOptionRows(p, rx, ry, rightW);
    }

    // ---- onay kutusu satırları ----

    private void buildOptionRows(HudPanelRenderer p, int x, int y, int w) {
        // Each row returns the y for the next one, so wrapped labels push later rows down.
        y = addToggleRow(p, x, y, w, work.dimOutOfCombat, Localization.translate("Savaş dışında soluk (%60)"),
                () -> work.dimOutOfCombat = !work.dimOutOfCombat);
        y = addToggleRow(p, x, y, w, work.keys, Localization.translate("Tuş etiketleri"),
                () -> work.keys = !work.keys);
        y = addToggleRow(p, x, y, w, work.readyFlash, Localization.translate("Hazır parıltısı"),
                () -> work.readyFlash = !work.readyFlash);
        // Turning the sound on plays a preview chime; turning it off is silent.
        y = addToggleRow(p, x, y, w, work.readySound, Localization.translate("Hazır sesi"), () -> {
            work.readySound = !work.readySound;
            if (work.readySound && minecraft != null) {
                minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_CHIME.value(), 1.5f, 0.35f));
            }
        });
        addToggleRow(p, x, y, w, work.manaWarn, Localization.translate("Mana uyarısı"),
                () -> work.manaWarn = !work.manaWarn);
    }

    /** Etiketi satırlara saran onay kutusu satırı; sonraki satırın y'sini döndürür. */
    private static int addToggleRow(HudPanelRenderer p, int x, int y, int w, boolean checked, String label, Runnable toggle) {
        // Labels wrap to the width minus the 17 px checkbox column. Extra lines are indented 17 px
        // at a 10 px pitch, so a two-line label returns y + 25.
        final List<String> lines = p.wrapText(label, w - 17, false);
        p.drawCheckbox(x, y, checked, lines.getFirst(), toggle);
        for (int i = 1; i < lines.size(); i++) {
            p.drawText(x + 17, y + 2 + 10 * i, lines.get(i), 0xFFEADBC0, false);
        }
        return y + 15 + 10 * (lines.size() - 1);
    }

    // ---- Beceriler ----

    private void buildSkillsTab(HudPanelRenderer p) {
        final HudSnapshot state = SkillBarController.getState();
        final int left = 16;
        final int top = 56;
        final int w = 348;
        // Without skill data only a waiting message is drawn and no list is built.
        if (state == null || state.slots.isEmpty()) {
            p.drawTitledLine(190, top + 50, Localization.translate("Beceri bilgisi bekleniyor"),
                    Localization.translate("Bir karakterle oyuna girince beceriler burada görünür"));
            return;
        }
        final int visible = state.visibleSlots(work).size();
        // Shows the visible count over the total skill count.
        p.drawText(left, top, Localization.translate("Çubukta {0} / {1} beceri", visible, state.slots.size()), SELECT, false);
        p.drawTextRight(left + w, top, Localization.translate("En az biri açık kalır"), 0xFF6E604C, false);

        // iki sütunlu kaydırılabilir liste; en az bir beceri açık kalmalı
        final int cellW = (w - 8) / 2;
        final int y0 = top + 12;
        final int cellH = 24;
        // Rounded up so the first column takes the odd skill: 7 skills give 4 rows, split 4 + 3.
        final int rowsPerCol = (state.slots.size() + 1) / 2;
        // Available height is 176 - 68 = 108. Rows stretch to at most 27 px but stay at least 24:
        // 4 rows give 108/4 = 27, while 5 rows give 21, raised to 24, so the 120 px content
        // scrolls.
        final int availableHeight = 176 - y0;
        final int stretchedHeight = Math.min(cellH + 3,
                availableHeight / Math.max(1, rowsPerCol));
        final int slotHeight = Math.max(cellH, stretchedHeight);
        final int contentHeight = rowsPerCol * slotHeight;
        // beginPane returns the current scroll offset, which is subtracted from every row's y.
        final int rowsScroll = p.beginPane("sbskills", left, y0, w, availableHeight, contentHeight);
        for (int i = 0; i < state.slots.size(); i++) {
            final HudSnapshot.Slot slot = state.slots.get(i);
            final int col = i / rowsPerCol;
            final int row = i % rowsPerCol;
            SkillBarWidgets.drawSkillSlot(p, slot, work.isShown(slot.combo()),
                    left + col * (cellW + 8), y0 - rowsScroll + row * slotHeight,
                    cellW, cellH, () -> {
                        // Hidden skills are always re-shown. A shown one is hidden only if another
                        // enabled skill remains, so the bar can never end up empty.
                        if (work.hidden.contains(slot.combo())) {
                            work.hidden.remove(slot.combo());
                        } else if (SkillBarController.hasOtherEnabledSlot(work, slot.combo())) {
                            work.hidden.add(slot.combo());
                        } else {
                            showNote(Localization.translate("Çubukta en az bir beceri kalmalı."));
                        }
                    });
        }
        p.endPane();
    }

    private void showNote(String message) {
        note = message;
        noteAt = System.currentTimeMillis();
    }

    // ==================== etkileşim ====================

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        final double mx = event.x();
        final double my = event.y();
        // A right click anywhere saves and closes.
        if (event.button() == 1) {
            closeScreen(true);
            return true;
        }
        if (event.button() != 0) return super.mouseClicked(event, doubleClick);

        // The cells or bar are checked before the panel, so a press on a cell under the panel
        // starts a drag rather than a panel click.
        final HudLayout.Layout layout = computeLayout();
        if (isVertical()) {
            final int idx = layout.cellAt(mx, my, 1);
            if (idx >= 0) {
                // Placeholder cells cannot be dragged.
                if (currentSlots().isEmpty()) {
                    showNote(Localization.translate("Beceri bilgisi bekleniyor"));
                    return true;
                }
                final HudLayout.Cell cell = layout.cells().get(idx);
                draggingSlot = slotNames().get(idx);
                selected = draggingSlot;
                slotMoved = false;
                // The grab offset and start position are recorded; the start position lets release
                // detect whether the cell actually moved.
                grabDx = mx - cell.x();
                grabDy = my - cell.y();
                dragLeft = dragStartLeft = cell.left();
                dragTop = dragStartTop = cell.top();
                return true;
            }
        } else if (isSideBySide()) {
            if (layout.cellAt(mx, my, 3) >= 0) {
                showNote(Localization.translate("İki yan: yeri sabit; boyutu tekerlekle ya da panelden değiştir."));
                return true;
            }
        } else if (layout.box() != null && layout.box().contains(mx, my, 3)) {
            draggingBar = true;
            final HudLayout.Frame box = layout.box();
            grabDx = mx - box.x();
            grabDy = my - box.y();
            dragLeft = box.x();
            dragTop = box.y();
            // Starts from whether the bar is still unpositioned, so a click without movement keeps
            // an unpositioned bar at its default.
            snapDefault = work.isUnpositioned();
            return true;
        }

        if (panel != null && panel.isInside(mx, my)) {
            panel.setMouseDown(true);
            // A null result means no control was hit; true also plays the click sound, while false
            // is consumed silently.
            final Boolean handled = panel.handleClick(mx, my);
            if (handled != null) {
                if (handled && minecraft != null) {
                    minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
                }
                return true;
            }
            // Presses in the top 28 design pixels, converted through the panel scale, start a
            // panel drag.
            if ((my - panelY) / panel.getScale() < 28) {
                draggingPanel = true;
                grabDx = mx - panelX;
                grabDy = my - panelY;
            }
            return true;
        }
        // A press on empty space clears the selection.
        selected = null;
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (draggingSlot != null) {
            final List<String> names = slotNames();
            // Snapping compares against the stored layout rather than the drag preview, with the
            // dragged cell itself left out.
            final HudLayout.Layout current = HudLayout.buildLayout(work, names, width, height);
            final List<HudLayout.Cell> others = new ArrayList<>(current.cells().size());
            for (int i = 0; i < current.cells().size(); i++) {
                if (!names.get(i).equals(draggingSlot)) others.add(current.cells().get(i));
            }
            final HudLayout.Result result = HudLayout.snapCell(
                    (int) Math.round(event.x() - grabDx), (int) Math.round(event.y() - grabDy),
                    work.getScaleFactor(), others, width, height);
            dragLeft = result.x();
            dragTop = result.y();
            guides = result.guides();
            // Once set, slotMoved stays true for the rest of the drag, even if the cell returns to
            // its start.
            slotMoved |= dragLeft != dragStartLeft || dragTop != dragStartTop;
            return true;
        }
        if (draggingBar) {
            final int cells = slotNames().size();
            final float s = work.getScaleFactor();
            final float w = HudLayout.lineWidth(work.orient, cells) * s;
            final float h = HudLayout.lineHeight(work.orient, cells) * s;
            final HudLayout.Result result = HudLayout.snapGuides(
                    (int) Math.round(event.x() - grabDx), (int) Math.round(event.y() - grabDy),
                    w, h, s, width, height);
            dragLeft = result.x();
            dragTop = result.y();
            guides = result.guides();
            // Re-evaluated on every move, so only the final drop position decides whether the bar
            // returns to default.
            snapDefault = result.defaultPlace();
            return true;
        }
        if (draggingPanel) {
            final float s = panelScale();
            // Keeps the scaled panel fully on screen.
            panelX = (int) Math.max(0, Math.min(width - PW * s, event.x() - grabDx));
            panelY = (int) Math.max(0, Math.min(height - PH * s, event.y() - grabDy));
            panelMoved = true;
            return true;
        }
        // Otherwise the drag may be a scrollbar drag inside the panel.
        if (panel != null && panel.dragScroll(event.y())) return true;
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Always clears the panel's pressed state, even when a drag ends.
        if (panel != null) panel.setMouseDown(false);
        if (draggingSlot != null) {
            if (slotMoved) placeSlot(draggingSlot, dragLeft, dragTop);
            draggingSlot = null;
            guides = List.of();
            // After a cell or bar moves, an automatically placed panel is re-placed on the next
            // frame to get out of the way.
            if (!panelMoved) panelPlaced = false;
            return true;
        }
        if (draggingBar) {
            applyBarPlacement(dragLeft, dragTop, snapDefault);
            draggingBar = false;
            guides = List.of();
            if (!panelMoved) panelPlaced = false;
            return true;
        }
        draggingPanel = false;
        return super.mouseReleased(event);
    }

    private void applyBarPlacement(int left, int top, boolean resetToDefault) {
        // Default placement is stored as -1 for both coordinates.
        if (resetToDefault) {
            work.x = -1.0;
            work.y = -1.0;
            return;
        }
        final int cells = slotNames().size();
        final float s = work.getScaleFactor();
        // Converts the box's top-left into the normalized centre that is stored as the bar
        // position.
        final double[] anchor = HudLayout.normalizedCenter(left, top,
                HudLayout.lineWidth(work.orient, cells) * s,
                HudLayout.lineHeight(work.orient, cells) * s, width, height);
        work.x = anchor[0];
        work.y = anchor[1];
    }

    /** Sürüklenen ya da oklarla taşınan beceriyi yerleştirir; diğer hücrelerin
        o anki yerleri de sabitlenir. */
    private void placeSlot(String combo, int left, int top) {
        final List<String> names = slotNames();
        final HudLayout.Layout layout = HudLayout.buildLayout(work, names, width, height);
        // Every cell without an anchor is pinned at its current computed spot first, so moving one
        // cell does not rearrange the others.
        for (int i = 0; i < layout.cells().size(); i++) {
            final HudLayout.Cell cell = layout.cells().get(i);
            if (!work.free.containsKey(names.get(i))) {
                work.free.put(names.get(i), HudLayout.anchorOf(cell.left(), cell.top(), cell.size(), width, height));
            }
        }
        // The moved cell gets its anchor last, which overrides any entry just pinned for it.
        work.free.put(combo, HudLayout.anchorOf(left, top, 20.0F * work.getScaleFactor(), width, height));
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // The wheel over the bar or cells changes scale by one step, up to grow and down to
        // shrink, and takes priority over the panel.
        if (dy != 0 && isOverLayout(computeLayout(), mx, my)) {
            work.scale = SkillBarSettings.stepScale(work.scale, dy > 0 ? 1 : -1);
            return true;
        }
        if (panel != null && panel.isInside(mx, my)) {
            // Otherwise the wheel scrolls the panel content under the cursor.
            panel.scrollAt(mx, my, dy, null);
            return true;
        }
        return super.mouseScrolled(mx, my, dx, dy);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int ux = 0;
        int uy = 0;
        switch (event.key()) {
            case 263 -> ux = -1; // LEFT
            case 262 -> ux = 1; // RIGHT
            case 265 -> uy = -1; // UP
            case 264 -> uy = 1; // DOWN
        }
        // Non-arrow keys, and arrows during a drag, go to the base Screen handling.
        if (ux == 0 && uy == 0 || isDragging()) return super.keyPressed(event);
        // Modifier bit 1 is Shift in GLFW's modifier mask.
        final boolean big = (event.modifiers() & 1) != 0;
        if (isSideBySide()) {
            showNote(Localization.translate("İki yan: yeri sabit; boyutu tekerlekle ya da panelden değiştir."));
            return true;
        }
        if (isVertical()) {
            final int idx = selectedIndex();
            // Arrows in "f" orientation need a selected real skill.
            if (idx < 0 || currentSlots().isEmpty()) {
                showNote(Localization.translate("Önce bir beceriyi tıklayıp seç."));
                return true;
            }
            final int size = big ? NUDGE_BIG : 1;
            final HudLayout.Cell cell = computeLayout().cells().get(idx);
            // fitInside keeps the cell on screen; with left=100, Shift+Right asks for 110. The
            // result is written at once through placeSlot.
            final int[] fitted = HudLayout.fitInside(cell.left() + ux * size, cell.top() + uy * size,
                    work.getScaleFactor(), width, height);
            placeSlot(selected, fitted[0], fitted[1]);
            return true;
        }
        final int size = big ? 8 : 1;
        final HudLayout.Frame box = computeLayout().box();
        // The bar moves 1 or 8 px and clampBox keeps the whole box on screen before it is stored.
        final HudLayout.Frame moved = HudLayout.clampBox(box.x() + ux * size, box.y() + uy * size,
                box.w(), box.h(), box.scale(), width, height);
        applyBarPlacement(moved.x(), moved.y(), false);
        return true;
    }

    @Override
    public void onClose() {
        // Closing the screen by any route other than the cancel button saves.
        closeScreen(true);
    }

    private void closeScreen(boolean save) {
        if (save) SkillBarController.saveSettings(work);
        // Returns to the screen that opened the editor.
        if (minecraft != null) minecraft.gui.setScreen(parent);
    }

    @Override
    public void resize(int width, int height) {
        super.resize(width, height);
        // Elle taşınmamış panel yeni boyuta göre yeniden yerleşir.
        if (!panelMoved) panelPlaced = false;
    }
}
