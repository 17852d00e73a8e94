/*
 * Renders a quest log panel from the latest QuestViewData snapshot handed in through setView, and
 * sends the user's actions to the server as small JSON payloads. The actions are tab switches,
 * card picks, the detail action and closing. Each frame, renderContent reconciles the client-side
 * card selection when a new snapshot arrives, then draws the slot count, the tab column, and
 * either the clan view or the card list with its detail column. Card heights and detail height are
 * measured before painting so the scroll panes know their content size. cardRows keeps each card's
 * scroll offsets so keyboard navigation can bring the chosen card into view.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

/**
 * Quest log panel: a category column on the left, and in the main area either
 * a quest list with a detail column or, for the clan category, the clan quest.
 */
@Environment(EnvType.CLIENT)
public class QuestScreen extends PanelScreen {

    /**
     * Volatile so a snapshot stored by setView is seen by the render and key code; both copy it
     * once into a local so one frame or key press works on a single snapshot.
     */
    private static volatile QuestViewData view;

    /**
     * Pane ids, used as keys for beginPane, scrollPane and ensureVisible; DETAIL is also reported
     * as the main pane.
     */
    static final String LIST = "quest_list", DETAIL = "quest_detail";
    static final int ENTRY_H = 28, ENTRY_GAP = 4, CARD_GAP = 4, LINE = 10;
    static final int AQUA_C = 0x55E5FF, COIN_C = 0xFFCC00, ITEM_C = 0x9BCB6B;
    /**
     * Finds the first "a / b" pair with optional spaces, e.g. "3/5" or "3 / 5", giving groups 3
     * and 5.
     */
    static final Pattern COUNT = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)");
    /**
     * Last snapshot whose selection was reconciled; renderContent compares it by reference, so
     * only a new snapshot object triggers updateSelection.
     */
    private QuestViewData shown;
    /**
     * Id of the card whose detail is shown; it can be null only when the snapshot has no cards.
     */
    private String sel;
    /**
     * One [start, end) pair per card in list-pane content coordinates, rebuilt by every
     * renderCards call and index-aligned with the cards of that frame.
     */
    private final List<int[]> cardRows = new ArrayList<>();
    static final String MARK = "mark";

    public QuestScreen() { super(Localization.translate("Görev Günlüğü")); }

    /** Strips a prefix, given either raw or translated. */
    static String stripPrefix(String s, String prefix) {
        // Tries the raw prefix first, then its translation, and otherwise returns the string
        // unchanged, e.g. "Hedef: X" becomes "X".
        if (s.startsWith(prefix)) return s.substring(prefix.length());
        String tr = Localization.translate(prefix);
        return s.startsWith(tr) ? s.substring(tr.length()) : s;
    }

    /**
     * Only stores the snapshot; selection and scroll are reconciled on the next frame.
     */
    public static void setView(QuestViewData v) { view = v; }

    @Override protected int getPanelWidth() { return 600; }
    @Override protected int getPanelHeight() { return 340; }
    @Override protected int getInnerWidth() { return 440; }
    @Override protected int getInnerHeight() { return 240; }
    @Override protected String getMainPane() { return DETAIL; }

    /**
     * Defers the network send until the Runnable runs, so it can be used as a click or key
     * handler; a null arg becomes "" so the JSON always carries both keys, e.g.
     * {"op":"tab","arg":"daily"}.
     */
    private Runnable send(String op, String arg) {
        return () -> {
            JsonObject j = new JsonObject();
            j.addProperty("op", op);
            j.addProperty("arg", arg == null ? "" : arg);
            ClientPlayNetworking.send(new QuestViewActionPayload(j.toString()));
        };
    }

    /**
     * Returns "" instead of null when no tab is marked, so updateSelection can call equals on the
     * result.
     */
    static String selectedTabId(QuestViewData v) {
        for (QuestViewData.Tab t : v.tabs()) if (t.selected()) return t.id();
        return "";
    }

    /**
     * Prefers the server-marked card, falls back to the first card, and yields null only for an
     * empty list.
     */
    static String selectedCardId(QuestViewData v) {
        for (QuestViewData.Card c : v.cards()) if (c.selected()) return c.id();
        return v.cards().isEmpty() ? null : v.cards().getFirst().id();
    }

    /**
     * Keeps the local selection when the tab is unchanged and the selected card still exists.
     * Otherwise it takes the server's pick and scrolls both panes to the top. Switching tabs
     * always resets, even if the old card id appears in the new list.
     */
    private void updateSelection(HudPanelRenderer r, QuestViewData v) {
        boolean tabChanged = shown == null || !selectedTabId(shown).equals(selectedTabId(v));
        boolean selKept = sel != null && v.cards().stream().anyMatch(c -> c.id().equals(sel));
        if (tabChanged || !selKept) {
            sel = selectedCardId(v);
            r.scrollPane(LIST, 0, true);
            r.scrollPane(DETAIL, 0, true);
        }
        shown = v;
    }

    private QuestViewData.Detail findDetail(QuestViewData v) {
        // Per-card details are used only when they line up one-to-one with the cards; if sel
        // matches no card, or the sizes differ, the single server-chosen detail is used.
        if (v.details() != null && v.details().size() == v.cards().size())
            for (int i = 0; i < v.cards().size(); i++)
                if (v.cards().get(i).id().equals(sel)) return v.details().get(i);
        return v.detail();
    }

    private void select(String id) {
        // Ignores null and the already-selected id, so repeated clicks or keys send nothing.
        if (id == null || id.equals(sel)) return;
        sel = id;
        // kit may still be null before the first render; the selection and the server message
        // still go through.
        if (kit != null) {
            kit.scrollPane(DETAIL, 0, true);
            // Setting "turn" to 1 starts the fade and slide in renderDetail, which animates it
            // back toward 0.
            kit.snapAnim("turn", 1.0f);
        }
        send("select", id).run();
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        QuestViewData v = view;
        r.drawCloseButton(this::onClose);
        // Before the first snapshot, only a header and a centered loading line are drawn.
        if (v == null) { r.drawHeader(Localization.translate("GÖREV GÜNLÜĞÜ"), null); r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Yükleniyor"), null); return; }
        if (v != shown) updateSelection(r, v);
        r.drawHeader(v.title(), null);
        renderCount(r, v);

        int top = 36, bot = r.getHeight() - 14;
        // The tab column is one fifth of the width, clamped to 100..124 px; e.g. width 600 gives
        // 120, and width 700 gives 140, clamped to 124.
        int navW = Math.max(100, Math.min(124, r.getWidth() / 5));
        renderTabs(r, v, 14, top, navW, bot);

        int mainL = 14 + navW + 10, right = r.getWidth() - 14;
        // The clan view replaces both the card list and the detail column.
        if (v.clan() != null) { renderClan(r, v.clan(), mainL, top, right, bot); return; }
        // The card column takes 40% of the main area, clamped to 132..200 px; e.g. a 300 px area
        // gives 120, raised to 132.
        int gridW = Math.max(132, Math.min(200, (int) ((right - mainL) * 0.4)));
        renderCards(r, v, mainL, top, gridW, bot);
        renderDetail(r, v, mainL + gridW + 14, top, right, bot);
    }

    private void renderCount(HudPanelRenderer r, QuestViewData v) {
        String t = v.count();
        int w = r.textWidth(t, true) + 10;
        // The tag's right edge sits 38 px in from the panel's right side, leaving room for the
        // close button drawn at the top right.
        int x = r.getWidth() - 14 - 16 - 8 - w, y = 8;
        Matcher m = COUNT.matcher(t);
        // Full when the first number reaches the second: "5/5" is full, "4/5" is not, and text
        // without a pair is never full.
        boolean full = m.find() && Integer.parseInt(m.group(1)) >= Integer.parseInt(m.group(2));
        r.drawTag(x, y, t, full ? 0xE0715A : 0xF0C766, true);
        r.addTooltip(x, y, w, 13, Localization.translate("Aynı anda alınabilecek görev sayısı") + (full ? "\n" + Localization.translate("Bütün yuvalar dolu: yeni görev için birini bitir ya da bırak") : ""));
    }

    /** Item icon for a tab id. */
    static String tabIcon(String id) {
        return switch (id) {
            case "active" -> "minecraft:compass";
            case "daily" -> "minecraft:clock";
            case "weekly" -> "minecraft:map";
            case "clan" -> "minecraft:white_banner";
            default -> "minecraft:writable_book";
        };
    }

    private void renderTabs(HudPanelRenderer r, QuestViewData v, int x, int y, int w, int bot) {
        r.drawLabelWithRule(x + 2, y, w - 2, Localization.translate("KATEGORİLER"));
        int ty = y + 12;
        for (int i = 0; i < v.tabs().size(); i++) {
            QuestViewData.Tab t = v.tabs().get(i);
            // Hover is tracked only for unselected tabs, since the selected tab has no hit zone.
            boolean hov = !t.selected() && r.isHovered(x, ty, w, ENTRY_H);
            float k = r.animate("tab:" + t.id(), hov ? 1 : 0, 14);
            float sk = r.animate("tabsel:" + t.id(), t.selected() ? 1 : 0, 10);
            r.drawAccentPanel(x, ty, w, ENTRY_H, t.selected() ? 0xF0C766 : 0x6E5A40, k, t.selected());
            // The selection fill grows in width and alpha with sk, reaching full width at alpha
            // 0x18.
            if (sk > 0.01f) r.fillRect(x + 1, ty + 1, Math.round((w - 2) * sk), ENTRY_H - 2, (int) (0x18 * sk) << 24 | 0xF0C766);
            r.drawItemSimple(x + 6, ty + 6, tabIcon(t.id()));
            int tx = x + 26, space = w - 26 - 5;
            // The selected label is bold only when the bold width still fits the space beside the
            // icon.
            boolean bold = t.selected() && r.textWidth(t.label(), true) <= space;
            r.drawText(tx, ty + 5, t.label(), t.selected() ? 0xFFF0D493 : HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, k), bold);
            // Count subtext, dimmed when the category is empty.
            String sub = t.id().equals("clan") ? Localization.translate("Klan görevi") : t.count() == 0 ? Localization.translate("Görev yok") : Localization.translate("{0} görev", t.count());
            // Subtext is dimmed for an empty category, except clan, which shows a fixed label.
            int subColor = t.count() > 0 || t.id().equals("clan") ? 0xFFA8957A : 0xFF6E604C;
            r.drawText(tx, ty + 16, sub, subColor, false);
            // The selected tab gets no hit zone, so clicking it sends nothing.
            if (!t.selected()) r.addHitZone(x, ty, w, ENTRY_H, send("tab", t.id()));
            // The shortcut hint is shown only for the first nine tabs, matching keys 1–9.
            r.addTooltip(x, ty, w, ENTRY_H, Localization.translate("{0} görevleri", t.label()) + (i < 9 ? "\n" + Localization.translate("Kısayol: {0} · Tab: sıradaki", i + 1) : ""));
            ty += ENTRY_H + ENTRY_GAP;
        }
        Matcher m = COUNT.matcher(v.count());
        int slotY = bot - 32;
        // The slot box appears only when the count parses and the box fits below the last tab with
        // 4 px to spare.
        if (m.find() && slotY > ty + 4) {
            // The limit is at least 1 so the ratio below never divides by zero; e.g. "2/0" gives
            // lim 1 and ratio 2.0.
            int act = Integer.parseInt(m.group(1)), lim = Math.max(1, Integer.parseInt(m.group(2)));
            r.drawPanel(x, slotY, w, 32, true);
            r.drawText(x + 7, slotY + 6, Localization.translate("Görev yuvası"), 0xFFA8957A, false);
            r.drawTextRight(x + w - 7, slotY + 6, act + "/" + lim, act >= lim ? 0xFFE0715A : 0xFFF0C766, true);
            r.drawProgressBar("slots", x + 7, slotY + 20, w - 14, 4, (double) act / lim, act >= lim ? 0xE0715A : 0xF0C766);
            r.addTooltip(x, slotY, w, 32, Localization.translate("Aynı anda en fazla {0} görev alınabilir; şu an {1} aktif.", lim, act));
        }
    }

    private int cardHeight(HudPanelRenderer r, QuestViewData.Card c, int w) {
        // Must mirror renderCard's layout: 5 top padding, 10 per title line, 2, a 13-px status
        // tag, 12 for a bar, and 5 bottom padding. A two-line title with a bar gives
        // 5+20+2+13+12+5 = 57.
        return 5 + r.wrapText(c.title(), w - 38, false).size() * 10 + 2 + 13 + (c.bar() ? 12 : 0) + 5;
    }

    private void renderCards(HudPanelRenderer r, QuestViewData v, int x, int y, int w, int bot) {
        r.drawLabelWithRule(x, y, w, Localization.translate("GÖREVLER"));
        int lTop = y + 13, lh = bot - lTop;
        List<Integer> hs = new ArrayList<>();
        int total = 0;
        // Heights are measured first so the total content height is known before the pane opens.
        for (QuestViewData.Card c : v.cards()) { int h = cardHeight(r, c, w); hs.add(h); total += h + CARD_GAP; }
        // Panel + clip scope to the list alone (scrollable board).
        r.drawPanel(x - 3, lTop - 3, w + 6, lh + 6, false);
        // The trailing gap after the last card is dropped from the content height; the call
        // returns the current scroll offset.
        int off = r.beginPane(LIST, x, lTop, w, lh, Math.max(0, total - CARD_GAP));
        cardRows.clear();
        // yy is the screen position after scrolling; vp is the position in content space, stored
        // in cardRows for ensureVisible.
        int yy = lTop - off, vp = 0;
        for (int i = 0; i < v.cards().size(); i++) {
            QuestViewData.Card c = v.cards().get(i);
            int h = hs.get(i);
            cardRows.add(new int[]{vp, vp + h});
            // Only cards that overlap the visible band are painted, but every card still gets its
            // cardRows entry.
            if (yy + h >= lTop && yy <= lTop + lh) renderCard(r, c, x, yy, w, h);
            yy += h + CARD_GAP; vp += h + CARD_GAP;
        }
        r.endPane();
        if (v.cards().isEmpty()) {
            List<String> lines = r.wrapText(v.empty() != null ? v.empty() : Localization.translate("Bu sekmede görev yok."), w - 16, false);
            // Centers the empty-state text block vertically in the list area.
            int yyI = lTop + lh / 2 - lines.size() * LINE / 2;
            for (String l : lines) { r.drawTextCenter(x + w / 2, yyI, l, 0xFFA8957A, false); yyI += LINE; }
        }
    }

    private void renderCard(HudPanelRenderer r, QuestViewData.Card c, int x, int y, int w, int h) {
        boolean selected = c.id().equals(sel);
        boolean hov = !selected && r.isHovered(x, y, w, h);
        float k = r.animate("card:" + c.id(), hov ? 1 : 0, 14);
        r.drawAccentPanel(x, y, w, h, c.badgeColor(), k, selected);
        int icY = y + 5;
        r.drawSquareFrame(x + 7, icY, 22, selected ? 1f : k * 0.6f);
        r.drawItemSimple(x + 10, icY + 3, c.icon());
        int bw = r.textWidth(c.badge(), true) + 4;
        // The badge is right-aligned along the bottom of the 22-px icon frame, overlapping the
        // item icon.
        r.fillRect(x + 7 + 22 - bw, icY + 22 - 9, bw, 9, 0xFF000000 | c.badgeColor());
        r.drawText(x + 7 + 22 - bw + 2, icY + 22 - 8, c.badge(), 0xFF120E0B, true);
        int tx = x + 34, ty = y + 5;
        for (String l : r.wrapText(c.title(), w - 38, false)) { r.drawText(tx, ty, l, selected ? 0xFFF0D493 : HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, k), false); ty += LINE; }
        int ey = ty + 2;
        r.drawTag(tx, ey, c.status(), c.statusColor(), false);
        if (c.bar()) {
            String prog = c.progress() == null ? "" : c.progress();
            int pw = prog.isEmpty() ? 0 : r.textWidth(prog, false) + 5;
            // The bar runs from the title column to 6 px short of the right edge, minus the
            // progress label's width plus a 5-px gap.
            int barW = x + w - 6 - pw - tx;
            r.drawProgressBar("card:" + c.id(), tx, ey + 18, barW, 3, c.fraction(), c.barColor());
            if (!prog.isEmpty()) r.drawTextRight(x + w - 6, ey + 16, prog, 0xFFA8957A, false);
        }
        // The selected card gets no hit zone, so only other cards can be picked by clicking.
        if (!selected) r.addHitZone(x, y, w, h, () -> select(c.id()));
        r.addTooltip(x, y, w, h, c.tooltip() + "\n" + Localization.translate("↑ / ↓: önceki / sonraki görev"));
    }

    private void renderDetail(HudPanelRenderer r, QuestViewData v, int x, int top, int right, int bot) {
        int w = right - x - 8;
        QuestViewData.Detail d = findDetail(v);
        if (d == null) {
            r.drawPanel(x - 3, top - 3, w + 6, bot - top + 6, false);
            r.drawTitledLine(x + w / 2, (top + bot) / 2, Localization.translate("Görev seçilmedi"), Localization.translate("Soldan bir görev seç"));
            return;
        }
        QuestViewData.DetailAction act = d.act();
        boolean mark = act != null && "mark".equals(act.op());
        // The button is at least 96 px wide, or the label width plus 24; kind 1 labels are
        // measured bold.
        int actW = act == null ? 0 : Math.max(96, r.textWidth(act.label(), act.kind() == 1) + 24);
        // For a mark action with a notice, the button shrinks to the bold label plus 16 when the
        // notice would get less than 100 px.
        if (mark && d.notice() != null && w - actW < 100) actW = r.textWidth(act.label(), true) + 16;
        int noteW = mark ? w - actW - 8 : w - 4;
        // A notice is shown only with no action or with a mark action. With mark it sits left of
        // the button; otherwise it spans the full width.
        List<String> noteLines = (act == null || mark) && d.notice() != null ? r.wrapText(d.notice(), noteW, false) : List.of();
        // The bottom zone is at least 18 px, the button height, and grows to fit the notice lines.
        int noteZone = Math.max(18, noteLines.isEmpty() ? 0 : noteLines.size() * LINE + 4);

        // Panel + clip scope to the scrollable body alone.
        int bodyH = bot - top - noteZone - 6;
        r.drawPanel(x - 3, top - 3, w + 6, bodyH + 6, true);
        // The first layoutDetail pass only measures; its height sets the scroll range. The second
        // pass paints at the scrolled position.
        int off = r.beginPane(DETAIL, x, top, w, bodyH, layoutDetail(r, d, x, 0, w, false));
        float turn = r.animate("turn", 0f, 7);
        // While turn falls from 1 to 0, the content slides up from 6 px lower.
        layoutDetail(r, d, x, top - off + Math.round(turn * 6), w, true);
        // A dark overlay fades with turn; its alpha is 0x90 right after a selection change.
        if (turn > 0.01f) r.fillRect(x, top, w, bodyH, (int) (0x90 * turn) << 24 | 0x120E0B);
        r.endPane();

        // Bottom zone: action button + optional right-aligned notice.
        int zY = bot - noteZone;
        if (act != null) {
            // The button shows its armed state when the label equals ONAYLA, raw or translated.
            boolean armed = act.label().equals("ONAYLA") || act.label().equals(Localization.translate("ONAYLA"));
            int bbY = zY + (noteZone - 18) / 2;
            // Kind 1 maps to button style 1 and every other kind to style 2.
            r.drawButton("act", right - actW, bbY, actW, 18, act.label(), act.kind() == 1 ? 1 : 2, armed, actionFor(d));
            r.addTooltip(right - actW, bbY, actW, 18, act.tip() + "\n" + Localization.translate("Kısayol: {0}", "B"));
            if (armed) r.drawText(x, bbY + 5, Localization.translate("Onay için 5 sn"), 0xFFE0715A, false);
        }
        int noteY = zY + (noteZone - noteLines.size() * LINE) / 2 + 1;
        // A mark notice is right-aligned just left of the button; any other notice is
        // right-aligned to the column edge.
        int noteX = mark ? right - actW - 8 : right;
        for (String l : noteLines) { r.drawTextRight(noteX, noteY, l, HudPanelRenderer.opaque(d.noticeColor()), false); noteY += LINE; }
    }

    /** Sends the detail action; a mark action also closes the panel. */
    private Runnable actionFor(QuestViewData.Detail d) {
        // The op is sent with the detail id as its argument.
        Runnable op = send(d.act().op(), d.id());
        return "mark".equals(d.act().op()) ? () -> { op.run(); onClose(); } : op;
    }

    /** Lays out / paints the detail column. Returns the total content height
     *  (the pane's scroll geometry depends on it). */
    private int layoutDetail(HudPanelRenderer r, QuestViewData.Detail d, int x, int top, int w, boolean paint) {
        // Every yy step runs whether or not paint is set, so the measuring pass and the painting
        // pass give the same height; only drawing and tooltips depend on paint.
        int yy = top + 6; int tx = x + 6; w -= 12;
        int chipW = r.textWidth(d.type(), true) + 10, diffW = r.textWidth(d.difficulty(), false) + 10;
        if (paint) r.drawTag(tx, yy, d.type(), d.typeColor(), true);
        // The difficulty tag goes on the type tag's row if both fit with a 6-px gap; otherwise it
        // drops 16 px onto its own row.
        if (chipW + 6 + diffW <= w) { if (paint) r.drawTag(tx + w - diffW, yy, d.difficulty(), 0x9BCB6B, false); yy += 18; }
        else { yy += 16; if (paint) r.drawTag(tx, yy, d.difficulty(), 0x9BCB6B, false); yy += 18; }
        for (String l : r.wrapText(d.title(), w, true)) { if (paint) r.drawShadowedText(tx, yy, l, 0xFFFFAA00, true); yy += 11; }
        yy += 3;
        String lore = String.join(" ", d.lore());
        if (!lore.isBlank()) {
            List<String> ls = r.wrapText(lore, w - 12, false);
            int bh = ls.size() * LINE + 8;
            if (paint) {
                r.fillRect(tx, yy, w, bh, 0xFF100C09); r.fillRect(tx, yy, 2, bh, 0xFF3A2E24);
                int ly = yy + 5;
                for (String l : ls) { r.drawText(tx + 8, ly, l, 0xFFA8957A, false); ly += LINE; }
            }
            yy += bh + 8;
        }
        if (paint) r.drawLabelWithRule(tx, yy, w, Localization.translate("HEDEF"));
        yy += 12;
        // An explicit goal wins; otherwise the objective lines are joined and their prefix is
        // stripped.
        String goal = d.goal() != null ? d.goal() : stripPrefix(String.join(" ", d.objective()), "Hedef: ");
        List<String> gl = r.wrapText(goal, w - 28, false);
        // The goal row is at least 22 px so the icon frame fits even for one text line.
        int gh = Math.max(22, gl.size() * LINE + 4);
        if (paint) {
            r.drawSquareFrame(tx, yy, 22, 0f);
            r.drawItemSimple(tx + 3, yy + 3, d.icon() != null ? d.icon() : "minecraft:paper");
            int ly = yy + (gh - gl.size() * LINE) / 2 + 1;
            for (String l : gl) { r.drawText(tx + 28, ly, l, HudPanelRenderer.opaque(0x55E5FF), false); ly += LINE; }
        }
        yy += gh + 4;
        if (d.bar()) {
            if (paint) {
                r.drawText(tx, yy, Localization.translate("İlerleme"), 0xFFA8957A, false);
                r.drawTextRight(tx + w, yy, d.progress(), 0xFFEADBC0, true);
                r.drawProgressBar("detail:" + d.id(), tx, yy + 11, w, 5, d.fraction(), d.barColor());
            }
            yy += 22;
        }
        yy += 4;
        if (paint) r.drawLabelWithRule(tx, yy, w, Localization.translate("ÖDÜLLER"));
        yy += 13;
        if (paint) { r.drawSquareFrame(tx, yy, 18, 0f); r.drawIcon("coin", tx + 4, yy + 4, 9, 9, 0xFFFFFFFF); r.drawText(tx + 24, yy + 5, d.coin(), HudPanelRenderer.opaque(0xFFCC00), false);
            r.addTooltip(tx, yy, w, 18, Localization.translate("Altın ödülü: {0}", d.coin())); }
        yy += 21;
        if (paint) { r.drawSquareFrame(tx, yy, 18, 0f); r.drawItemSimple(tx + 1, yy + 1, "minecraft:experience_bottle");
            r.drawText(tx + 24, yy + 5, d.exp(), HudPanelRenderer.opaque(0x55E5FF), false);
            r.addTooltip(tx, yy, w, 18, Localization.translate("Karakter EXP ödülü: {0}", d.exp())); }
        yy += 21;
        List<QuestViewData.Reward> rewards = d.rewards();
        // Without a reward list, fall back to the joined item line.
        if ((rewards == null || rewards.isEmpty()) && d.item() != null)
            rewards = List.of(new QuestViewData.Reward(null, stripPrefix(String.join(" ", d.item()), "Eşya: ")));
        if (rewards != null) for (QuestViewData.Reward it : rewards) {
            List<String> il = r.wrapText(it.label(), w - 24, false);
            int ih = Math.max(18, il.size() * LINE + 4);
            if (paint) {
                r.drawSquareFrame(tx, yy, 18, 0f);
                r.drawItemSimple(tx + 1, yy + 1, it.icon() != null ? it.icon() : "minecraft:chest");
                int ly = yy + (ih - il.size() * LINE) / 2 + 1;
                for (String l : il) { r.drawText(tx + 24, ly, l, HudPanelRenderer.opaque(0x9BCB6B), false); ly += LINE; }
                r.addTooltip(tx, yy, w, ih, Localization.translate("Eşya ödülü: {0}", it.label()));
            }
            yy += ih + 3;
        }
        // The height is relative to top, plus 4 px bottom padding, so the measuring pass can start
        // from any top.
        return yy - top + 4;
    }

    private void renderClan(HudPanelRenderer r, QuestViewData.Clan c, int x, int top, int right, int bot) {
        int w = right - x;
        r.drawPanel(x - 3, top - 3, w + 6, bot - top + 6, true);
        if (c.message() != null) {
            // Server message (and optional sub line) instead of the clan quest.
            List<String> lines = new java.util.ArrayList<>(r.wrapText(c.message(), w - 40, false));
            // Counts the message lines so they can be colored apart from the sub lines; this local
            // hides the field of the same name.
            int shown = lines.size();
            if (c.sub() != null) lines.addAll(r.wrapText(c.sub(), w - 40, false));
            // Centers the text block, shifted 8 px down so the banner drawn 26 px above it stays
            // clear.
            int yy = (top + bot) / 2 - lines.size() * (LINE + 1) / 2 + 8;
            r.drawItemSimple(x + w / 2 - 8, yy - 26, "minecraft:white_banner");
            for (int i = 0; i < lines.size(); i++) {
                // A bare notice has no sub; a message+sub prompt shows the lead bright.
                int color = i < shown ? (c.sub() == null ? 0xFFA8957A : HudPanelRenderer.opaque(0xFFCC00)) : 0xFFA8957A;
                r.drawTextCenter(x + w / 2, yy, lines.get(i), color, false);
                yy += LINE + 1; // clan prompt keeps a slightly looser rhythm
            }
            return;
        }
        int tx = x + 10, w2 = w - 20;
        int yy = top + 8;
        r.drawSquareFrame(tx, yy, 26, 0f);
        r.drawItemSimple(tx + 5, yy + 5, "minecraft:white_banner");
        int bx = tx + 34, bw = w2 - 34;
        int timeW = r.textWidth(c.time(), false) + 10;
        // If the title and time tag fit on one row, the time goes at the right edge. Otherwise the
        // title wraps to the full width and the time tag goes under it.
        boolean fits = r.textWidth(c.title(), true) + 8 + timeW <= bw;
        List<String> title = r.wrapText(c.title(), fits ? bw - timeW - 8 : bw, true);
        int ty = yy + 2;
        for (String l : title) { r.drawShadowedText(bx, ty, l, 0xFFF0C766, true); ty += LINE + 1; }
        if (fits) r.drawTag(tx + w2 - timeW, yy + 1, c.time(), 0xFFE066, false);
        else { r.drawTag(bx, ty, c.time(), 0xFFE066, false); ty += 15; }
        // Keeps the progress section at least 32 px below the top so it clears the 26-px banner
        // frame.
        yy = Math.max(yy + 32, ty + 4);
        r.drawLabelWithRule(tx, yy, w2, Localization.translate("İLERLEME"));
        yy += 13;
        r.drawText(tx, yy, c.progress(), HudPanelRenderer.opaque(0x55E5FF), true);
        // The percentage is rounded, e.g. fraction 0.456 shows as %46.
        r.drawTextRight(tx + w2, yy, "%" + Math.round(c.fraction() * 100.0), c.ready() ? 0xFFF0C766 : 0xFFEADBC0, true);
        yy += 12;
        r.drawProgressBar("clan", tx, yy, w2, 8, c.fraction(), c.ready() ? 0xF0C766 : 0x00CC88);
        yy += 16;
        yy += 4;
        r.drawLabelWithRule(tx, yy, w2, Localization.translate("KLAN GÖREVİ ÖDÜLLERİ"));
        yy += 13;
        r.drawSquareFrame(tx, yy, 18, 0f); r.drawIcon("coin", tx + 4, yy + 4, 9, 9, 0xFFFFFFFF); r.drawText(tx + 24, yy + 5, c.coin(), HudPanelRenderer.opaque(0xFFCC00), false);
        yy += 21;
        r.drawSquareFrame(tx, yy, 18, 0f); r.drawItemSimple(tx + 1, yy + 1, "minecraft:experience_bottle"); r.drawText(tx + 24, yy + 5, c.exp(), HudPanelRenderer.opaque(0x55E5FF), false);
    }

    /**
     * 1–9 pick a tab, Tab / Shift+Tab cycle the tabs, Up / Down walk the card
     * list, and B triggers the detail action (not in the clan category).
     */
    @Override
    protected boolean handleKeyShortcut(int key, int modifiers) {
        QuestViewData v = view;
        // No snapshot means no shortcuts, so the key is left for other handlers.
        if (v == null) return false;

        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            int index = key - GLFW.GLFW_KEY_1;
            // An out-of-range or already-selected tab still consumes the key without sending.
            if (index < v.tabs().size() && !v.tabs().get(index).selected()) {
                playClickSound();
                send("tab", v.tabs().get(index).id()).run();
            }
            return true;
        }

        if (key == GLFW.GLFW_KEY_TAB && !v.tabs().isEmpty()) {
            // Falls back to tab 0 when none is marked.
            int selected = 0;
            for (int i = 0; i < v.tabs().size(); i++)
                if (v.tabs().get(i).selected()) selected = i;
            int delta = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            // floorMod wraps both ways; with 4 tabs, Shift+Tab from tab 0 goes to tab 3.
            int idx = Math.floorMod(selected + delta, v.tabs().size());
            playClickSound();
            send("tab", v.tabs().get(idx).id()).run();
            return true;
        }

        // Walk the card list.
        if ((key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) && !v.cards().isEmpty()) {
            // cur stays -1 if sel is not in the list; both Down and Up then clamp to 0, which
            // differs from -1, so the first card is picked.
            int cur = -1;
            for (int i = 0; i < v.cards().size(); i++)
                if (v.cards().get(i).id().equals(sel)) cur = i;
            int next = Math.max(0, Math.min(v.cards().size() - 1, cur + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            if (next != cur) {
                playClickSound();
                select(v.cards().get(next).id());
                // Follow the selection with the card-list pane.
                if (next < cardRows.size())
                    kit.ensureVisible(LIST, cardRows.get(next)[0], cardRows.get(next)[1]);
            }
            return true;
        }

        if (key == GLFW.GLFW_KEY_B) {
            // B does nothing in the clan category or without a detail action, but the key is still
            // consumed.
            QuestViewData.Detail d = v.clan() == null ? findDetail(v) : null;
            if (d != null && d.act() != null) { playClickSound(); actionFor(d).run(); }
            return true;
        }

        return false;
    }

    @Override
    public void onClose() {
        // Tell the server the quest view was closed.
        ClientPlayNetworking.send(new QuestViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
