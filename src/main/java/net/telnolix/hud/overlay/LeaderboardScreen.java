/*
 * Draws a server-supplied leaderboard snapshot and turns clicks and keys into op/arg actions for
 * the server. `setView` stores the latest snapshot in a static field, and each frame
 * `renderContent` reads it once. When the selected tab/board pair or the empty state changes, it
 * restarts the shared "rise" animation and resets the list scroll. `renderSidebar` then draws
 * tabs, the accordion of boards and the player's card, and `renderRows` draws the podium for ranks
 * 1–3 and a scrolling pane for the rest. The screen never changes the selection itself: hit zones
 * and `handleKeyShortcut` only call `sendAction`, and a later `setView` carries any new selection.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

/**
 * Sıralama (Leaderboard) screen. The {@link LeaderboardView} (tabs, boards, selection, rows)
 * comes from the server; the client only DRAWS it.
 *
 * <p>Layout: category tabs with accordion-expanded boards on the left, a ranked list on the
 * right topped by a podium for the top 3. Clicking the "Senin yerin" card scrolls the list
 * to the player's own row. Keyboard: 1–9 = category, Tab / Shift+Tab = next / previous board.
 * Selection round-trips through a {@link LeaderboardActionPayload} (op/arg);
 * {@link #requestOpen} asks the server to open it.
 */
@Environment(EnvType.CLIENT)
public class LeaderboardScreen extends PanelScreen {
    /**
     * Volatile so a value written by `setView` is visible to the render and key paths. Each of
     * those reads it once into a local, so one call works on a single snapshot.
     */
    private static volatile LeaderboardView view;
    /**
     * Key of the scrollable rank list; used for `getMainPane`, `scrollPane`, `ensureVisible` and
     * `beginPane`, so all of them address the same pane.
     */
    static final String LIST = "ranks";
    /**
     * Sidebar width. `renderContent` also uses it to place the rank list to the right of the
     * sidebar.
     */
    static final int SIDE_W = 124;
    static final int GROUP_H = 20;
    static final int BOARD_H = 17;
    /**
     * Vertical gap between list rows. It is counted both in the pane's content height and in the
     * offsets used to scroll to the player's row.
     */
    static final int ROW_GAP = 3;
    static final int VALUE = 0xFFE0B456;
    /**
     * Indexed by rank − 1 for ranks 1–3. The values carry no alpha byte, so callers OR in an alpha
     * before drawing.
     */
    static final int[] RANK_COLOR = {0xF0C766, 0xD8D3C8, 0xCD8B4E};
    static final String[] RANK_NAME = {"Birinci", "İkinci", "Üçüncü"};

    // Item ids used as icons for category and board labels.
    static final Map<String, String> ICONS = Map.ofEntries(
            Map.entry("OYUNCU", "minecraft:golden_helmet"),
            Map.entry("KLAN", "minecraft:white_banner"),
            Map.entry("YAŞAM", "minecraft:oak_sapling"),
            Map.entry("Seviye", "minecraft:experience_bottle"),
            Map.entry("PvP", "minecraft:iron_sword"),
            Map.entry("Ekonomi", "minecraft:gold_ingot"),
            Map.entry("Gelişim", "minecraft:diamond_chestplate"),
            Map.entry("Görevler", "minecraft:writable_book"),
            Map.entry("İşleme", "minecraft:anvil"),
            Map.entry("Toplayıcılık", "minecraft:iron_pickaxe"),
            Map.entry("Balıkçılık", "minecraft:fishing_rod"));

    /** Item id for a category/board icon, or null for a generic swatch. Looks up the static
     *  id first and falls back to the localized display names. */
    static String iconFor(String key) {
        // Exact-key lookup first; the loop below then matches a label equal to the translated form
        // of a key, so translated labels still find their icon.
        String icon = ICONS.get(key);
        if (icon != null || key == null) return icon;
        for (Map.Entry<String, String> entry : ICONS.entrySet())
            if (Localization.translate(entry.getKey()).equals(key)) return entry.getValue();
        return null;
    }

    /**
     * The last view handled by `updateShown`. It is compared by identity in `renderContent`, so
     * only a new object triggers the reset logic.
     */
    private LeaderboardView shown;
    /**
     * Selection key of `shown`, formatted as "tabIndex:boardIndex".
     */
    private String shownBoard = "";
    /**
     * When set, `renderRows` asks the pane to bring the player's own row into view. It is set by a
     * board change or by clicking the self card.
     */
    private boolean revealSelf;

    public LeaderboardScreen() {
        super(Localization.translate("Sıralama"));
    }

    /** Publish a new view; an open screen picks it up on its next frame. */
    public static void setView(LeaderboardView view) {
        LeaderboardScreen.view = view;
    }

    /** Ask the server to open the leaderboard. */
    public static void requestOpen() {
        // The open request carries an empty arg.
        sendAction("open", "");
    }

    @Override
    protected int getPanelWidth() {
        return 580;
    }

    @Override
    protected int getPanelHeight() {
        return 330;
    }

    @Override
    protected String getMainPane() {
        return LIST;
    }

    static void sendAction(String op, String arg) {
        // Builds a JSON object such as {"op":"pick","arg":"1:2"}. A null arg is sent as an empty
        // string rather than omitted.
        JsonObject json = new JsonObject();
        json.addProperty("op", op);
        json.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new LeaderboardActionPayload(json.toString()));
    }

    private Runnable actionFor(String op, String arg) {
        // Wraps the send in a Runnable so hit zones fire the action on click, not while drawing.
        return () -> sendAction(op, arg);
    }

    static int selectedIndex(List<LeaderboardView.Choice> list) {
        // Returns the first selected index, or 0 when nothing is selected or the list is empty.
        // Callers must check for emptiness before indexing with it.
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).selected()) return i;
        return 0;
    }

    /** A new board opens with a rise-from-below animation and a reset scroll position. */
    private void updateShown(HudPanelRenderer renderer, LeaderboardView next) {
        // The key changes only when the selected tab or board index changes. A refreshed view with
        // the same selection keeps the current animation and scroll, unless the rows switch
        // between empty and non-empty.
        String key = selectedIndex(next.tabs()) + ":" + selectedIndex(next.boards());
        if (!key.equals(shownBoard)
                || shown == null || shown.rows().isEmpty() != next.rows().isEmpty()) {
            // Snapping "rise" to 0 restarts the podium growth and the staggered row slide-in,
            // which both read that animation.
            renderer.snapAnim("rise", 0f);
            renderer.scrollPane(LIST, 0, true);
            revealSelf = true;
        }
        shownBoard = key;
        shown = next;
    }

    @Override
    protected void renderContent(HudPanelRenderer renderer) {
        LeaderboardView current = view;
        renderer.drawCloseButton(this::onClose);
        // Until the first `setView`, only a header and a loading message are drawn, and no hit
        // zones except the close button.
        if (current == null) {
            renderer.drawHeader(Localization.translate("SIRALAMA"), null);
            renderer.drawTitledLine(renderer.getWidth() / 2, renderer.getHeight() / 2,
                    Localization.translate("Sıralama yükleniyor"),
                    Localization.translate("Veriler sunucudan geliyor"));
            return;
        }
        // Identity check: only a new view object is passed to `updateShown`.
        if (current != shown) updateShown(renderer, current);

        int tab = selectedIndex(current.tabs());
        int board = selectedIndex(current.boards());
        // The context line is null when either list is empty. This avoids indexing an empty list,
        // because `selectedIndex` returns 0 in that case.
        String context = current.tabs().isEmpty() || current.boards().isEmpty() ? null
                : current.tabs().get(tab).label() + " · " + current.boards().get(board).label();
        renderer.drawHeader(current.title(), context);

        final int top = 36;
        final int bottom = renderer.getHeight() - 14;
        renderSidebar(renderer, current, 14, top, bottom);
        // The list starts after a 14 px margin, the sidebar and a 10 px gap, and ends 22 px short
        // of the panel's right edge.
        renderRows(renderer, current, 14 + SIDE_W + 10, top, renderer.getWidth() - 14 - 8, bottom);
    }

    // ---------------------------------------------------------------- sidebar (fixed)

    private void renderSidebar(HudPanelRenderer renderer, LeaderboardView current,
            final int x, final int top, final int bottom) {
        renderer.drawLabelWithRule(x + 2, top, SIDE_W - 4, Localization.translate("KATEGORİLER"));
        int y = top + 12;
        for (int i = 0; i < current.tabs().size(); i++) {
            LeaderboardView.Choice tab = current.tabs().get(i);
            // Only unselected tabs react to hover, because a selected tab has no hit zone.
            boolean hover = !tab.selected() && renderer.isHovered(x, y, SIDE_W, GROUP_H);
            // Each tab has its own animation key, so hover fades are independent per index.
            float hoverAmount = renderer.animate("grp:" + i, hover ? 1f : 0f, 14f);
            renderer.drawAccentPanel(x, y, SIDE_W, GROUP_H,
                    tab.selected() ? 0xF0C766 : 0x6E5A40, hoverAmount, tab.selected());
            renderer.drawItemSimple(x + 6, y + 2, iconFor(tab.label()));
            renderer.drawText(x + 26, y + 6, tab.label(),
                    tab.selected() ? 0xFFF0D493 : HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, hoverAmount),
                    tab.selected());
            renderer.drawTextRight(x + SIDE_W - 7, y + 6, tab.selected() ? "▾" : "▸",
                    tab.selected() ? 0xFFF0C766 : 0xFF6E604C, false);
            // Clicking the selected tab does nothing; an unselected one sends op "tab" with its
            // zero-based index.
            if (!tab.selected()) renderer.addHitZone(x, y, SIDE_W, GROUP_H, actionFor("tab", String.valueOf(i)));
            // The shortcut hint appears only for the first nine tabs, matching keys 1–9.
            renderer.addTooltip(x, y, SIDE_W, GROUP_H, Localization.translate("{0} sıralamaları", tab.label())
                    + (i < 9 ? "\n" + Localization.translate("Kısayol: {0}", i + 1) : ""));
            y += GROUP_H + 2;

            // Accordion: boards of the selected category unfold below it.
            if (tab.selected()) {
                float open = renderer.animate("open:" + i, 1f, 10f);
                int total = current.boards().size() * (BOARD_H + 2);
                // The accordion shows a fraction of the full board stack. For example, with 4
                // boards the total is 76 px; at open = 0.5 the visible height is 38, so boards 0
                // and 1 are drawn, and board 2 (offset 38) is not, because 38 < 38 is false.
                int visible = Math.round(total * open);
                int boardTop = y;
                for (int j = 0; j < current.boards().size() && j * (BOARD_H + 2) < visible; j++) {
                    LeaderboardView.Choice b = current.boards().get(j);
                    int rowY = boardTop + j * (BOARD_H + 2);
                    int rowX = x + 8;
                    int rowW = SIDE_W - 8;
                    renderer.drawRow("brd:" + i + ":" + j, rowX, rowY, rowW, BOARD_H, b.selected(),
                            b.selected() ? null : actionFor("pick", i + ":" + j));
                    renderer.drawItemSimple(rowX + 4, rowY + 1, iconFor(b.label()));
                    renderer.drawText(rowX + 24, rowY + 5, b.label(),
                            b.selected() ? 0xFFF0D493 : 0xFFEADBC0, b.selected());
                    renderer.addTooltip(rowX, rowY, rowW, BOARD_H, Localization.translate("{0} sıralaması\nTab / Shift+Tab: sonraki / önceki tablo", b.label()));
                }
                // The y position advances by the animated height, so tabs below slide down as the
                // accordion opens.
                y += visible + 2;
            }
        }

        // The player's own standing; click to jump to their row.
        final int meY = bottom - 34;
        // The self card is drawn only if it fits at least 4 px below the sidebar content;
        // otherwise it is omitted for that frame.
        if (meY > y + 4) {
            LeaderboardView.Row self = null;
            // If several rows are flagged self, the last one wins.
            for (LeaderboardView.Row row : current.rows()) if (row.self()) self = row;
            renderer.drawPanel(x, meY, SIDE_W, 34, self != null);
            renderer.drawText(x + 7, meY + 6, Localization.translate("Senin yerin"),
                    0xFFA8957A, false);
            if (self != null) {
                renderer.drawTextRight(x + SIDE_W - 7, meY + 6,
                        Localization.translate("{0}. sıra", self.rank()), 0xFFF0C766, true);
                drawValue(renderer, x + SIDE_W - 7, meY + 20, self, 0xFFEADBC0);
                final LeaderboardView.Row selfRow = self;
                // Clicking sets `revealSelf`, which `renderRows` consumes on the next frames to
                // scroll the list.
                renderer.addHitZoneWithSound(x, meY, SIDE_W, 34, () -> revealSelf = true, false);
                renderer.addTooltip(x, meY, SIDE_W, 34, Localization.translate("Bu tabloda {0}. sıradasın\nTıkla: satırına git", selfRow.rank()));
            } else {
                // A dash is shown for an empty board; otherwise a translated message is shown,
                // since the player has no row in this snapshot.
                renderer.drawText(x + 7, meY + 20,
                        current.rows().isEmpty() ? "-" : Localization.translate("İlk 10'da değilsin"),
                        0xFF6E604C, false);
                renderer.addTooltip(x, meY, SIDE_W, 34, Localization.translate("Tabloda yalnızca ilk 10 gösterilir"));
            }
        }
    }

    // -------------------------------------------------- right panel: podium + list

    private void renderRows(HudPanelRenderer renderer, LeaderboardView current,
            final int x, final int top, final int right, final int bottom) {
        int width = right - x;
        // An empty board shows the server-provided empty text centred in the right panel, with no
        // podium or pane.
        if (current.rows().isEmpty()) {
            renderer.drawPanel(x - 3, top - 3, width + 6, bottom - top + 6, false);
            renderer.drawTitledLine(x + width / 2, (top + bottom) / 2,
                    current.empty(), Localization.translate("Diğer tablolara soldan göz at"));
            return;
        }

        // Rises toward 1 at rate 3.2 after `updateShown` snaps it to 0. It drives the podium and
        // the row stagger.
        float rise = renderer.animate("rise", 1f, 3.2f);
        // The list starts 6 px below the podium, whose height `renderPodium` returns.
        int podiumTop = top + renderPodium(renderer, current, x, top, width, bottom - top, rise) + 6;

        List<LeaderboardView.Row> tail = new ArrayList<>();
        // Ranks 1–3 appear only on the podium; every higher rank goes into the scrolling list.
        for (LeaderboardView.Row row : current.rows()) if (row.rank() > 3) tail.add(row);
        int listH = bottom - podiumTop;
        renderer.drawPanel(x - 3, podiumTop - 3, width + 6, listH + 6, false);
        if (tail.isEmpty()) {
            renderer.drawTitledLine(x + width / 2, podiumTop + listH / 2,
                    Localization.translate("Bu tabloda ilk üçten başka kimse yok"), null);
            return;
        }

        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (LeaderboardView.Row row : tail) {
            int h = rowHeight(renderer, row, width);
            heights.add(h);
            total += h + ROW_GAP;
        }
        // Removes the trailing gap. For example, rows of 24, 24 and 34 px give 24+3+24+3+34 = 88.
        total -= ROW_GAP;

        // When a board opens or the self card is clicked, scroll the player's own row into view.
        if (revealSelf) {
            // Offsets accumulate exactly as the layout loop below does, so `ensureVisible` gets
            // the row's span relative to the pane content.
            int offset = 0;
            for (int i = 0; i < tail.size(); i++) {
                if (tail.get(i).self()) {
                    renderer.ensureVisible(LIST, offset, offset + heights.get(i));
                }
                offset += heights.get(i) + ROW_GAP;
            }
        }
        // Passes the full content height and receives the current scroll offset used to place
        // rows.
        int scroll = renderer.beginPane(LIST, x, podiumTop, width, listH, total);
        // The reveal flag stays set while the rise animation runs, so the scroll request is
        // repeated each frame until it finishes.
        if (revealSelf && renderer.animate("rise", 1f, 3.2f) >= 0.999f) revealSelf = false;
        int y = podiumTop - scroll;
        for (int i = 0; i < tail.size(); i++) {
            int h = heights.get(i);
            // Staggered reveal: rows slide in from the right, top rows first.
            float itemT = Math.max(0f, Math.min(1f, rise * 3f - 0.25f * i));
            int dx = Math.round((1f - itemT) * 24f);
            // Rows entirely outside the pane are skipped, but y still advances so later rows keep
            // their positions.
            if (y + h >= podiumTop && y <= podiumTop + listH) {
                renderRow(renderer, tail.get(i), x + dx, y, width, h);
            }
            y += h + ROW_GAP;
        }
        renderer.endPane();
    }

    static int valueWidth(HudPanelRenderer renderer, LeaderboardView.Row row) {
        // Coin values reserve 11 extra pixels beyond the text width.
        return renderer.textWidth(row.value(), false) + (row.coin() ? 11 : 0);
    }

    /** Right-aligned value readout ending at {@code rightX}; coin-denominated values are
     *  drawn as a coin label. */
    static void drawValue(HudPanelRenderer renderer, int rightX, int y,
            LeaderboardView.Row row, int color) {
        if (row.coin()) renderer.drawCoinLabelRight(rightX, y, row.value(), 0xFFF0C766, false);
        else renderer.drawTextRight(rightX, y, row.value(), color, false);
    }

    private int textWidth(HudPanelRenderer renderer, LeaderboardView.Row row, int width) {
        // Subtracts the rank column (26 + 8), the value width, 14 px padding and, for the player's
        // row, the tag width plus 16. For example, width 400 with a 30 px value gives 322.
        return width - (26 + 8) - valueWidth(renderer, row) - 14
                - (row.self() ? renderer.textWidth(Localization.translate("SEN"), true) + 16 : 0);
    }

    private int rowHeight(HudPanelRenderer renderer, LeaderboardView.Row row, int width) {
        int tw = textWidth(renderer, row, width);
        int lines = TextUtils.wrapText(renderer, row.name(), tw, false).size()
                + TextUtils.wrapText(renderer, row.detail(), tw, false).size();
        // The height is 10 px per wrapped line plus 6, with a minimum of 24. One line gives 24 (16
        // is raised); three lines give 36.
        return Math.max(24, 6 + lines * 10);
    }

    private void renderRow(HudPanelRenderer renderer, LeaderboardView.Row row,
            final int x, final int y, final int width, final int h) {
        boolean hover = renderer.isHovered(x, y, width, h);
        // The hover animation is keyed by rank, so hover state follows the rank rather than the
        // list position.
        float hoverAmount = renderer.animate("rk:" + row.rank(), hover ? 1f : 0f, 12f);
        renderer.drawAccentPanel(x, y, width, h, row.self() ? 0xF0C766 : 0x6E5A40, hoverAmount, row.self());
        if (row.self()) {
            // The overlay alpha is 16 + 24 × pulse, shifted into the top byte above the RGB value.
            int glow = (int) (16 + 24 * renderer.pulse(2f));
            renderer.fillRect(x + 1, y + 1, width - 2, h - 2, (glow << 24) | 0xF0C766);
        }
        // Right-aligned rank number.
        renderer.drawTextRight(x + 26, y + (h - 8) / 2, row.rank() + ".",
                row.self() ? 0xFFF0C766 : 0xFFA8957A, true);
        int nameX = x + 26 + 8;
        int available = textWidth(renderer, row, width);
        List<String> nameLines = TextUtils.wrapText(renderer, row.name(), available, false);
        List<String> detailLines = TextUtils.wrapText(renderer, row.detail(), available, false);
        // Centres the text block vertically: h = 36 with 3 lines gives a top offset of (36 − 30)/2
        // + 1 = 4.
        int ty = y + (h - (nameLines.size() + detailLines.size()) * 10) / 2 + 1;
        for (String line : nameLines) {
            renderer.drawText(nameX, ty, line, row.self() ? 0xFFF0D493 : 0xFFEADBC0, false);
            ty += 10;
        }
        for (String line : detailLines) {
            renderer.drawText(nameX, ty, line, 0xFFA8957A, false);
            ty += 10;
        }
        if (row.self()) {
            // The tag sits 6 px past the end of the text column that `textWidth` reserved for it.
            renderer.drawTag(nameX + available + 6, y + (h - 13) / 2,
                    Localization.translate("SEN"), 0xF0C766, true);
        }
        drawValue(renderer, x + width - 8, y + (h - 8) / 2, row, VALUE);
        renderer.addTooltip(x, y, width, h, row.rank() + ". " + row.name()
                + (row.detail().isEmpty() ? "" : "\n" + row.detail()) + "\n" + row.value() + (row.coin() ? " coin" : "")
                + (row.self() ? "\n" + Localization.translate("Bu sensin") : ""));
    }

    // ------------------------------------------------------------------- podium

    /**
     * Animated podium for the top 3: blocks grow up with a per-rank stagger, each winner is a
     * tooltip-carrying card above its block (star mark, value, wrapped name), the player's own
     * place glows in a pulse and hovering a card brightens it in its accent. Text appears once
     * a block is tall enough. Returns the podium height.
     */
    private int renderPodium(HudPanelRenderer renderer, LeaderboardView current,
            final int x, final int y, final int width, final int h, float rise) {
        final int gap = 6;
        // Three equal columns with two 6 px gaps; width 392 gives (392 − 12)/3 = 126.
        int colW = (width - gap * 2) / 3;
        // The middle slot holds rank 1, flanked by rank 2 on the left and rank 3 on the right.
        final int[] order = {2, 1, 3}; // layout slot index -> rank
        // Full block heights, indexed by rank − 1.
        final int[] full = {34, 24, 16};
        // The wrap count of the longest top-three name, at least 1, so the podium is tall enough
        // for it.
        int longest = 1;
        for (LeaderboardView.Row row : current.rows()) {
            if (row.rank() <= 3) {
                longest = Math.max(longest, TextUtils.wrapText(renderer, row.name(), colW - 10, true).size());
            }
        }
        // The podium height is the larger of half the area (capped at 104) and 62 + 10 per name
        // line. With h = 280 and 2 lines this gives 104; with 5 lines it gives 112.
        int podiumH = Math.max(Math.min(h / 2, 104), 18 + 44 + longest * 10);
        int baseY = y + podiumH;
        renderer.drawPanel(x - 3, y - 3, width + 6, podiumH + 6, true);
        // Accent glow behind the centre (first place) column.
        renderer.fillGradientRect(x + colW + gap, y, colW, podiumH, 0x14F0C766, 0xF0C766);

        for (int slot = 0; slot < 3; slot++) {
            int rank = order[slot];
            int cx = x + slot * (colW + gap);
            LeaderboardView.Row row = null;
            // If several rows share a rank, the last one is shown.
            for (LeaderboardView.Row candidate : current.rows())
                if (candidate.rank() == rank) row = candidate;
            int color = 0xFF000000 | RANK_COLOR[rank - 1];

            // Staggered growth: the centre block first, then 2nd, then 3rd.
            float p = Math.max(0f, Math.min(1f, rise * 1.6f - (slot == 1 ? 0f : slot == 0 ? 0.2f : 0.35f)));
            float eased = 1f - (1f - p) * (1f - p); // ease-out
            int fullH = full[rank - 1];
            int barH = Math.round(fullH * eased);
            int barY = baseY - barH;
            if (barH > 0) {
                // Block: tinted gradient fill with an accent top rail.
                renderer.fillRect(cx, barY, colW, barH,
                        HudPanelRenderer.blendColor(0xFF3A2E24, color, 0.55f));
                renderer.fillGradientRect(cx + 1, barY + 1, colW - 2, barH - 1,
                        HudPanelRenderer.blendColor(0xFF2A2018, color, 0.28f),
                        HudPanelRenderer.blendColor(0xFF15100C, color, 0.08f));
                renderer.fillRect(cx + 1, barY + 1, colW - 2, 1,
                        HudPanelRenderer.blendColor(color, 0xFFFFFFFF, 0.2f));
                // The rank digit is drawn only once the bar is at least 12 px tall.
                if (barH >= 12) {
                    renderer.drawTextCenter(cx + colW / 2, barY + (barH - 8) / 2 + 1,
                            String.valueOf(rank), color, true);
                }
            }
            // An empty place shows a dash and gets no border, card or tooltip.
            if (row == null) {
                renderer.drawTextCenter(cx + colW / 2, barY - 12, "-", 0xFF6E604C, false);
                continue;
            }
            // Hover accent on the card; the player's own place glows in a pulse.
            boolean hover = renderer.isHovered(cx, y, colW, podiumH);
            float hoverAmount = renderer.animate("pod:" + rank, hover ? 1f : 0f, 12f);
            if (row.self() || hoverAmount > 0.01f) {
                int borderAlpha = row.self()
                        ? (int) (64 + 80 * renderer.pulse(1.6f)) : (int) (80 * hoverAmount);
                renderer.drawBorder(cx - 1, y + 1, colW + 2, podiumH - 2,
                        (borderAlpha << 24) | (RANK_COLOR[rank - 1] & 0xFFFFFF));
            }
            // Card text fades in with the bar. It is skipped while alpha is below 24, which is
            // eased ≈ 0.094.
            int a = Math.round(255f * eased);
            if (a < 24) continue;
            int ca = a << 24;
            int ty = barY - 11;
            int valueColor = (ca | ((row.coin() ? 0xFFF0C766 : color) & 0xFFFFFF));
            if (row.coin()) {
                // Coin labels take a left x, so the label is centred manually using `valueWidth`.
                renderer.drawCoinLabel(cx + (colW - valueWidth(renderer, row)) / 2, ty, row.value(), valueColor, false);
            } else {
                renderer.drawTextCenter(cx + colW / 2, ty, row.value(), valueColor, false);
            }
            List<String> nameLines = TextUtils.wrapText(renderer, row.name(), colW - 10, true);
            ty -= 3 + nameLines.size() * 10;
            for (int i = 0; i < nameLines.size(); i++) {
                renderer.drawTextCenter(cx + colW / 2, ty + i * 10, nameLines.get(i),
                        ca | ((row.self() ? 0xF0C766 : 0xF0D493) & 0xFFFFFF), true);
            }
            ty -= 12;
            // The mark is dropped when the name stack pushes it above the podium's top edge.
            if (ty >= y + 2) {
                String mark = row.self() ? Localization.translate("★ SEN") : "★";
                renderer.drawTextCenter(cx + colW / 2, ty, mark, ca | (color & 0xFFFFFF), row.self());
            }
            renderer.addTooltip(cx, y, colW, podiumH, Localization.translate(RANK_NAME[rank - 1]) + ": " + row.name()
                    + (row.detail().isEmpty() ? "" : "\n" + row.detail())
                    + "\n" + row.value() + (row.coin() ? " coin" : "")
                    + (row.self() ? "\n" + Localization.translate("Bu sensin") : ""));
        }
        return podiumH;
    }

    // --------------------------------------------------------------- interaction

    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        LeaderboardView current = view;
        if (current == null) return false;
        // 1–9: jump to a category (they're listed in order; 1-based).
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            // Zero-based: key 1 selects tab 0.
            int index = keyCode - GLFW.GLFW_KEY_1;
            if (index < current.tabs().size() && !current.tabs().get(index).selected()) {
                playClickSound();
                sendAction("tab", String.valueOf(index));
            }
            // The key is consumed even when no action is sent (index out of range or tab already
            // selected).
            return true;
        }
        // Tab: next board of the current category, Shift+Tab the previous one. Past the last
        // board it picks the first board of the next tab; before the first, board 99 of the
        // previous tab. Encoded as a `pick` arg of targetTab:targetBoard.
        if (keyCode == GLFW.GLFW_KEY_TAB && !current.boards().isEmpty()) {
            int tab = selectedIndex(current.tabs());
            // Bit 1 of the modifiers is the GLFW shift flag, so Shift+Tab moves back.
            int board = selectedIndex(current.boards()) + ((modifiers & 1) != 0 ? -1 : 1);
            playClickSound();
            if (board >= current.boards().size()) {
                // `floorMod` wraps past the last tab; `Math.max` keeps the divisor at least 1 when
                // tabs are empty. With 3 tabs, tab 2 moves to 0.
                sendAction("pick", Math.floorMod(tab + 1, Math.max(1, current.tabs().size())) + ":0");
            } else if (board < 0) {
                sendAction("pick", Math.floorMod(tab - 1, Math.max(1, current.tabs().size())) + ":99");
            } else {
                sendAction("pick", tab + ":" + board);
            }
            return true;
        }
        return false;
    }
}
