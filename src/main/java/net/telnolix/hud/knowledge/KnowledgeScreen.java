/*
 * Draws the monster knowledge panel from the latest KnowledgeViewData given to update, and sends
 * player actions to the server as small JSON payloads. Each frame, draw reads the shared static
 * snapshot and adopts it through accept when it is a new object. It then lays out a scrollable
 * sidebar, a filtered and sorted list, and a detail card for the selected row. Filter, sort,
 * search text and selection live in instance fields shared by the click callbacks and the key
 * handlers. Because visible and spans are rebuilt during draw, keyboard navigation uses the layout
 * of the last drawn frame. Until data arrives, only a loading message is shown.
 */
package net.telnolix.hud.knowledge;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

/**
 * The server-driven Monster Knowledge panel: a category sidebar, a searchable and sortable
 * monster list, and a detail card for the selected monster.
 */
@Environment(EnvType.CLIENT)
public class KnowledgeScreen extends ParchScreen {
    /**
     * Pane ids for kit; scrollBy(LIST, 0, true) follows every filter, sort or search change so a
     * new result set starts at the top.
     */
    static final String LIST = "know_list";
    static final String DETAIL = "know_detail";
    /**
     * Minimum list row height; rows with wrapped names grow by LINE_H per extra line.
     */
    static final int ROW_H = 26;
    static final int ROW_GAP = 3;
    static final int LINE_H = 10;
    static final int FILTER_H = 18;
    /**
     * Labels indexed by sort: 0 keeps server order, 1 sorts by name, 2 by reached ranks then
     * progress, 3 by progress.
     */
    static final String[] SORTS = {"Sıra", "Ad", "Derece", "İlerleme"};
    /**
     * Turkish locale for lowercasing in search and name sort, so dotted and dotless i compare the
     * Turkish way, and for digit grouping in kill counts.
     */
    static final java.util.Locale TR = java.util.Locale.forLanguageTag("tr");

    /**
     * Written by update and read once per frame by draw and key; volatile makes a write from any
     * thread visible, and reading it into a local keeps one frame on one snapshot.
     */
    private static volatile KnowledgeViewData view;

    /**
     * Snapshot last passed to accept; draw compares by reference to detect a new push.
     */
    private KnowledgeViewData shown;
    private EditBox search;
    /**
     * Index into data.filters(); 0 disables filtering in rows and count.
     */
    private int filter = 0;
    private int sort = 0;
    /**
     * Selected monster name; it can point outside visible, in which case selected() falls back to
     * the first visible row without changing it.
     */
    private String sel;
    private List<KnowledgeViewData.Row> visible = List.of();
    /**
     * For each visible row, its start and end offset in the list content, reused by the arrow keys
     * to scroll the pick into view.
     */
    private final List<int[]> spans = new ArrayList<>();
    /**
     * Sidebar content height measured last frame, given to pane before this frame measures it
     * again.
     */
    private int sideH;

    public KnowledgeScreen() {
        super("Bilgi Kütüphanesi");
    }

    /**
     * Only swaps the snapshot; the screen picks it up on its next draw.
     */
    public static void update(KnowledgeViewData next) {
        view = next;
    }

    /** Asks the server to open the panel. */
    public static void request() {
        send("open", "");
    }

    /**
     * A null arg is sent as an empty string, so the JSON always carries both op and arg.
     */
    static void send(String op, String arg) {
        JsonObject json = new JsonObject();
        json.addProperty("op", op);
        json.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new KnowledgeViewActionPayload(json.toString()));
    }

    @Override
    protected void init() {
        super.init();
        // Created at a placeholder size; list() moves and resizes it over the drawn field every
        // frame.
        search = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal("Canavar ara")));
        search.setBordered(false);
        search.setMaxLength(32);
        search.setHint(Component.literal("Canavar ara"));
        // Any text change alters the filtered rows, so the list scrolls back to the top when kit
        // exists.
        search.setResponder(q -> {
            if (kit != null) {
                kit.scrollBy(LIST, 0, true);
            }
        });
    }

    @Override
    protected int prefW() {
        return 600;
    }

    @Override
    protected int prefH() {
        return 340;
    }

    @Override
    protected int minW() {
        return 440;
    }

    @Override
    protected int minH() {
        return 240;
    }

    /**
     * While this is true, mainPane reports no pane and key() ignores shortcuts so letters go into
     * the box.
     */
    private boolean typing() {
        return search != null && search.isFocused();
    }

    @Override
    protected String mainPane() {
        return typing() ? null : LIST;
    }

    /**
     * Counts reached steps; a row with null steps counts 0.
     */
    private static int reached(KnowledgeViewData.Row row) {
        int n = 0;
        if (row.steps() != null) {
            for (KnowledgeViewData.Step step : row.steps()) {
                if (step.reached()) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The visible monsters in the order the player asked for, already narrowed by the legend filter and the query. */
    private List<KnowledgeViewData.Row> rows(KnowledgeViewData data) {
        // An empty or all-space query keeps every row that passes the filter.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(TR);
        List<KnowledgeViewData.Row> kept = new ArrayList<>();
        for (KnowledgeViewData.Row row : data.rows()) {
            // Filter 0 keeps all rows; any other value must equal the row's own filter number.
            if (filter > 0 && row.filter() != filter) {
                continue;
            }
            if (!query.isEmpty() && !row.name().toLowerCase(TR).contains(query)) {
                continue;
            }
            kept.add(row);
        }
        switch (sort) {
            case 1 -> kept.sort(java.util.Comparator.comparing((KnowledgeViewData.Row r) -> r.name().toLowerCase(TR)));
            // Sort 2: more reached steps first, then higher progress; rows with 3 reached at 0.8
            // and at 0.2 order 0.8 first, and any row with 4 reached comes before both.
            case 2 -> kept.sort(java.util.Comparator
                    .comparingInt((KnowledgeViewData.Row r) -> -reached(r))
                    .thenComparingDouble(r -> -r.progress()));
            // Sort 3: descending progress, but rows with at least 4 reached steps score 2.0 and so
            // come before any row whose progress is below 2.
            case 3 -> kept.sort(java.util.Comparator.comparingDouble(r -> -(reached(r) >= 4 ? 2.0 : r.progress())));
            default -> {
                // Keeps the order the server sent.
            }
        }
        return kept;
    }

    /**
     * Keeps sel when that name is still among all rows, not just visible ones; otherwise it picks
     * the first row, or null for an empty snapshot.
     */
    private void accept(KnowledgeViewData next) {
        if (sel == null || next.rows().stream().noneMatch(r -> r.name().equals(sel))) {
            sel = next.rows().isEmpty() ? null : next.rows().getFirst().name();
        }
        shown = next;
    }

    /**
     * Returns the row matching sel, or the first visible row when sel is filtered out; null only
     * when nothing is visible.
     */
    private KnowledgeViewData.Row selected() {
        for (KnowledgeViewData.Row row : visible) {
            if (row.name().equals(sel)) {
                return row;
            }
        }
        return visible.isEmpty() ? null : visible.getFirst();
    }

    /**
     * Ignoring a repeat of the current name avoids restarting the scroll and animation on a second
     * click.
     */
    private void select(String name) {
        if (name == null || name.equals(sel)) {
            return;
        }
        sel = name;
        // Scroll the detail card back to the top and replay the pick animation.
        if (kit != null) {
            kit.scrollBy(DETAIL, 0, true);
            kit.kick("pick", 1f);
        }
    }

    @Override
    protected void draw(ParchKit k) {
        KnowledgeViewData data = view;
        k.close(this::onClose);
        if (search != null) {
            // Hidden at the start of each frame and shown again only by list(), so it stays hidden
            // on the loading screen.
            search.setVisible(false);
        }
        if (data == null) {
            k.header("BİLGİ KÜTÜPHANESİ", null);
            k.empty(k.w() / 2, k.h() / 2, "Bilgi kütüphanesi yükleniyor", null);
            return;
        }
        if (data != shown) {
            accept(data);
        }
        k.header(data.title(), null);

        int top = 36;
        int foot = k.h() - 14;
        // Sidebar width is a quarter of the panel, clamped to 120..150: at width 600 it is 150,
        // and at 440 it is 120.
        int sideW = Math.max(120, Math.min(150, k.w() / 4));

        // The sidebar scrolls in its own pane.
        int py = k.pane("know_side", 14, top, sideW, foot - top, sideH);
        // sidebar returns its bottom y; subtracting its start (top - py) gives the content height
        // for next frame's pane call.
        sideH = sidebar(k, data, 14, top - py, sideW) - (top - py);
        k.endPane();

        int lx = 14 + sideW + 10;
        int right = k.w() - 14;
        // List width is 48% of what remains, clamped to 150..230: with width 600 and sideW 150, lx
        // is 174, right is 586, and 412 * 0.48 truncates to 197.
        int lw = Math.max(150, Math.min(230, (int) ((right - lx) * 0.48)));
        int rx = lx + lw + 14;

        // Recomputed before list and detail so both, and the key handlers afterwards, see the same
        // rows.
        visible = rows(data);
        list(k, data, lx, top, lw, foot);
        detail(k, rx, top, right, foot);
    }

    private int sidebar(ParchKit k, KnowledgeViewData data, int x, int y, int w) {
        // The points text wraps to the well's inner width, and each wrapped line adds LINE_H to
        // the well height.
        List<String> pts = k.wrap(data.points(), w - 14, false);
        int levelH = 30 + pts.size() * LINE_H;
        k.well(x, y, w, levelH, true);
        k.shadowed(x + 7, y + 6, data.level(), 0xfff0d493, true);
        k.bar("level", x + 7, y + 19, w - 14, 4, data.progress(), 0xe0b456);
        int ty = y + 27;
        for (String line : pts) {
            k.text(x + 7, ty, line, 0xffa8957a, false);
            ty += LINE_H;
        }
        ty = y + levelH;
        k.tooltip(x, y, w, ty - y, data.level() + "\n" + data.points()
                + "\nBir canavarda yeni dereceye ulaştıkça bilgi puanı kazanırsın.");
        ty += 8;

        k.section(x + 2, ty, w - 2, "AKTİF BONUSLAR");
        ty += 13;
        for (String bonus : data.bonuses()) {
            // Each bonus is "label|value", split at the first bar only; without a bar the value is
            // empty.
            String[] parts = bonus.split("\\|", 2);
            k.stat(x + 2, ty, w - 4, parts[0], parts.length > 1 ? parts[1] : "", 0xff9bcb6b);
            ty += 11;
        }
        ty += 7;

        k.section(x + 2, ty, w - 2, "KATEGORİLER");
        ty += 13;
        for (int i = 0; i < data.filters().size(); i++) {
            KnowledgeViewData.Filter legend = data.filters().get(i);
            // Copy of i for the lambda, which cannot capture the changing loop variable.
            int index = i;
            boolean active = filter == i;
            k.row("filter:" + i, x, ty, w, FILTER_H, active,
                    active ? null : () -> {
                        filter = index;
                        kit.scrollBy(LIST, 0, true);
                    });
            // The active label is bold only while it still fits beside the count.
            String counter = String.valueOf(count(data, i));
            // Width left for the label after the count and padding; the bold check compares
            // against it.
            int cap = w - 16 - k.width(counter, false) - 6;
            boolean bold = active && k.width(legend.label(), true) <= cap;
            k.text(x + 8, ty + 5, legend.label(), active ? 0xfff0d493 : 0xffeadbc0, bold);
            k.right(x + w - 7, ty + 5, counter, 0xffa8957a, false);
            k.tooltip(x, ty, w, FILTER_H, legend.label() + ": " + legend.count() + " canavar"
                    + (i < 9 ? "\nKısayol: " + (i + 1) : ""));
            ty += FILTER_H + 3;
        }
        return ty;
    }

    /**
     * Index 0 counts all rows; otherwise counts matching rows, and if none match but a legend
     * exists, it uses that legend's count from the server.
     */
    private static int count(KnowledgeViewData data, int filter) {
        if (filter == 0) {
            return data.rows().size();
        }
        int n = 0;
        for (KnowledgeViewData.Row row : data.rows()) {
            if (row.filter() == filter) {
                n++;
            }
        }
        return n == 0 && data.filters().size() > filter ? data.filters().get(filter).count() : n;
    }

    private void list(ParchKit k, KnowledgeViewData data, int x, int y, int w, int foot) {
        String sortLabel = "Sırala: " + SORTS[sort];
        // The sort button is sized to its label, and the search field takes the rest of the width
        // less a 6 px gap.
        int sbw = k.width(sortLabel, false) + 18;
        int fw = w - sbw - 6;
        // Keep the edit box over the drawn field; it is hidden again at the start of each frame.
        k.field(x, y - 2, fw, 16, typing());
        if (search != null) {
            search.setX(k.screenX(x + 4));
            search.setY(k.screenY(y + 2));
            // Sizes are in panel units, so they are scaled by k.scale() into screen pixels, with
            // minimums of 10 wide and 8 high.
            search.setWidth(Math.max(10, Math.round((fw - 8) * k.scale())));
            search.setHeight(Math.max(8, Math.round(9 * k.scale())));
            search.setVisible(true);
        }
        k.tooltip(x, y - 2, fw, 16, "Ada göre ara (F)");
        k.button("sort", x + w - sbw, y - 2, sbw, 16, sortLabel, 0, false, () -> {
            sort = (sort + 1) % SORTS.length;
            kit.scrollBy(LIST, 0, true);
        });
        k.tooltip(x + w - sbw, y - 2, sbw, 16, "Sıralamayı değiştir (S): " + String.join(" / ", SORTS));

        int py = y + 20;
        int ph = foot - py;
        k.well(x - 3, py - 3, w + 6, ph + 6, false);
        // Each row gets its offsets, separated by ROW_GAP; heights 26 and 36 give spans [0,26] and
        // [29,65] and total 68.
        spans.clear();
        int total = 0;
        for (KnowledgeViewData.Row row : visible) {
            int rh = rowH(k, row, w);
            spans.add(new int[]{total, total + rh});
            total += rh + ROW_GAP;
        }
        // The trailing gap is left out of the content height (65 in that example), and an empty
        // list gives 0.
        int top = k.pane(LIST, x, py, w, ph, Math.max(0, total - ROW_GAP));
        for (int i = 0; i < visible.size(); i++) {
            int ry = py - top + spans.get(i)[0];
            int rh = spans.get(i)[1] - spans.get(i)[0];
            // Rows lying wholly outside the pane viewport are not drawn.
            if (ry + rh < py || ry > py + ph) {
                continue;
            }
            row(k, visible.get(i), x, ry, w, rh);
        }
        k.endPane();

        if (visible.isEmpty()) {
            boolean searched = search != null && !search.getValue().isBlank();
            k.empty(x + w / 2, py + ph / 2,
                    searched ? "Aramaya uyan canavar yok" : "Bu kategoride canavar yok",
                    searched ? "Aramayı değiştir" : null);
        }
    }

    private List<String> nameLines(ParchKit k, KnowledgeViewData.Row row, int w) {
        // Wrap width is w minus 53 (icon column 26, badge 16, gaps 11), the same as budget in
        // row(), so rowH and row agree on line count.
        return k.wrap(row.name(), w - 26 - 16 - 11, false);
    }

    private int rowH(ParchKit k, KnowledgeViewData.Row row, int w) {
        // 4 px top, one LINE_H per name line, 12 for the kill line; one line gives 26, two lines
        // give 36.
        return Math.max(ROW_H, 4 + nameLines(k, row, w).size() * LINE_H + 12);
    }

    private void row(ParchKit k, KnowledgeViewData.Row row, int x, int y, int w, int h) {
        boolean on = row.name().equals(sel);
        // The selected row has no click action.
        k.row("mon:" + row.name(), x, y, w, h, on, on ? null : () -> select(row.name()));
        // Icon on the left, rank badge on the right, the name and kill bar between them.
        k.itemIcon(x + 5, y + (h - 16) / 2, row.icon() != null ? row.icon() : "minecraft:zombie_head");
        if (row.locked()) {
            k.rect(x + 5, y + (h - 16) / 2, 16, 16, 0x90120e0b);
        }
        int rankW = 16;
        int rx = x + w - rankW - 5;
        int ry = y + (h - 16) / 2;
        // rankColor is plain RGB; OR-ing 0xff000000 makes it opaque.
        k.rect(rx, ry, rankW, 16, 0xff000000 | row.rankColor());
        k.rect(rx + 1, ry + 1, rankW - 2, 14, ParchKit.mix(0xff120e0b, 0xff000000 | row.rankColor(), 0.18f));
        k.center(rx + rankW / 2 + 1, ry + 4, row.rank(), 0xff000000 | row.rankColor(), true);

        int nx = x + 26;
        int budget = rx - 6 - nx;
        int ty = y + 4;
        for (String line : nameLines(k, row, w)) {
            k.text(nx, ty, line, row.locked() ? 0xff6e604c : on ? 0xfff0d493 : 0xffeadbc0, false);
            ty += LINE_H;
        }
        int kills = k.width(row.kills(), false);
        k.text(nx, ty + 1, row.kills(), row.locked() ? 0xff6e604c : 0xffa8957a, false);
        // The kill bar is drawn only if more than 12 px remain after the kill text and a 6 px gap.
        if (budget - kills - 6 > 12) {
            k.bar("mon:" + row.name(), nx + kills + 6, ty + 3, budget - kills - 6, 3, row.progress(),
                    row.rankColor() == 0x6e604c ? 0x5a4734 : row.rankColor());
        }
        k.tooltip(x, y, w, h, row.tooltip());
    }

    private void detail(ParchKit k, int x, int top, int right, int foot) {
        int w = right - x - 8;
        KnowledgeViewData.Row row = selected();
        k.well(x - 3, top - 5, w + 6, foot - top + 8, true);
        if (row == null) {
            k.empty(x + w / 2, (top + foot) / 2, "Canavar seçilmedi", null);
            return;
        }
        // Measure the card first so the pane knows its content height; the pick pulse slides it in.
        int height = body(k, row, x, 0, w, false);
        int py = k.pane(DETAIL, x, top - 2, w, foot - top + 2, height);
        body(k, row, x, top - 2 - py + Math.round(k.anim("pick", 0f, 7f) * 5f), w, true);
        k.endPane();
    }

    /**
     * Both passes run the same layout arithmetic and only drawing is gated by draw, so any new
     * element must advance my the same way in both or the measured height drifts.
     */
    private int body(ParchKit k, KnowledgeViewData.Row row, int x, int y, int w, boolean draw) {
        int bx = x + 6;
        int dw = w - 12;
        int ty = y + 6;
        if (draw) {
            k.slot(bx, ty, 26, 0f);
            k.itemIcon(bx + 5, ty + 5, row.icon() != null ? row.icon() : "minecraft:zombie_head");
        }
        // The name wraps rather than being cut.
        List<String> lines = k.wrap(row.name(), dw - 32, true);
        // A one-line name moves down 2 px to sit level with the icon.
        int my = ty + (lines.size() == 1 ? 2 : 0);
        for (String name : lines) {
            if (draw) {
                k.shadowed(bx + 32, my, name, 0xfff0c766, true);
            }
            my += 11;
        }
        if (row.category() != null) {
            // A chip too wide for the space beside the icon moves below it.
            int chipW = k.width(row.category(), false) + 10;
            if (chipW > dw - 32) {
                // A wrapped chip starts no higher than ty + 28, just below the 26 px icon slot.
                my = Math.max(my, ty + 28);
            }
            if (draw) {
                k.chip(chipW > dw - 32 ? bx : bx + 32, my, row.category(), 0xa8957a, false);
            }
            my += 15;
        }
        // Content below the header starts at least at ty + 34, even for a short name without a
        // chip.
        my = Math.max(ty + 30, my) + 4;
        if (row.lore() != null && !row.lore().isBlank()) {
            for (String line : k.wrap(row.lore(), dw, false)) {
                if (draw) {
                    k.text(bx, my, line, 0xffa8957a, false);
                }
                my += LINE_H;
            }
            my += 6;
        }

        if (draw) {
            k.section(bx, my, dw, "İLERLEME");
        }
        my += 13;
        if (draw) {
            k.text(bx, my, "Derece", 0xffa8957a, false);
            k.right(bx + dw, my, row.rank(), 0xff000000 | row.rankColor(), true);
        }
        my += 11;
        if (draw) {
            k.text(bx, my, "Kesim", 0xffa8957a, false);
            k.right(bx + dw, my, row.kills(), 0xffeadbc0, false);
        }
        my += 11;
        if (draw) {
            k.bar("det:" + row.name(), bx, my, dw, 4, row.progress(),
                    row.rankColor() == 0x6e604c ? 0xe0b456 : row.rankColor());
        }
        my += 10;

        if (row.steps() != null && !row.steps().isEmpty()) {
            if (draw) {
                k.section(bx, my, dw, "DERECELER");
            }
            my += 13;
            for (KnowledgeViewData.Step step : row.steps()) {
                if (draw) {
                    int full = 0xff000000 | step.color();
                    k.rect(bx, my, 14, 14, step.reached() ? full : ParchKit.mix(0xff3a2e24, full, 0.35f));
                    k.rect(bx + 1, my + 1, 12, 12, step.reached()
                            ? ParchKit.mix(0xff120e0b, full, 0.35f) : 0xff120e0b);
                    k.center(bx + 8, my + 3, step.rank(), step.reached() ? full : 0xff6e604c, true);
                    // Formats with Turkish digit grouping.
                    String n = String.format(TR, "%,d kesim", step.kills());
                    k.text(bx + 20, my + 3, n, step.reached() ? 0xffeadbc0 : 0xffa8957a, false);
                    String pts = "+" + step.points() + " puan" + (step.reached() ? " ✔" : "");
                    // The points show only when they fit beside the kill count.
                    if (k.width(n, false) + k.width(pts, false) + 26 <= dw) {
                        k.right(bx + dw, my + 3, pts, step.reached() ? 0xff9bcb6b : 0xff6e604c, false);
                    }
                    k.tooltip(bx, my, dw, 14, step.rank() + " derecesi: " + n
                            + ", +" + step.points() + " bilgi puanı" + (step.reached() ? "\nUlaşıldı" : ""));
                }
                my += 17;
            }
        }
        // Height from the card's top to the last step plus 4 px padding.
        return my - y + 4;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (typing() && (event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE
                || event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                || event.key() == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER)) {
            // Esc or Enter only leaves the search box instead of closing the screen.
            search.setFocused(false);
            // Clears the screen's focus too, so later keys reach key() instead of the box.
            setFocused(null);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    protected boolean key(int key, int scanCode) {
        KnowledgeViewData data = view;
        // Returning false while typing lets letters and digits reach the search box.
        if (data == null || typing()) {
            return false;
        }
        // 1-9 pick the category of that number.
        if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_1 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_9) {
            // Key 1 maps to category 0, the all-rows entry.
            int index = key - org.lwjgl.glfw.GLFW.GLFW_KEY_1;
            if (index < data.filters().size() && filter != index) {
                clickSound();
                filter = index;
                kit.scrollBy(LIST, 0, true);
            }
            // Digits are consumed even when out of range or already active.
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_F && search != null) {
            setFocused(search);
            search.setFocused(true);
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_S) {
            clickSound();
            sort = (sort + 1) % SORTS.length;
            kit.scrollBy(LIST, 0, true);
            return true;
        }
        if ((key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN || key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP) && !visible.isEmpty()) {
            // With sel not visible, at stays -1: Down gives 0, and Up gives max(0, -2) = 0, so
            // both pick the first row.
            int at = -1;
            for (int i = 0; i < visible.size(); i++) {
                if (visible.get(i).name().equals(sel)) {
                    at = i;
                }
            }
            int next = Math.max(0, Math.min(visible.size() - 1, at + (key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            // At either end next equals at and nothing changes.
            if (next != at) {
                select(visible.get(next).name());
                // Guards spans, built last frame, in case it has fewer entries than visible.
                if (next < spans.size()) {
                    kit.reveal(LIST, spans.get(next)[0], spans.get(next)[1]);
                }
            }
            return true;
        }
        return false;
    }
}
