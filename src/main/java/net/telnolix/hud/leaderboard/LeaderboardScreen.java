/*
 * Renders a leaderboard from the latest snapshot that the static update stores, and turns clicks
 * and keys into small JSON actions sent to the server. Each frame, draw reads that snapshot and
 * runs accept when it is a new object. It then lays out the category sidebar and the main pane,
 * which holds the podium and a scrolling list. Selection never changes locally: picking a category
 * or board only sends an op, and the highlight comes back through the next snapshot's selected
 * flags. Animation keys such as rise, open, grp and rk live in ParchKit and carry state from frame
 * to frame.
 */
package net.telnolix.hud.leaderboard;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.clan.ParchBits;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import org.lwjgl.glfw.GLFW;

// Leaderboard screen: a column of category cards, each fanning open to its
// scoreboards directly beneath. The right side shows a podium for the top
// three plus a single scrolling list for the rest, and the sidebar foot shows
// the own standing on the current board.
@Environment(EnvType.CLIENT)
public class LeaderboardScreen extends ParchScreen {
    /**
     * Pane id shared by mainPane, kit.pane, kit.reveal and kit.scrollBy, so the list's scroll
     * state is found under this one name.
     */
    static final String LIST = "ranks";
    static final int SIDE_W = 124;
    static final int GROUP_H = 20;
    static final int BOARD_H = 17;
    static final int ROW_GAP = 3;
    /**
     * ARGB color for values in list rows; coin rows draw their own gold instead, through
     * valueRight.
     */
    static final int VALUE = 0xFFE0B456;
    /**
     * RGB without alpha, indexed by rank minus one, so only ranks 1 to 3 are valid; callers OR in
     * an alpha byte.
     */
    static final int[] RANK_COLOR = {0xF0C766, 0xD8D3C8, 0xCD8B4E};
    static final String[] RANK_NAME = {"Birinci", "İkinci", "Üçüncü"};

    /** Item icons for categories and scoreboards, keyed by their label. */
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

    /** Latest data pushed through {@link #update}, read each frame. */
    private static volatile LeaderboardViewData view;

    /**
     * Snapshot last handled by accept; draw compares it by identity with view to notice a fresh
     * push.
     */
    private LeaderboardViewData shown;
    /**
     * Indices of the selected category and board as "category:board"; a change restarts the rise
     * animation.
     */
    private String shownBoard = "";
    /**
     * While true, main keeps asking the pane to scroll the own row into view; set by accept and by
     * clicking the standing card, cleared once rise finishes.
     */
    private boolean revealSelf;

    public LeaderboardScreen() {
        super("Sıralama");
    }

    /**
     * The field is volatile, so a snapshot stored from another thread is seen by draw on a later
     * frame without further signalling.
     */
    public static void update(LeaderboardViewData data) {
        view = data;
    }

    /** Asks the server to open the leaderboard. */
    public static void request() {
        send("open", "");
    }

    @Override protected int prefW() { return 580; }
    @Override protected int prefH() { return 330; }
    @Override protected String mainPane() { return LIST; }

    /**
     * Builds {"op","arg"} and sends it as a LeaderboardViewActionPayload; a null arg goes out as
     * an empty string so the key is always present.
     */
    static void send(String op, String arg) {
        JsonObject out = new JsonObject();
        out.addProperty("op", op);
        out.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new LeaderboardViewActionPayload(out.toString()));
    }

    /**
     * Defers send so it can be handed to kit.area or kit.row as a click handler.
     */
    private Runnable op(String op, String arg) {
        return () -> send(op, arg);
    }

    /**
     * Index of the first tab flagged selected; falls back to 0 when none is, and also for an empty
     * list, so callers must check emptiness before indexing with it.
     */
    static int selected(List<LeaderboardViewData.Tab> tabs) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).selected()) return i;
        }
        return 0;
    }

    /**
     * Resets when the selected category or board changed, on the first snapshot, or when the board
     * flips between empty and non-empty. The reset restarts rise, scrolls the list to the top and
     * requests the own row. Plain refreshes of the same board keep scroll and animation. Example:
     * going from "0:1" to "0:2" resets.
     */
    private void accept(ParchKit kit, LeaderboardViewData data) {
        String key = selected(data.tabs()) + ":" + selected(data.boards());
        if (!key.equals(shownBoard) || shown == null
                || shown.rows().isEmpty() != data.rows().isEmpty()) {
            kit.kick("rise", 0);
            kit.scrollBy(LIST, 0, true);
            revealSelf = true;
        }
        shownBoard = key;
        shown = data;
    }

    @Override
    protected void draw(ParchKit kit) {
        LeaderboardViewData data = view;
        // The close handler is registered before the null check, so the screen can be closed while
        // still loading.
        kit.close(this::onClose);
        if (data == null) {
            kit.header("SIRALAMA", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Sıralama yükleniyor", "Veriler sunucudan geliyor");
            return;
        }
        // Identity check: accept runs once per new snapshot, not once per frame.
        if (data != shown) accept(kit, data);

        int tab = selected(data.tabs());
        int board = selected(data.boards());
        // No context line when either list is empty, since selected would return 0 and get(0)
        // would fail.
        String context = data.tabs().isEmpty() || data.boards().isEmpty()
                ? null : data.tabs().get(tab).label() + " · " + data.boards().get(board).label();
        kit.header(data.title(), context);

        int top = 36;
        int bottom = kit.h() - 14;
        sidebar(kit, data, 14, top, bottom);
        // The main column starts at 148: the sidebar's 14 plus SIDE_W 124 plus a 10 px gap.
        main(kit, data, 148, top, kit.w() - 14 - 8, bottom);
    }

    /** The category column: categories fan open beneath their header, the open
     *  category's scoreboards listed under it, and "Senin yerin" at the
     *  column's foot when there is room for it. */
    private void sidebar(ParchKit kit, LeaderboardViewData data, int x, int top, int bottom) {
        kit.section(x + 2, top, SIDE_W - 4, "KATEGORİLER");
        int y = top + 12;
        for (int i = 0; i < data.tabs().size(); i++) {
            LeaderboardViewData.Tab category = data.tabs().get(i);
            // Hover highlight only on closed categories; the open one has no click area.
            boolean hot = !category.selected() && kit.in(x, y, SIDE_W, GROUP_H);
            float cool = kit.anim("grp:" + i, hot ? 1 : 0, 14);
            kit.card(x, y, SIDE_W, GROUP_H,
                    category.selected() ? 0xF0C766 : 0x6E5A40, cool, category.selected());
            kit.itemIcon(x + 6, y + 2, ICONS.get(category.label()));
            kit.text(x + 26, y + 6, category.label(),
                    category.selected() ? 0xFFF0D493 : ParchKit.mix(0xFFEADBC0, 0xFFF0D493, cool),
                    category.selected());
            kit.right(x + SIDE_W - 7, y + 6, category.selected() ? "▾" : "▸",
                    category.selected() ? 0xFFF0C766 : 0xFF6E604C, false);
            if (!category.selected()) {
                kit.area(x, y, SIDE_W, GROUP_H, op("tab", String.valueOf(i)));
            }
            // The shortcut hint appears only for the first nine categories, matching keys 1 to 9
            // in key.
            kit.tooltip(x, y, SIDE_W, GROUP_H, category.label() + " sıralamaları"
                    + (i < 9 ? "\nKısayol: " + (i + 1) : ""));
            y += GROUP_H + 2;
            // Only the selected category fans out its boards beneath it.
            if (!category.selected()) continue;

            float open = kit.anim("open:" + i, 1, 10);
            int shown = data.boards().size();
            // rows is the revealed height in pixels, not a count. Example: 4 boards at open 0.5
            // give round(4 * 19 * 0.5) = 38, so boards at offsets 0 and 19 draw and the third, at
            // 38, waits.
            int rows = Math.round(shown * (BOARD_H + 2) * open);
            int yy = y;
            for (int b = 0; b < shown && b * (BOARD_H + 2) < rows; b++) {
                LeaderboardViewData.Tab board = data.boards().get(b);
                int by = yy + b * (BOARD_H + 2);
                int bx = x + 8;
                int width = SIDE_W - 8;
                // The selected board gets no click handler; the others send pick with
                // "category:board".
                kit.row("brd:" + i + ":" + b, bx, by, width, BOARD_H,
                        board.selected(), board.selected() ? null : op("pick", i + ":" + b));
                kit.itemIcon(bx + 4, by + 1, ICONS.get(board.label()));
                kit.text(bx + 24, by + 5, board.label(),
                        board.selected() ? 0xFFF0D493 : 0xFFEADBC0, board.selected());
                kit.tooltip(bx, by, width, BOARD_H,
                        board.label() + " sıralaması\nTab / Shift+Tab: sonraki / önceki tablo");
            }
            // Advances by the animated height, so later categories slide down as the boards open.
            y += rows + 2;
        }

        // Own standing at the column's foot, when there is room.
        int spaceY = bottom - 34;
        // The standing card needs 34 px plus a 4 px margin below the last category; otherwise it
        // is skipped.
        if (spaceY <= y + 4) return;
        LeaderboardViewData.Row self = null;
        // If several rows are flagged self, the last one is kept.
        for (LeaderboardViewData.Row row : data.rows()) {
            if (row.self()) self = row;
        }
        kit.well(x, spaceY, SIDE_W, 34, self != null);
        kit.text(x + 7, spaceY + 6, "Senin yerin", 0xFFA8957A, false);
        if (self != null) {
            kit.right(x + SIDE_W - 7, spaceY + 6, self.rank() + ". sıra", 0xFFF0C766, true);
            valueRight(kit, x + SIDE_W - 7, spaceY + 20, self, 0xFFEADBC0);
            LeaderboardViewData.Row mine = self;
            // Clicking only sets revealSelf; main then scrolls to the own row, and if that row is
            // in the top three it is on the podium and nothing scrolls.
            kit.area(x, spaceY, SIDE_W, 34, () -> revealSelf = true, false);
            kit.tooltip(x, spaceY, SIDE_W, 34,
                    "Bu tabloda " + mine.rank() + ". sıradasın\nTıkla: satırına git");
        } else {
            kit.text(x + 7, spaceY + 20, data.rows().isEmpty() ? "-" : "İlk 10'da değilsin",
                    0xFF6E604C, false);
            kit.tooltip(x, spaceY, SIDE_W, 34, "Tabloda yalnızca ilk 10 gösterilir");
        }
    }

    private void main(ParchKit kit, LeaderboardViewData data, int x, int top, int right, int bottom) {
        int width = right - x;
        // An empty board shows data.empty in a well and skips both podium and list.
        if (data.rows().isEmpty()) {
            kit.well(x - 3, top - 3, width + 6, bottom - top + 6, false);
            kit.empty(x + width / 2, (top + bottom) / 2, data.empty(),
                    "Diğer tablolara soldan göz at");
            return;
        }

        // rising drives both the podium growth and the row cascade; accept kicks it back to 0 for
        // each new board.
        float rising = kit.anim("rise", 1, 3.2f);
        // The list starts 6 px below the podium block, whose height podium returns.
        int listTop = top + podium(kit, data, x, top, width, bottom - top, rising) + 6;
        List<LeaderboardViewData.Row> list = new ArrayList<>();
        for (LeaderboardViewData.Row row : data.rows()) {
            // Ranks 1 to 3 stand on the podium, so only the rest go in the scrolling list.
            if (row.rank() > 3) list.add(row);
        }
        int paneH = bottom - listTop;
        kit.well(x - 3, listTop - 3, width + 6, paneH + 6, false);
        if (list.isEmpty()) {
            kit.empty(x + width / 2, listTop + paneH / 2,
                    "Bu tabloda ilk üçten başka kimse yok", null);
            return;
        }

        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (LeaderboardViewData.Row row : list) {
            int h = rowH(kit, row, width);
            heights.add(h);
            total += h + ROW_GAP;
        }
        // Drops the gap counted after the last row. Example: heights 24 and 26 give 24 + 3 + 26 +
        // 3 - 3 = 53.
        total -= ROW_GAP;
        if (revealSelf) {
            // Offsets run from the content top, the same space that kit.pane scrolls.
            int at = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).self()) kit.reveal(LIST, at, at + heights.get(i));
                at += heights.get(i) + ROW_GAP;
            }
        }

        int scroll = kit.pane(LIST, x, listTop, width, paneH, total);
        // revealSelf stays set until rise completes, so the reveal is requested again on every
        // frame while the rows are still moving.
        if (revealSelf && kit.anim("rise", 1, 3.2f) >= 0.999f) revealSelf = false;
        int at = listTop - scroll;
        for (int i = 0; i < list.size(); i++) {
            int h = heights.get(i);
            // Cascade-in: rows ease in a beat apart as the list rises.
            float arrive = Math.max(0, Math.min(1, rising * 3 - i * 0.25f));
            int dx = Math.round(24 * (1 - arrive));
            // Rows fully outside the pane are not drawn, but at still advances so the rows after
            // them keep their offsets.
            if (at + h >= listTop && at <= listTop + paneH) {
                row(kit, list.get(i), x + dx, at, width, h);
            }
            at += h + ROW_GAP;
        }
        kit.endPane();
    }

    /** Rendered width of a row's value: coin rows carry money metrics. */
    static int valueW(ParchKit kit, LeaderboardViewData.Row entry) {
        // The 11 extra px on coin rows match the offset podium uses when centering kit.money.
        return kit.width(entry.value(), false) + (entry.coin() ? 11 : 0);
    }

    /** Draws a right-aligned value; {@code x} is the right edge. */
    static void valueRight(ParchKit kit, int x, int y, LeaderboardViewData.Row entry, int argb) {
        if (entry.coin()) {
            kit.moneyRight(x, y, entry.value(), 0xFFF0C766, false);
        } else {
            kit.right(x, y, entry.value(), argb, false);
        }
    }

    private int nameW(ParchKit kit, LeaderboardViewData.Row row, int width) {
        // The name column is the row width minus 34 for the rank, the value width, 14 px of
        // padding and, on the own row, the SEN chip plus 16 px. rowH and row both call it, so
        // measuring and drawing wrap at the same width.
        return width - 34 - valueW(kit, row) - 14 - (row.self() ? kit.width("SEN", true) + 16 : 0);
    }

    private int rowH(ParchKit kit, LeaderboardViewData.Row row, int width) {
        int nameW = nameW(kit, row, width);
        List<String> name = ParchBits.lines(kit, row.name(), nameW, false);
        List<String> detail = ParchBits.lines(kit, row.detail(), nameW, false);
        // 10 px per wrapped line plus 6 px of padding, at least 24. Example: one name line and one
        // detail line give 26.
        return Math.max(24, 6 + (name.size() + detail.size()) * 10);
    }

    private void row(ParchKit kit, LeaderboardViewData.Row row, int x, int y, int width, int height) {
        boolean hot = kit.in(x, y, width, height);
        // Hover animation keyed by rank, so rows sharing a rank share it.
        float cool = kit.anim("rk:" + row.rank(), hot ? 1 : 0, 12);
        kit.card(x, y, width, height, row.self() ? 0xF0C766 : 0x6E5A40, cool, row.self());
        if (row.self()) {
            // Pulsing gold tint on the own row: alpha is 16 plus 24 times the pulse value, shifted
            // into the top byte.
            kit.rect(x + 1, y + 1, width - 2, height - 2,
                    ((int) (16 + 24 * kit.pulse(2)) << 24) | 0xF0C766);
        }
        kit.right(x + 26, y + (height - 8) / 2, row.rank() + ".",
                row.self() ? 0xFFF0C766 : 0xFFA8957A, true);

        int nameX = x + 34;
        int nameW = nameW(kit, row, width);
        List<String> name = ParchBits.lines(kit, row.name(), nameW, false);
        List<String> detail = ParchBits.lines(kit, row.detail(), nameW, false);
        // Centers the name and detail block vertically within the row height.
        int at = y + (height - (name.size() + detail.size()) * 10) / 2 + 1;
        for (String line : name) {
            kit.text(nameX, at, line, row.self() ? 0xFFF0D493 : 0xFFEADBC0, false);
            at += 10;
        }
        for (String line : detail) {
            kit.text(nameX, at, line, 0xFFA8957A, false);
            at += 10;
        }
        // The chip sits 6 px past the name column, in the space nameW reserved.
        if (row.self()) kit.chip(nameX + nameW + 6, y + (height - 13) / 2, "SEN", 0xF0C766, true);
        valueRight(kit, x + width - 8, y + (height - 8) / 2, row, VALUE);

        kit.tooltip(x, y, width, height, row.rank() + ". " + row.name()
                + (row.detail().isEmpty() ? "" : "\n" + row.detail())
                + "\n" + row.value() + (row.coin() ? " coin" : "") + (row.self() ? "\nBu sensin" : ""));
    }

    /**
     * The podium: rank 2 / 1 / 3 in blocks whose heights follow the medal
     * order, rising from a shared baseline on the open. Your own rank
     * casts a pulsing glow. Returns the block's height.
     */
    private int podium(ParchKit kit, LeaderboardViewData data, int x, int top, int width, int limit, float rising) {
        int gap = 6;
        // Three equal columns with two 6 px gaps between them.
        int col = (width - gap * 2) / 3;
        // Slots left to right hold second, first and third.
        int[] order = {2, 1, 3};
        // Pillar heights indexed by rank minus one: first 34, second 24, third 16.
        int[] stand = {34, 24, 16};
        int tall = 1;
        for (LeaderboardViewData.Row drawn : data.rows()) {
            if (drawn.rank() <= 3) tall = Math.max(tall, ParchBits.lines(kit, drawn.name(), col - 10, true).size());
        }
        // Half the space, capped at 104, but never below 62 plus 10 per line of the tallest
        // top-three name. Example: limit 280 and one line give min(140, 104) = 104 against 72, so
        // 104.
        int block = Math.max(Math.min(limit / 2, 104), 62 + tall * 10);
        int baseline = top + block;

        kit.well(x - 3, top - 3, width + 6, block + 6, true);
        // Spotlight behind the middle (first place) column.
        kit.gradient(x + col + gap, top, col, block, 0x14F0C766, 0xF0C766);

        for (int slot = 0; slot < 3; slot++) {
            int rank = order[slot];
            int cx = x + slot * (col + gap);
            LeaderboardViewData.Row row = null;
            for (LeaderboardViewData.Row drawn : data.rows()) {
                // If several rows share the rank, the last one wins.
                if (drawn.rank() == rank) row = drawn;
            }
            int color = 0xFF000000 | RANK_COLOR[rank - 1];
            // The middle pillar starts at once, the left once rising passes 0.125 and the right at
            // about 0.22; each takes 0.625 of rising to reach full height.
            float grow = Math.max(0, Math.min(1, rising * 1.6f - (slot == 1 ? 0 : (slot == 0 ? 0.2f : 0.35f))));
            float ease = 1 - (1 - grow) * (1 - grow); // ease-out
            // Example: at rising 0.5 the middle grows 0.8, eases to 0.96, and first place's pillar
            // is round(34 * 0.96) = 33 px.
            int h = Math.round(stand[rank - 1] * ease);
            int pillarTop = baseline - h;
            if (h > 0) {
                kit.rect(cx, pillarTop, col, h, ParchKit.mix(0xFF3A2E24, color, 0.55f));
                kit.gradient(cx + 1, pillarTop + 1, col - 2, h - 1,
                        ParchKit.mix(0xFF2A2018, color, 0.28f), ParchKit.mix(0xFF15100C, color, 0.08f));
                kit.rect(cx + 1, pillarTop + 1, col - 2, 1, ParchKit.mix(color, 0xFFFFFFFF, 0.20f));
                // The rank digit is drawn only on pillars at least 12 px tall.
                if (h >= 12) {
                    kit.center(cx + col / 2, pillarTop + (h - 8) / 2 + 1, String.valueOf(rank), color, true);
                }
            }
            if (row == null) {
                kit.center(cx + col / 2, pillarTop - 12, "-", 0xFF6E604C, false);
                continue;
            }

            boolean over = kit.in(cx, top, col, block);
            float bright = kit.anim("pod:" + rank, over ? 1 : 0, 12);
            if (row.self() || bright > 0.01f) {
                // The own entry's halo alpha is 64 plus 80 times the pulse; others fade in with
                // hover up to 80. Since & binds tighter than |, only the RGB of the rank color is
                // kept under that alpha.
                int halo = row.self() ? (int) (64 + 80 * kit.pulse(1.6f)) : (int) (80 * bright);
                kit.outline(cx - 1, top + 1, col + 2, block - 2, (halo << 24) | RANK_COLOR[rank - 1] & 0xFFFFFF);
            }

            int alpha = Math.round(255 * ease);
            // Text stays hidden until the pillar has eased past about a tenth of its height (alpha
            // 24 of 255).
            if (alpha < 24) continue;
            int fade = alpha << 24;
            int plateY = pillarTop - 11;
            // Coin values use a fixed gold and others the rank color, both with the eased alpha.
            int valueColor = (row.coin() ? 0xF0C766 : color & 0xFFFFFF) | fade;
            if (row.coin()) {
                // Centers by hand with the same width as valueW, since kit.money takes a left x.
                kit.money(cx + (col - (kit.width(row.value(), false) + 11)) / 2,
                        plateY, row.value(), valueColor, false);
            } else {
                kit.center(cx + col / 2, plateY, row.value(), valueColor, false);
            }
            List<String> name = ParchBits.lines(kit, row.name(), col - 10, true);
            // Name lines stack upward, ending 3 px above the value plate.
            int nameY = plateY - 3 - name.size() * 10;
            for (int li = 0; li < name.size(); li++) {
                kit.center(cx + col / 2, nameY + li * 10, name.get(li),
                        ((row.self() ? 0xF0C766 : 0xF0D493) & 0xFFFFFF) | fade, true);
            }
            int mark = nameY - 12;
            // The star mark is dropped when it would rise above the block's top edge.
            if (mark >= top + 2) {
                String glyph = row.self() ? "★ SEN" : "★";
                kit.center(cx + col / 2, mark, glyph, (color & 0xFFFFFF) | fade, row.self());
            }
            kit.tooltip(cx, top, col, block, RANK_NAME[rank - 1] + ": " + row.name()
                    + (row.detail().isEmpty() ? "" : "\n" + row.detail())
                    + "\n" + row.value() + (row.coin() ? " coin" : "") + (row.self() ? "\nBu sensin" : ""));
        }
        return block;
    }

    @Override
    protected boolean key(int keyCode, int modifiers) {
        LeaderboardViewData data = view;
        // Without data no shortcut applies and the key passes on.
        if (data == null) return false;
        // 1-9: switch to that category.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            // Zero-based: key 1 maps to category 0.
            int number = keyCode - GLFW.GLFW_KEY_1;
            if (number < data.tabs().size() && !data.tabs().get(number).selected()) {
                clickSound();
                send("tab", String.valueOf(number));
            }
            // Digit keys are consumed even when they name a missing or already open category.
            return true;
        }
        // Tab / Shift+Tab step through the scoreboards, wrapping into the next or previous category.
        if (keyCode == GLFW.GLFW_KEY_TAB && !data.boards().isEmpty()) {
            int category = selected(data.tabs());
            int next = selected(data.boards()) + ((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1);
            clickSound();
            // Past the last board, picks board 0 of the next category; before the first, board 99
            // of the previous one. floorMod wraps around, and max(1, ...) keeps the modulus
            // non-zero. Example: with 3 categories, Tab at category 2's last board sends "0:0";
            // Shift+Tab at "0:0" sends "2:99".
            if (next >= data.boards().size()) send("pick", Math.floorMod(category + 1,
                    Math.max(1, data.tabs().size())) + ":0");
            else if (next < 0) send("pick", Math.floorMod(category - 1,
                    Math.max(1, data.tabs().size())) + ":99");
            else send("pick", category + ":" + next);
            return true;
        }
        return false;
    }
}
