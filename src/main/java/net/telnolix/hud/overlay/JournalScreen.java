/*
 * Client-side screen that draws a server-supplied QuestBookState snapshot each frame and turns
 * clicks and keys into JSON action messages sent back over ClientPlayNetworking. setView stores
 * the latest snapshot in a static volatile field. renderContent reads that field once per frame,
 * calls updateSelection only when the instance differs from the one last shown, and then lays out
 * the volume tabs, the book binding, the left volume page and the right detail page. The local
 * selectedPageId decides which detail is shown and is reconciled against each new snapshot.
 * rowSpans is filled while the left page draws and lets arrow-key navigation scroll the page list.
 * Closing the screen sends a "closed" op before the superclass close runs.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

/**
 * Server-driven adventure journal drawn as an open book.
 * Left page: the selected volume (progress, page list, volume reward items, permanent bonuses);
 * right page: the selected page's detail — story, objectives with inline deliver buttons,
 * permanent reward and its claim button. State arrives in {@link QuestBookState} records.
 */
@Environment(EnvType.CLIENT)
public class JournalScreen extends PanelScreen {
    /**
     * Pane ids passed to beginPane, scrollPane and ensureVisible. PAGES is the scrollable page
     * list on the left page, and PAGE is the scrollable detail on the right page, which
     * getMainPane also reports.
     */
    static final String PAGES = "adv_pages";
    static final String PAGE = "adv_page";

    /**
     * RGB colors with no alpha byte. Most uses add one by OR-ing 0xFF000000 or a computed alpha
     * shifted left 24, or by passing the value through HudPanelRenderer.opaque or blendColor.
     */
    static final int GOLD_C = 0xF0C766;
    static final int GOOD_C = 0x9BCB6B;
    static final int DIM_C = 0x6E604C;
    static final int BODY_C = 0xCBBFA8;
    static final int AQUA_C = 0x7FD7E0;
    /**
     * Full ARGB colors for the page gradient, from top to bottom, and for its one-pixel edge.
     */
    static final int PAGE_TOP = 0xFF241C14;
    static final int PAGE_BOTTOM = 0xFF1A140F;
    static final int PAGE_EDGE = 0xFF4A3A28;
    /**
     * SPINE_W is the gap between the two pages, LINE_H is the vertical step per wrapped text line,
     * and ROW_GAP separates page-list rows and reward item rows.
     */
    static final int SPINE_W = 14;
    static final int LINE_H = 10;
    static final int ROW_GAP = 3;

    /**
     * Latest snapshot from setView. It is volatile so a write from another thread becomes visible
     * to renderContent and handleKeyShortcut, which each read it once into a local.
     */
    private static volatile QuestBookState view;

    /**
     * Snapshot last passed through updateSelection. It is compared by reference, so any new record
     * instance triggers reconciliation, even one with equal content.
     */
    private QuestBookState shown;
    /**
     * Page whose detail is shown on the right. It is kept across snapshots while the volume stays
     * the same and the id is still listed, and it is null when the volume has no pages.
     */
    private String selectedPageId;
    /**
     * Unscrolled [top, bottom) pixel span of each page row in list order. renderVolumePanel
     * rebuilds it every frame and the Up/Down handler reads it.
     */
    private final List<int[]> rowSpans = new ArrayList<>();

    public JournalScreen() {
        super(Localization.translate("Kâşif Defteri"));
    }

    /**
     * True when the server text equals the key itself or its translation, so page.state() matches
     * whether it arrives raw or already localized.
     */
    static boolean matchesId(String stable, String legacyText) {
        return stable.equals(legacyText) || stable.equals(Localization.translate(legacyText));
    }

    /**
     * Replaces the snapshot; an open screen picks it up on its next frame.
     */
    public static void setView(QuestBookState state) {
        view = state;
    }

    @Override
    protected int getPanelWidth() {
        return 600;
    }

    @Override
    protected int getPanelHeight() {
        return 340;
    }

    @Override
    protected int getInnerWidth() {
        return 440;
    }

    @Override
    protected int getInnerHeight() {
        return 240;
    }

    @Override
    protected String getMainPane() {
        return PAGE;
    }

    /**
     * Builds a deferred action without sending it: the {op, arg, i} JSON is created and sent only
     * when the Runnable runs, so drawButton and addHitZone can hold it as a click handler. A null
     * id becomes an empty arg, and index carries the objective index for deliver actions and 0
     * otherwise.
     */
    private Runnable sendAction(String op, String id, int index) {
        return () -> {
            JsonObject json = new JsonObject();
            json.addProperty("op", op);
            json.addProperty("arg", id == null ? "" : id);
            json.addProperty("i", index);
            ClientPlayNetworking.send(new AdventureViewActionPayload(json.toString()));
        };
    }

    /**
     * Returns the id of the first volume flagged selected, or an empty string when none is, so
     * callers can compare the result with equals without null checks.
     */
    static String selectedVolumeId(QuestBookState s) {
        for (QuestBookState.VolumeEntry volume : s.volumes()) {
            if (volume.selected()) return volume.id();
        }
        return "";
    }

    /**
     * Returns the first server-selected page, falling back to the first page in the list, or null
     * when the list is empty.
     */
    static String selectedPageId(QuestBookState s) {
        for (QuestBookState.PageEntry page : s.pages()) {
            if (page.selected()) return page.id();
        }
        return s.pages().isEmpty() ? null : s.pages().getFirst().id();
    }

    /**
     * The local page survives only if the selected volume id is unchanged and the page id is still
     * listed. Otherwise the server's choice is adopted and both panes scroll to the top. The turn
     * animation is snapped only on a real volume change, not on the first snapshot. Example: a
     * refresh for the same volume keeps a locally chosen page, while switching from one volume to
     * another resets the selection and plays the turn.
     */
    private void updateSelection(HudPanelRenderer p, QuestBookState s) {
        boolean sameVolume = shown != null && selectedVolumeId(shown).equals(selectedVolumeId(s));
        boolean keepSelection = selectedPageId != null && s.pages().stream()
                .anyMatch(page -> page.id().equals(selectedPageId));
        if (!sameVolume || !keepSelection) {
            selectedPageId = selectedPageId(s);
            p.scrollPane(PAGES, 0, true);
            p.scrollPane(PAGE, 0, true);
            if (shown != null && !sameVolume) p.snapAnim("turn", 1f);
        }
        shown = s;
    }

    /**
     * The details list is used only when it lines up index-for-index with pages. When details is
     * missing, differs in size, or has no matching id, the single server-chosen detail() is
     * returned instead.
     */
    private QuestBookState.DetailEntry findDetail(QuestBookState s) {
        if (s.details() == null || s.details().size() != s.pages().size()) return s.detail();
        for (int i = 0; i < s.pages().size(); i++) {
            if (s.pages().get(i).id().equals(selectedPageId)) return s.details().get(i);
        }
        return s.detail();
    }

    /**
     * Local state changes first so the right page switches at once. The detail pane is reset and
     * the turn plays only when kit exists; the server is then told with op "page".
     */
    private void selectPage(String id) {
        if (id == null || id.equals(selectedPageId)) return;
        selectedPageId = id;
        if (kit != null) {
            kit.scrollPane(PAGE, 0, true);
            kit.snapAnim("turn", 1f);
        }
        sendAction("page", id, 0).run();
    }

    @Override
    protected void renderContent(HudPanelRenderer p) {
        // Read the volatile field once so the whole frame draws one consistent snapshot.
        QuestBookState s = view;
        p.drawCloseButton(this::onClose);
        if (s == null) {
            p.drawHeader(Localization.translate("KÂŞİF DEFTERİ"), null);
            p.drawTitledLine(p.getWidth() / 2, p.getHeight() / 2, Localization.translate("Yükleniyor"), null);
            return;
        }
        // Reference comparison, so reconciliation runs once per received snapshot rather than
        // every frame.
        if (s != shown) updateSelection(p, s);

        p.drawHeader(s.title(), null);
        p.addTooltip(14, 6, p.textWidth(s.title(), true) + 4, 18, s.titleTip());
        renderVolumeReward(p, s);

        // Tabs occupy the 16 px band starting at y 34, and the book fills the space from there
        // down to 14 px above the bottom, with 14 px side margins.
        int tabY = 34, tabH = 16;
        int bindingY = tabY + tabH, bindingBottom = p.getHeight() - 14;
        int bindingH = bindingBottom - bindingY;
        int bindingX = 14, bindingW = p.getWidth() - 28;
        renderVolumes(p, s, bindingX + 12, tabY, bindingY);
        renderBinding(p, bindingX, bindingY, bindingW, bindingH);

        // Each page gets half of the width left after the spine, and rightInner gives the odd
        // pixel to the right page. Example: a binding width of 573 gives pageW 279 and rightInner
        // 280.
        int pageW = (bindingW - SPINE_W) / 2;
        int leftX = bindingX, rightX = bindingX + pageW + SPINE_W;
        // A non-null empty message replaces both page panels, and the turn overlay is skipped as
        // well.
        if (s.empty() != null) {
            p.drawTitledLine(leftX + pageW / 2, bindingY + bindingH / 2, s.empty(), null);
            return;
        }
        renderVolumePanel(p, s, leftX + 10, bindingY + 8, pageW - 20, bindingH - 16);
        int rightInner = bindingW - pageW - SPINE_W;
        renderDetailPanel(p, s, rightX + 10, bindingY + 8, rightInner - 20, bindingH - 16);

        // The "turn" value is animated toward 0 at rate 5 after selectPage or updateSelection
        // snaps it to 1. Example: at 0.5 with rightInner 280, coverW is 140, the shadow alpha is
        // 40, the cover starts at rightX + 140 with alpha 96, and the edge line has alpha 127.
        float revealWidth = p.animate("turn", 0f, 5f);
        if (revealWidth > 0.01f) {
            int coverW = Math.round(rightInner * (1f - revealWidth));
            int coverX = rightX + coverW;
            int a = (int) (80 * revealWidth);
            p.fillGradientRect(rightX, bindingY + 1, Math.max(0, coverW), bindingH - 2, a << 24, 0);
            // The cover is skipped once its left edge reaches the right border, which happens as
            // revealWidth nears 0.
            if (coverX < leftX + bindingW - 1) {
                int coverA = (int) (192 * revealWidth);
                p.fillRect(coverX, bindingY + 1, leftX + bindingW - 1 - coverX, bindingH - 2, (coverA << 24) | 0x1A140F);
                p.fillRect(coverX, bindingY + 1, 1, bindingH - 2, ((int) (255 * revealWidth) << 24) | 0x8A6A3A);
            }
        }
    }

    /**
     * The button sits right-aligned before a 14 px margin, a 16 px close button and an 8 px gap.
     * Only kind 1 is primary, clickable and shown with the Enter hint; other kinds draw in style 3
     * with no action. A non-empty volumeRewardTip replaces the action's own tip.
     */
    private void renderVolumeReward(HudPanelRenderer p, QuestBookState s) {
        QuestBookState.ActionButton action = s.volumeReward();
        if (action == null) return;
        int w = Math.max(92, p.textWidth(action.label(), action.kind() == 1) + 24), barY = 6;
        int x = p.getWidth() - 14 - 16 - 8 - w;
        boolean primary = action.kind() == 1;
        p.drawButton("volreward", x, barY, w, 16, action.label(), primary ? 1 : 3, primary,
                primary ? sendAction(action.op(), selectedVolumeId(s), 0) : null);
        String shortcut = primary ? Localization.translate("Kısayol: {0}", "Enter") : null;
        if (s.volumeRewardTip() != null && !s.volumeRewardTip().isEmpty())
            p.drawTooltipWithFooter(x, barY, w, 16, s.volumeRewardTip(), shortcut);
        else
            p.addTooltip(x, barY, w, 16, action.tip() + (shortcut == null ? "" : "\n" + shortcut));
    }

    /**
     * Tabs run left to right from startX, 4 px apart, each as wide as its bold label plus 22. f
     * moves toward 1 when a tab is hovered or selected and lifts the tab by up to 3 px. The
     * selected tab extends 2 px below bindingY so it meets the page. State 1 uses GOOD_C, state 2
     * uses DIM_C, and any other state uses GOLD_C. Only unselected tabs get a hit zone, and the
     * first nine show the number key that handleKeyShortcut maps to them.
     */
    private void renderVolumes(HudPanelRenderer p, QuestBookState s,
                               int startX, int tabY, int bindingY) {
        int x = startX, numberedShortcutLimit = 9;
        for (int i = 0; i < s.volumes().size(); i++) {
            QuestBookState.VolumeEntry volume = s.volumes().get(i);
            String label = Localization.translate("CİLT {0}", volume.numeral());
            int w = p.textWidth(label, true) + 22, h = bindingY - tabY + 2;
            boolean hot = !volume.selected() && p.isHovered(x, tabY, w, h);
            float f = p.animate("vol:" + volume.id(), hot || volume.selected() ? 1f : 0f, 12f);
            int status = volume.state() == 1 ? GOOD_C : volume.state() == 2 ? DIM_C : GOLD_C;
            int top = tabY + 3 - Math.round(3 * f);
            int bottom = bindingY + (volume.selected() ? 2 : 0);
            p.fillRect(x, top, w, bottom - top, volume.selected() ? 0xFFC9A04A
                    : HudPanelRenderer.blendColor(0xFF3A2E24, 0xFF8C6A2E, f));
            int paper = HudPanelRenderer.blendColor(0xFF2A2018, 0xFF000000 | status,
                    volume.selected() ? 0.22F : 0.08F + 0.08F * f);
            p.fillGradientRect(x + 1, top + 1, w - 2, bottom - top - 1,
                    paper, volume.selected() ? PAGE_TOP : 0xFF17120E);
            p.fillRect(x + 4, top + 3, 5, 5, 0xFF000000 | status);
            int labelC = volume.selected() ? 0xFFF0D493
                    : volume.state() == 2 ? 0xFF6E604C : HudPanelRenderer.blendColor(0xFFA8957A, 0xFFEADBC0, f);
            p.drawText(x + 13, top + 3, label, labelC, true);
            if (!volume.selected()) p.addHitZone(x, top, w, bottom - top, sendAction("volume", volume.id(), 0));
            p.addTooltip(x, top, w, bottom - top, volume.tip()
                    + (i < numberedShortcutLimit ? "\n" + Localization.translate("Kısayol: {0}", i + 1) : ""));
            x += w + 4;
        }
    }

    /**
     * Three 1-px lines under the book fade from the edge color toward dark to suggest stacked
     * pages. Both pages are then drawn, followed by the spine and a dash every 8 px down the
     * spine's centre.
     */
    private void renderBinding(HudPanelRenderer p, int x, int y, int w, int h) {
        int pageW = (w - SPINE_W) / 2;
        for (int i = 3; i >= 1; i--) {
            p.fillRect(x + i, y + h - 1 + i, w - 2 * i, 1, HudPanelRenderer.blendColor(PAGE_EDGE, 0xFF120E0B, i / 3f));
        }
        renderPageStack(p, x, y, pageW, h, false);
        renderPageStack(p, x + pageW + SPINE_W, y, w - pageW - SPINE_W, h, true);
        int spineX = x + pageW;
        p.fillGradientRect(spineX, y, SPINE_W, h, 0xFF0E0A07, 0xFF080605);
        p.fillRect(spineX, y, 1, h, 0xFF2A2016);
        p.fillRect(spineX + SPINE_W - 1, y, 1, h, 0xFF2A2016);
        for (int ly = y + 6; ly < y + h - 4; ly += 8) {
            p.fillRect(spineX + SPINE_W / 2 - 1, ly, 2, 3, 0xFF8A6A3A);
        }
    }

    /**
     * The eight 1-px columns nearest the spine have alpha 48, 42, down to 6, so the shadow fades
     * away from the spine on either page.
     */
    private void renderPageStack(HudPanelRenderer p, int x, int y, int w, int h, boolean rightSide) {
        p.fillRect(x, y, w, h, PAGE_EDGE);
        p.fillGradientRect(x + 1, y + 1, w - 2, h - 2, PAGE_TOP, PAGE_BOTTOM);
        for (int i = 0; i < 8; i++) {
            p.fillRect(rightSide ? x + 1 + i : x + w - 2 - i, y + 1, 1, h - 2, ((8 - i) * 6) << 24);
        }
        p.fillRect(x + 1, y + 1, w - 2, 1, 0x30F0D493);
    }

    /**
     * This must mirror renderPageRow's text width and wrapping, including bold when selected, so
     * measured heights match the drawn rows. Rows are at least 20 px high; a two-line title gives
     * 30.
     */
    private int measurePageRow(HudPanelRenderer p, QuestBookState.PageEntry page, int w) {
        String statusText = page.state();
        int textW = w - 26 - p.textWidth(statusText, false) - 10;
        List<String> titleLines = p.wrapText(page.title(), textW, page.id().equals(selectedPageId));
        return Math.max(20, 10 + titleLines.size() * LINE_H);
    }

    private void renderPageRow(HudPanelRenderer p, QuestBookState.PageEntry page,
                               int rx, int ry, int w, int rh) {
        boolean selected = page.id().equals(selectedPageId);
        p.drawRow("page:" + page.id(), rx, ry, w, rh, selected,
                selected ? null : () -> selectPage(page.id()));

        // The 10 px status square is vertically centred in the row, whatever the number of title
        // lines.
        int dot = ry + rh / 2 - 5;
        int sx = rx + 7;
        p.fillRect(sx, dot, 10, 10, 0xFF000000 | page.color());
        p.fillRect(sx + 1, dot + 1, 8, 8, HudPanelRenderer.blendColor(PAGE_BOTTOM, 0xFF000000 | page.color(),
                page.locked() ? 0.2F : 0.55F));
        // Done pages get a check mark; pages with a reward ready get a border whose alpha is 64
        // plus 96 times the pulse value.
        if (matchesId(page.state(), "Tamam")) {
            p.drawText(sx + 2, dot + 1, "✔", 0xFF120E0B, false);
        } else if (matchesId(page.state(), "Ödül hazır")) {
            int a = (int) (64 + 96 * p.pulse(1.3f));
            p.drawBorder(sx - 1, dot - 1, 12, 12, (a << 24) | GOLD_C);
        }

        String stateText = page.state();
        int rightW = p.textWidth(stateText, false);
        int textW = w - 26 - rightW - 10;
        List<String> lines = p.wrapText(page.title(), textW, selected);
        // Title lines are centred vertically within the measured row height.
        int ty = ry + (rh - lines.size() * LINE_H) / 2 + 1;
        for (String line : lines) {
            p.drawText(rx + 22, ty, line, page.locked() ? 0xFF000000 | DIM_C
                    : selected ? 0xFFF0D493 : HudPanelRenderer.opaque(BODY_C), selected);
            ty += LINE_H;
        }
        p.drawTextRight(rx + w - 6, ry + (rh - 8) / 2, stateText, HudPanelRenderer.opaque(page.color()), false);
        p.addTooltip(rx, ry, w, rh, page.tooltip() + "\n"
                + Localization.translate("↑ / ↓: önceki / sonraki sayfa"));
    }

    /**
     * Title and progress are laid out from the top, while the reward items and bonus text are laid
     * out up from the bottom. The space left between them becomes the scrollable page list.
     */
    private void renderVolumePanel(HudPanelRenderer p, QuestBookState s,
                                   int x, int y, int w, int h) {
        int bottom = y + h;
        int ty = y;
        // The title wraps narrower to leave room for the right-aligned progress text on its first
        // line.
        List<String> volumeTitleLines = p.wrapText(s.volumeTitle(),
                w - p.textWidth(s.volumeProgress(), false) - 10, true);
        for (int i = 0; i < volumeTitleLines.size(); i++) {
            p.drawShadowedText(x, ty + i * (LINE_H + 1), volumeTitleLines.get(i), 0xFFF0C766, true);
        }
        p.drawTextRight(x + w, ty, s.volumeProgress(), 0xFFA8957A, false);
        p.addTooltip(x + w - p.textWidth(s.volumeProgress(), false), ty - 2,
                p.textWidth(s.volumeProgress(), false), 12,
                Localization.translate("Ödülü alınan sayfalar"));
        ty += volumeTitleLines.size() * (LINE_H + 1) + 2;
        p.drawProgressBar("vol", x, ty, w, 4, s.volumeFraction(),
                GOLD_C);
        ty += LINE_H;
        List<String> bonusLines = p.wrapText(s.bonus(), w, false);
        List<QuestBookState.ItemEntry> items = s.volumeItems() == null ? List.of() : s.volumeItems();
        List<String> itemLabels = new ArrayList<>();
        for (QuestBookState.ItemEntry item : items) itemLabels.add(item.label());
        List<String> itemLines = items.isEmpty() ? List.of()
                : p.wrapText(String.join(", ", itemLabels), w, false);
        // 33 is the label row (LINE_H + 2) plus the 21 px icon row; the wrapped item names add
        // LINE_H each.
        int itemH = items.isEmpty() ? 0 : 33 + itemLines.size() * LINE_H;
        int tailH = bonusLines.size() * LINE_H + itemH + 6;
        // Drop the wrapped item names when the page list would get too short.
        if (bottom - tailH - 6 - ty < 69 && !itemLines.isEmpty()) {
            tailH -= itemLines.size() * LINE_H;
            itemLines = List.of();
        }
        // Example: bottom 300, ty 60, one bonus line and three items whose names wrap to two
        // lines. tailH = 10 + 53 + 6 = 69, bonusY = 231 and listH = 165, which is at least 69, so
        // the names stay.
        int bonusY = bottom - tailH, listY = ty;
        int listH = bonusY - 6 - listY;

        int totalH = 0;
        List<Integer> heights = new ArrayList<>();
        for (QuestBookState.PageEntry page : s.pages()) {
            int rowH = measurePageRow(p, page, w);
            heights.add(rowH);
            totalH += rowH + ROW_GAP;
        }

        // Content height omits the trailing gap, and the viewport is at least 10 px even when the
        // tail crowds it out. pageOff is the current scroll offset.
        int pageOff = p.beginPane(PAGES, x, listY, w, Math.max(10, listH), Math.max(0, totalH - ROW_GAP));

        rowSpans.clear();
        // cy is on-screen and shifted by the scroll offset. documentY is unscrolled and feeds
        // rowSpans for ensureVisible.
        int cy = listY - pageOff, documentY = 0;
        for (int i = 0; i < s.pages().size(); i++) {
            QuestBookState.PageEntry page = s.pages().get(i);
            int rh = heights.get(i);
            rowSpans.add(new int[]{documentY, documentY + rh});
            // Only rows overlapping the visible window are drawn, but every row still records its
            // span so arrow keys can scroll to off-screen rows.
            if (cy + rh >= listY && cy <= listY + listH) {
                renderPageRow(p, page, x, cy, w, rh);
            }
            cy += rh + ROW_GAP;
            documentY += rh + ROW_GAP;
        }
        p.endPane();

        int itemY = bonusY;
        if (!items.isEmpty()) {
            p.drawLabelWithRule(x, itemY, w, Localization.translate("CİLT ÖDÜLÜ"));
            itemY += LINE_H + 2;
            int itemX = x;
            for (QuestBookState.ItemEntry item : items) {
                p.drawSquareFrame(itemX, itemY, 18, 0f);
                // A "coin" icon uses the coin sprite. Any other icon is drawn as an item id, with
                // a chest when the icon is null.
                if ("coin".equals(item.icon())) p.drawIcon("coin", itemX + 4, itemY + 4, 9, 9, -1);
                else p.drawItemSimple(itemX + 1, itemY + 1, item.icon() != null ? item.icon() : "minecraft:chest");
                p.addTooltip(itemX, itemY, 18, 18, item.label());
                itemX += 21;
            }
            itemY += 21;
            for (String line : itemLines) {
                p.drawText(x, itemY, line, 0xFFF0C766, false);
                itemY += LINE_H;
            }
        }
        int textY = itemY + 4;
        for (String line : bonusLines) {
            p.drawText(x, textY, line, 0xFFA8957A, false);
            textY += LINE_H;
        }
        // The tooltip box is measured up from the panel bottom to cover the bonus lines.
        p.addTooltip(x, bottom - bonusLines.size() * LINE_H - 2, w,
                bonusLines.size() * LINE_H + 2,
                Localization.translate("Defterden aldığın kalıcı bonuslar (hesaptaki bütün karakterler)"));
    }

    /**
     * Content is measured first in a non-drawing pass to get the scroll height, then drawn inside
     * the PAGE pane shifted by the scroll offset. The bottom 20 px plus a 6 px gap are kept
     * outside the pane for the claim button.
     */
    private void renderDetailPanel(HudPanelRenderer p, QuestBookState s,
                                   int x, int y, int w, int h) {
        QuestBookState.DetailEntry detail = findDetail(s);
        if (detail == null) {
            p.drawTitledLine(x + w / 2, y + h / 2, Localization.translate("Sayfa seçilmedi"), Localization.translate("Soldan bir sayfa seç"));
            return;
        }

        int actionH = 20, contentH = h - actionH - 6;

        // Both passes must use the same width, w - 8, or the measured height will not match what
        // is drawn.
        int headH = renderDetailContent(p, detail, x, 0, w - 8, false);
        int off = p.beginPane(PAGE, x, y, w - 8, contentH, headH);
        renderDetailContent(p, detail, x, y - off, w - 8, true);
        p.endPane();

        QuestBookState.ActionButton claim = detail.claim();
        // The claim button is right-aligned at the page bottom and is at least 100 px wide. Only
        // kind 1 is clickable, and it sends op with the detail id.
        if (claim != null) {
            boolean primary = claim.kind() == 1;
            int cw = Math.max(100, p.textWidth(claim.label(), primary) + 24);
            int cx = x + w - cw, cy = y + h - actionH + 2;
            p.drawButton("claim", cx, cy, cw, 18, claim.label(), primary ? 1 : 3, primary,
                    primary ? sendAction(claim.op(), detail.id(), 0) : null);
            p.addTooltip(cx, cy, cw, 18, claim.tip()
                    + (primary ? "\n" + Localization.translate("Kısayol: {0}", "Enter") : ""));
        }
    }

    /**
     * Returns the content height. With draw false, the method only advances ty, so every ty step
     * must stay outside the if (draw) blocks for measuring to match drawing.
     */
    private int renderDetailContent(HudPanelRenderer p, QuestBookState.DetailEntry detail,
                                    int x, int ty, int w, boolean draw) {
        int startY = ty;
        for (String line : p.wrapText(detail.title(), w, true)) {
            if (draw) p.drawShadowedText(x, ty, line, 0xFFF0C766, true);
            ty += LINE_H + 1;
        }
        ty += 3;
        // A non-blank storyTip is preferred; otherwise the story lines are joined with spaces and
        // rewrapped.
        String desc = detail.storyTip() == null || detail.storyTip().isBlank()
                ? String.join(" ", detail.story()) : detail.storyTip();
        for (String line : p.wrapText(desc, w, false)) {
            if (draw) p.drawText(x, ty, line, HudPanelRenderer.opaque(BODY_C), false);
            ty += LINE_H;
        }
        ty += 4;
        if (draw) {
            p.fillRect(x, ty, 40, 1, 0xFFF0C766);
            p.fillRect(x + 40, ty, w - 40, 1, 0xFF3A2E24);
        }
        ty += 6;
        if (draw) p.drawLabelWithRule(x, ty, w, Localization.translate("HEDEFLER"));
        ty += LINE_H + 3;
        for (QuestBookState.ObjectiveEntry objective : detail.objectives()) {
            ty += renderObjective(p, detail, objective, x, ty, w, draw) + 4;
        }
        ty += 2;
        if (draw) p.drawLabelWithRule(x, ty, w, Localization.translate("KALICI ÖDÜL"));
        ty += LINE_H + 3;
        List<QuestBookState.ItemEntry> items = detail.items();
        // Without reward items, the reward text lines are shown instead, in the reward color.
        if (items == null || items.isEmpty()) {
            List<String> rewardLines = p.wrapText(String.join(" ", detail.reward()), w, false);
            for (String line : rewardLines) {
                if (draw) p.drawText(x, ty, line, HudPanelRenderer.opaque(detail.rewardColor()), false);
                ty += LINE_H;
            }
        } else {
            for (QuestBookState.ItemEntry item : items) {
                List<String> itemLines = p.wrapText(item.label(), w - 24, false);
                // Each item row is at least 18 px high to fit the icon frame, and its label lines
                // are centred in that row.
                int h = Math.max(18, itemLines.size() * LINE_H + 4);
                if (draw) {
                    p.drawSquareFrame(x, ty, 18, 0f);
                    if ("coin".equals(item.icon())) p.drawIcon("coin", x + 4, ty + 4, 9, 9, -1);
                    else p.drawItemSimple(x + 1, ty + 1, item.icon() != null ? item.icon() : "minecraft:chest");
                    int ly = ty + (h - itemLines.size() * LINE_H) / 2 + 1;
                    for (String line : itemLines) {
                        p.drawText(x + 24, ly, line, HudPanelRenderer.opaque(detail.rewardColor()), false);
                        ly += LINE_H;
                    }
                }
                ty += h + ROW_GAP;
            }
        }
        // The extra 4 px pads the scroll content below the last reward row.
        return ty - startY + 4;
    }

    /**
     * Returns the row height: at least 22, otherwise lines × 10 + 12, so two label lines give 32.
     * A deliver button narrows the text by its width plus 6. The measuring pass returns before any
     * drawing.
     */
    private int renderObjective(HudPanelRenderer p, QuestBookState.DetailEntry detail,
                                QuestBookState.ObjectiveEntry objective, int x, int y, int w, boolean draw) {
        int contentRight = x + w;
        int actionW = 0;
        if (objective.deliver() != null) {
            actionW = Math.max(60, p.textWidth(objective.deliver().label(), true) + 20);
            contentRight -= actionW + 6;
        }

        int textX = x + 24, textW = contentRight - textX;
        List<String> lines = p.wrapText(objective.label(), textW, false);
        int rowH = Math.max(22, lines.size() * LINE_H + 12);
        if (!draw) return rowH;

        p.drawSquareFrame(x, y, 20, objective.done() ? 1f : 0f);
        p.drawItemSimple(x + 2, y + 2, objective.icon() != null ? objective.icon() : "minecraft:paper");
        if (objective.done()) {
            p.fillRect(x + 12, y + 12, 9, 9, 0xFF000000 | objective.color());
            p.drawText(x + 13, y + 12, "✔", 0xFF120E0B, false);
        }
        int ty = y;
        for (String line : lines) {
            p.drawText(textX, ty, line, objective.done() ? 0xFFA8957A : 0xFFEADBC0, false);
            ty += LINE_H;
        }
        String value = objective.value();
        int valueW = p.textWidth(value, false);
        // The key includes the detail id and objective index, so each bar keeps its own animation
        // state. The bar ends short of the right-aligned value text.
        p.drawProgressBar("obj:" + detail.id() + ":" + objective.index(),
                textX, y + rowH - 6, textW - valueW - 6, 3, objective.fraction(),
                objective.color());
        p.drawTextRight(textX + textW, y + rowH - 9, value, 0xFFA8957A, false);
        p.addTooltip(x, y, contentRight - x, rowH, objective.tip());

        if (objective.deliver() != null) {
            int ax = x + w - actionW, ay = y + (rowH - 16) / 2;
            // Style is 1 for kind 1 and 0 otherwise. The button is clickable in every case and
            // sends the detail id with this objective's index.
            p.drawButton("deliver:" + objective.index(), ax, ay, actionW, 16,
                    objective.deliver().label(), objective.deliver().kind() == 1 ? 1 : 0, true,
                    sendAction(objective.deliver().op(), detail.id(), objective.index()));
            p.addTooltip(ax, ay, actionW, 16, objective.deliver().tip());
        }
        return rowH;
    }

    /**
     * Returns true when the key is consumed, including keys that end up doing nothing.
     */
    @Override
    protected boolean handleKeyShortcut(int key, int mods) {
        QuestBookState s = view;
        if (s == null) return false;

        // Keys 1 to 9 pick a volume by position. A key past the end of the list or on the already
        // selected volume sends nothing.
        if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_1 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_9) {
            int index = key - org.lwjgl.glfw.GLFW.GLFW_KEY_1;
            if (index < s.volumes().size() && !s.volumes().get(index).selected()) {
                playClickSound();
                sendAction("volume", s.volumes().get(index).id(), 0).run();
            }
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP || key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) {
            if (s.pages().isEmpty()) return false;
            // If the local page is no longer listed, cur stays -1, and both Up and Down clamp to
            // index 0 and select the first page. With duplicate ids, the last match wins.
            int cur = -1;
            for (int i = 0; i < s.pages().size(); i++) {
                if (s.pages().get(i).id().equals(selectedPageId)) {
                    cur = i;
                }
            }
            // Clamping at either end makes next equal cur, so nothing is sent at the first or last
            // page.
            int next = Math.max(0, Math.min(s.pages().size() - 1, cur + (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            if (next != cur) {
                playClickSound();
                selectPage(s.pages().get(next).id());
                // rowSpans comes from the last drawn frame, so the index is checked against its
                // size before scrolling the list to the new row.
                if (next < rowSpans.size()) {
                    kit.ensureVisible(PAGES, rowSpans.get(next)[0], rowSpans.get(next)[1]);
                }
            }
            return true;
        }
        // Enter triggers the page claim when it is primary, otherwise the volume reward when that
        // is primary; the key is consumed either way.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            QuestBookState.DetailEntry detail = findDetail(s);
            QuestBookState.ActionButton primary = detail == null ? null : detail.claim();
            if (primary == null || primary.kind() != 1) {
                primary = s.volumeReward() == null || s.volumeReward().kind() != 1 ? null : s.volumeReward();
                if (primary != null) {
                    playClickSound();
                    sendAction(primary.op(), selectedVolumeId(s), 0).run();
                    return true;
                }
            } else {
                playClickSound();
                sendAction(primary.op(), detail.id(), 0).run();
                return true;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // A raw JSON payload carrying only op, without the arg and i fields that sendAction adds.
        ClientPlayNetworking.send(new AdventureViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
