/*
 * Draws the goals screen from a view model handed in through setView and sends the player's
 * actions back as small JSON messages. Each frame renderContent reads the latest model; when it is
 * a new object, accept compares it with the previous one to start claim flashes and to reset
 * scrolling and the filter after a tab change. The sidebar lists the tabs plus an overall total,
 * and the main area shows filter chips, a claim-all button and a scrolling list of cards whose
 * heights are measured before any is drawn. Tab switches, claims and closing go out through
 * GoalViewActionPayload, while the filter changes only locally.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

/**
 * Hedefler screen: a left sidebar of category tabs (with per-tab ready badges
 * and progress) and the selected tab's goals on the right, each with name,
 * reward, progress bar and a status button. "Hepsini al" claims everything ready.
 */
@Environment(EnvType.CLIENT)
public class GoalScreen extends PanelScreen {
    /**
     * Pane id used for beginPane, scrollPane and getMainPane, so all three refer to the same
     * scroll area.
     */
    static final String LIST = "goals";
    static final int SIDE_W = 128, ENTRY_H = 30, ENTRY_GAP = 4, CARD_GAP = 5, BUTTON_W = 78;
    /**
     * Indexes line up with the values of state(); index 0 shows every row.
     */
    static final String[] FILTERS = {"Tümü", "Hazır", "Sürüyor", "Alındı"};

    /**
     * Replaced through setView(). Volatile makes a write from another thread visible to draw. Each
     * method copies it to a local, so one pass uses a single model.
     */
    private static volatile GoalViewState view;
    /**
     * Last model passed to accept; renderContent compares by identity, so accept runs once per new
     * model object.
     */
    private GoalViewState shown;
    /**
     * Index into FILTERS; it changes only on this client and is reset to 0 when the selected tab
     * changes.
     */
    private int filter;
    /**
     * Row id mapped to whether that row was ready in the last accepted model, so a later model can
     * spot a ready row that has turned claimed. Entries are only added or overwritten here.
     */
    private final Map<String, Boolean> claimable = new HashMap<>();

    public GoalScreen() {
        super("Hedefler");
    }

    public static void setView(GoalViewState update) {
        view = update;
    }

    @Override
    protected String getMainPane() {
        return LIST;
    }

    /**
     * Builds the action lazily, so it can be handed to hit zones and buttons and sent only when
     * triggered. A null arg is sent as "", e.g. op("tab", null) sends op "tab" with arg "".
     */
    private Runnable op(String code, String arg) {
        return () -> {
            JsonObject o = new JsonObject();
            o.addProperty("op", code);
            o.addProperty("arg", arg == null ? "" : arg);
            ClientPlayNetworking.send(new GoalViewActionPayload(o.toString()));
        };
    }

    /**
     * kind 1 counts as ready whatever the claimed flag says; state() and entry() test ready first,
     * so it takes precedence.
     */
    static boolean ready(GoalViewState.Row row) { return row.kind() == 1; }

    /** 1 = ready, 2 = pending, 3 = claimed (matches the filter tabs). */
    static int state(GoalViewState.Row row) {
        return ready(row) ? 1 : row.claimed() ? 3 : 2;
    }

    /**
     * Keeps the model's row order and returns a new list each call.
     */
    private java.util.List<GoalViewState.Row> filtered(GoalViewState v) {
        java.util.List<GoalViewState.Row> out = new java.util.ArrayList<>();
        for (GoalViewState.Row r : v.rows()) {
            if (filter == 0 || state(r) == filter) out.add(r);
        }
        return out;
    }

    /**
     * Must run before shown is replaced, since the previous tab is read from shown. snapAnim sets
     * the row's flash value to 1, and entry() animates it back toward 0. No reset happens for the
     * first model, when shown is null.
     */
    private void accept(HudPanelRenderer kit, GoalViewState next) {
        String prevSlot = shown == null ? null : selectedTab(shown);
        for (GoalViewState.Row row : next.rows()) {
            if (Boolean.TRUE.equals(claimable.get(row.id())) && row.claimed()) kit.snapAnim("flash:" + row.id(), 1f);
            claimable.put(row.id(), ready(row));
        }
        if (prevSlot != null && !prevSlot.equals(selectedTab(next))) {
            kit.scrollPane(LIST, 0, true);
            filter = 0;
        }
        shown = next;
    }

    /**
     * Returns the first selected tab's id, or "" when none is selected.
     */
    static String selectedTab(GoalViewState v) {
        for (GoalViewState.Tab t : v.tabs()) if (t.selected()) return t.id();
        return "";
    }

    @Override
    protected void renderContent(HudPanelRenderer kit) {
        // A single read of the volatile field, so the whole frame draws one model even if setView
        // runs meanwhile.
        GoalViewState v = view;
        kit.drawCloseButton(this::onClose);
        if (v == null) {
            kit.drawHeader("HEDEFLER", null);
            kit.drawTextCenter(kit.getWidth() / 2, kit.getHeight() / 2 - 4, "Yükleniyor", 0xffA8957A, false);
            return;
        }
        if (v != shown) accept(kit, v);

        kit.drawHeader(v.title(), v.titleTip());
        readyChip(kit, v);

        int top = 36, bottom = kit.getHeight() - 14, sideLeft = 14;
        sidebar(kit, v, sideLeft, top, bottom);
        main(kit, v, sideLeft + SIDE_W + 10, top, kit.getWidth() - 14 - 8, bottom);
    }

    private void readyChip(HudPanelRenderer kit, GoalViewState v) {
        // Keeps only the digits of the ready text, so "(4)" gives 4 and text without digits gives
        // 0.
        int count = Integer.parseInt(v.ready().replaceAll("\\D", "").isEmpty() ? "0" : v.ready().replaceAll("\\D", ""));
        String text = count > 0 ? count + " ödül hazır" : "Hazır ödül yok";
        int w = kit.textWidth(text, count > 0) + 10;
        // Right-aligned, leaving room at the right for the close button.
        int x = kit.getWidth() - 14 - 16 - 8 - w, y = 8;
        if (count > 0) {
            float pulse = kit.pulse(1.4f);
            // Border alpha is 32 + 80 * pulse, e.g. 32 at pulse 0 and 112 at pulse 1.
            kit.drawBorder(x - 1, y - 1, w + 2, 15, ((int) (32 + 80 * pulse) << 24) | 0x9bcb6b);
        }
        kit.drawTag(x, y, text, v.readyColor(), count > 0);
        kit.addTooltip(x, y, w, 13, v.readyTip());
    }

    // --- category sidebar -----------------------------------------------------

    private void sidebar(HudPanelRenderer kit, GoalViewState v, int x, int top, int bottom) {
        kit.drawText(x + 2, top, "KATEGORİLER", 0xff6E604C, false);
        // done and total add up every tab's figures for the overall panel at the bottom.
        int y = top + 12, done = 0, total = 0;
        for (int i = 0; i < v.tabs().size(); i++) {
            GoalViewState.Tab tab = v.tabs().get(i);
            done += tab.done();
            total += tab.total();
            boolean hover = !tab.selected() && kit.isHovered(x, y, SIDE_W, ENTRY_H);
            float hoverAmount = kit.animate("tab:" + tab.id(), hover ? 1f : 0f, 14f);
            float selection = kit.animate("tabsel:" + tab.id(), tab.selected() ? 1f : 0f, 10f);
            // Green only when the tab has goals and all are done; a tab with total 0 stays gold.
            int accent = tab.total() > 0 && tab.done() == tab.total() ? 0x9bcb6b : 0xf0c766;
            kit.drawAccentPanel(x, y, SIDE_W, ENTRY_H, tab.selected() ? accent : 0x6e5a40, hoverAmount, tab.selected());
            if (selection > 0.01f) {
                // The tint's width and alpha both grow with the selection animation.
                kit.fillRect(x + 1, y + 1, Math.round((SIDE_W - 2) * selection), ENTRY_H - 2,
                        ((int) (24 * selection) << 24) | 0xf0c766);
            }
            kit.drawText(x + 9, y + 5, tab.label(), tab.selected() ? 0xffF0D493 : HudPanelRenderer.blendColor(0xffEADBC0, 0xffF0D493, hoverAmount), tab.selected());
            kit.drawTextRight(x + SIDE_W - 7, y + 5, tab.done() + "/" + tab.total(), 0xffA8957A, false);
            if (tab.readyCount() > 0) {
                // The badge sits 5 px after the label, using the same bold flag the label was
                // drawn with.
                int bx = x + 9 + kit.textWidth(tab.label(), tab.selected()) + 5;
                float pulse = kit.pulse(1.2f);
                kit.fillRect(bx, y + 4, kit.textWidth(String.valueOf(tab.readyCount()), true) + 6, 10,
                        ((int) (176 + 79 * pulse) << 24) | 0x5e8a3a);
                kit.drawText(bx + 3, y + 5, String.valueOf(tab.readyCount()), 0xffEFFFE0, true);
            }
            kit.drawProgressBar("tab:" + tab.id(), x + 9, y + ENTRY_H - 9, SIDE_W - 16, 3,
                    tab.total() == 0 ? 0 : tab.done() / (double) tab.total(), accent);
            // Clicking only sends the request; the highlighted tab changes only when a new model
            // arrives through setView.
            if (!tab.selected()) kit.addHitZone(x, y, SIDE_W, ENTRY_H, op("tab", tab.id()));
            // The hint is added for the first nine tabs, matching the 1–9 shortcuts.
            kit.addTooltip(x, y, SIDE_W, ENTRY_H, tab.tip() + (i < 9 ? "\nKısayol: " + (i + 1) : ""));
            y += ENTRY_H + ENTRY_GAP;
        }
        int genY = bottom - ENTRY_H;
        // The overall panel is drawn only when it fits below the last tab with more than 4 px to
        // spare.
        if (genY > y + 4) {
            kit.drawPanel(x, genY, SIDE_W, ENTRY_H, true);
            kit.drawText(x + 7, genY + 5, "Genel ilerleme", 0xffA8957A, false);
            // Integer percent, e.g. 7 of 9 done gives 700 / 9 = 77.
            kit.drawTextRight(x + SIDE_W - 7, genY + 5, "%" + (total == 0 ? 0 : done * 100 / total), 0xffF0C766, true);
            kit.drawProgressBar("all", x + 7, genY + 19, SIDE_W - 14, 4, total == 0 ? 0 : done / (double) total, 0xf0c766);
            kit.addTooltip(x, genY, SIDE_W, ENTRY_H, done + " / " + total + " hedefe ulaşıldı");
        }
    }

    // --- right: goals ---------------------------------------------------------

    private void main(HudPanelRenderer kit, GoalViewState v, int left, int top, int right, int bottom) {
        int width = right - left;

        // counts[0] counts every row and counts[1..3] each state, always over all rows rather than
        // the current filter.
        int[] counts = new int[4];
        for (GoalViewState.Row row : v.rows()) {
            counts[0]++;
            counts[state(row)]++;
        }
        int fx = left;
        for (int i = 0; i < FILTERS.length; i++) {
            String text = FILTERS[i] + " " + counts[i];
            // idx is a per-iteration copy because the lambda cannot capture the loop variable i.
            int chipW = kit.textWidth(text, false) + 14, idx = i;
            kit.drawButton("f" + i, fx, top - 2, chipW, 15, text, filter == i ? 0 : 4,
                    false, () -> filter = idx);
            if (filter == i) kit.fillRect(fx + 3, top + 12, chipW - 6, 1, 0xffF0C766);
            kit.addTooltip(fx, top - 2, chipW, 15, "Filtre: " + FILTERS[i] + " (F ile değiştir)");
            fx += chipW + 4;
        }
        // Shown only when some row is ready; with one ready row the label drops the count.
        if (counts[1] > 0) {
            String label = counts[1] > 1 ? "HEPSİNİ AL (" + counts[1] + ")" : "ÖDÜLÜ AL";
            int btnW = Math.max(BUTTON_W, kit.textWidth(label, true) + 16);
            kit.drawButton("all", right - btnW, top - 2, btnW, 15, label, 1, true, this::claimAll);
            kit.addTooltip(right - btnW, top - 2, btnW, 15, "Bu kategorideki hazır ödüllerin hepsini al (Enter)");
        }

        int listTop = top + 18;
        int listHeight = bottom - listTop;
        // Measure variable-height cards (the reward line wraps) before drawing.
        java.util.List<GoalViewState.Row> rows = filtered(v);
        int cardWidth = width;
        // Reward text width is the card minus the status column and padding.
        int rewardWidth = cardWidth - BUTTON_W - 30;
        java.util.List<Integer> heights = new java.util.ArrayList<>();
        int contentH = 0;
        for (GoalViewState.Row row : rows) {
            // Wraps at the same width entry() uses, rewardWidth minus the prefix width, so
            // measured and drawn heights agree.
            int lines = kit.wrapText(row.reward(), rewardWidth - kit.textWidth("Ödül: ", false), false).size();
            // One line gives ENTRY_H + 4 = 34; each extra line adds 10, so three lines give 54.
            int h = ENTRY_H + 4 + (lines - 1) * 10;
            heights.add(h);
            contentH += h + CARD_GAP;
        }

        kit.drawPanel(left - 3, listTop - 3, cardWidth + 6, listHeight + 6, false);
        // The value returned by beginPane is subtracted from listTop, so it shifts every card by
        // the scroll offset. Content height leaves out the trailing gap and is 0 for an empty
        // list.
        int y = listTop - kit.beginPane(LIST, left, listTop, cardWidth, listHeight, Math.max(0, contentH - CARD_GAP));
        for (int i = 0; i < rows.size(); i++) {
            int entryHeight = heights.get(i);
            // Only cards that overlap the visible band are drawn.
            if (y + entryHeight >= listTop && y <= listTop + listHeight) {
                entry(kit, rows.get(i), left, y, cardWidth, entryHeight, rewardWidth);
            }
            // y advances for skipped cards too, so later cards keep their positions.
            y += entryHeight + CARD_GAP;
        }
        kit.endPane();

        if (rows.isEmpty()) {
            // A message supplied by the model wins; otherwise the text depends on whether the
            // ready filter is active.
            String empty = v.empty() != null ? v.empty()
                    : (filter == 1 ? "Alınacak ödül yok — hedeflere devam!" : "Bu filtrede hedef yok");
            kit.drawTextCenter(left + cardWidth / 2, listTop + listHeight / 2 - 4, empty, 0xffA8957A, false);
        }
    }

    private void entry(HudPanelRenderer kit, GoalViewState.Row row, int x, int y, int width, int entryHeight, int rewardWidth) {
        boolean hovered = kit.isHovered(x, y, width, entryHeight);
        float hoverAmount = kit.animate("row:" + row.id(), hovered ? 1f : 0f, 12f);
        kit.drawAccentPanel(x, y, width, entryHeight, row.accent(), hoverAmount, false);

        // green flash when a previously claimable goal becomes claimed
        float flash = kit.animate("flash:" + row.id(), 0f, 2.2f);
        if (flash > 0.01f) {
            kit.fillRect(x + 1, y + 1, width - 2, entryHeight - 2, ((int) (96 * flash) << 24) | 0x9bcb6b);
        }

        int rightEdge = x + width;
        // Left edge of the status column, which is BUTTON_W wide and 8 px from the card's right
        // edge.
        int textRight = rightEdge - BUTTON_W - 8;

        kit.drawText(x + 10, y + 5, row.name(), row.claimed() ? 0xffA8957A : 0xffEADBC0, true);
        kit.drawTextRight(textRight - 10, y + 5, row.value(), row.claimed() ? 0xff6E604C : 0xffA8957A, false);
        int rewardY = y + 16;
        kit.drawText(x + 10, rewardY, "Ödül: ", 0xff6E604C, false);
        int tx = x + 10 + kit.textWidth("Ödül: ", false);
        for (String part : kit.wrapText(row.reward(), rewardWidth - (tx - (x + 10)), false)) {
            kit.drawText(tx, rewardY, part, row.claimed() ? 0xff6E604C : 0xffF0C766, false);
            rewardY += 10;
        }
        // The bar spans from the name's left edge to 10 px before the status column.
        kit.drawProgressBar("row:" + row.id(), x + 10, y + entryHeight - 7, textRight - 10 - (x + 10), 3, row.fraction(), row.accent());
        kit.addTooltip(x, y, textRight - x, entryHeight, row.tooltip());

        // status by state:
        //   claimable -> claim button
        //   claimed -> check mark with the row label
        //   in progress -> percentage with the row label under it
        int statusW = BUTTON_W, statusX = textRight, statusY = y + (entryHeight - 16) / 2;
        // Checked in the same order as state(): ready, then claimed, then in progress.
        if (ready(row)) {
            kit.drawButton("claim:" + row.id(), statusX, statusY, statusW, 16, row.label(), 1, true, op("claim", row.id()));
        } else if (row.claimed()) {
            kit.drawTextCenter(statusX + statusW / 2, statusY + 4, "✔ " + row.label(), 0xff9bcb6b, true);
        } else {
            // Clamped to 0..1 and floored, e.g. 0.456 shows 45 and 1.3 shows 100.
            int value = (int) Math.floor(Math.max(0, Math.min(1, row.fraction())) * 100);
            kit.drawTextCenter(statusX + statusW / 2, statusY, "%" + value, 0xffA8957A, true);
            kit.drawTextCenter(statusX + statusW / 2, statusY + 10, row.label(), 0xff6E604C, false);
        }
        kit.addTooltip(statusX, statusY, statusW, 16, row.buttonTip());
    }

    // --- actions / navigation ---------------------------------------------------

    private void claimAll() {
        GoalViewState v = view;
        if (v == null) return;
        for (GoalViewState.Row row : v.rows()) {
            if (ready(row)) op("claim", row.id()).run();
        }
    }

    @Override
    protected boolean handleKeyShortcut(int code, int mods) {
        GoalViewState v = view;
        if (v == null) return false;
        // GLFW key codes 1 to 9 are consecutive, so key 3 gives index 2.
        if (code >= GLFW.GLFW_KEY_1 && code <= GLFW.GLFW_KEY_9) {
            int i = code - GLFW.GLFW_KEY_1;
            if (i < v.tabs().size() && !v.tabs().get(i).selected()) {
                playClickSound();
                op("tab", v.tabs().get(i).id()).run();
            }
            // The digit key is consumed even when the index is out of range or the tab is already
            // selected.
            return true;
        }
        if (code == GLFW.GLFW_KEY_TAB && !v.tabs().isEmpty()) {
            int current = 0;
            // With no break the last selected tab wins; with none selected, current stays 0.
            for (int i = 0; i < v.tabs().size(); i++) if (v.tabs().get(i).selected()) current = i;
            int step = (mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            playClickSound();
            // floorMod wraps both ways, e.g. Shift+Tab from index 0 of 4 tabs goes to 3.
            op("tab", v.tabs().get(Math.floorMod(current + step, v.tabs().size())).id()).run();
            return true;
        }
        if (code == GLFW.GLFW_KEY_F) {
            // Cycles 0, 1, 2, 3, then back to 0, and scrolls the list to the top.
            filter = (filter + 1) % FILTERS.length;
            kit.scrollPane(LIST, 0, true);
            playClickSound();
            return true;
        }
        if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER) {
            playClickSound();
            claimAll();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // The close notice goes out before the screen closes.
        ClientPlayNetworking.send(new GoalViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
