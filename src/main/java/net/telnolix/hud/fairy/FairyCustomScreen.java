/*
 * Draws a client-side fairy management screen from a view snapshot supplied through the static
 * update methods, and turns every click or shortcut key into a small JSON op/arg message sent to
 * the server. Nothing changes locally after an action; the screen only repaints when a new
 * snapshot replaces the stored one. Each frame, draw copies the snapshot once, paints the sidebar
 * (active fairy card and section tabs) and an optional message strip, then fills one scrollable
 * pane with whichever section the snapshot carries. The pane's scroll length comes from the height
 * drawn on the previous frame. key offers number, Tab and Enter shortcuts that reuse the same send
 * and op helpers as the buttons.
 */
package net.telnolix.hud.fairy;

import com.google.gson.JsonObject;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import org.lwjgl.glfw.GLFW;

/**
 * Client-side renderer for the fairy view. It paints the data model received from the server
 * and forwards interactions to the server; no actions are applied locally.
 */
@Environment(EnvType.CLIENT)
public class FairyCustomScreen extends ParchScreen {

    /**
     * Pane id shared by mainPane, the scroll reset in draw and the pane opened for section
     * content, so all three refer to the same scroll state.
     */
    static final String MAIN = "fairy_main";

    static final int SIDE_W = 140;
    static final int NAV_H = 18;
    static final int NAV_GAP = 2;
    /**
     * Each item sits in a 20px cell, but its frame is only SLOT (18px) wide, which leaves a 2px
     * gap between neighbours; the click and tooltip areas use the full cell starting 1px up and
     * left of the frame.
     */
    static final int CELL = 20; // slot cell size
    static final int SLOT = 18; // item icon size
    /**
     * Used as the 1px drop shadow behind stack amounts in slot.
     */
    static final int INK = 0xFF2A1A08;

    /**
     * Volatile so a snapshot written by update is seen by the thread that next runs draw or key.
     * Both methods copy it into a local once, so a whole frame or key press works on one
     * consistent snapshot even if a new one arrives midway.
     */
    private static volatile FairyViewData view;
    /**
     * Kept separately from the view snapshot; only cleared by reset, never by a null update.
     */
    private static ClientFairyData hud;
    /**
     * Height of the content drawn in the previous frame, passed to the pane as its scroll extent.
     * It starts at 0 and stays stale while the empty-state or loading branch returns early.
     */
    private int contentH;
    /**
     * Starts at -1, which no tab index equals, so the first frame with data always resets the
     * scroll.
     */
    private int lastTab = -1;
    private boolean lastNpc;
    /**
     * Last message shown, compared each frame so the highlight animation is kicked only when the
     * text changes, not on every repaint.
     */
    private String lastMsg;

    public FairyCustomScreen() {
        super("Peri");
    }

    public static void update(FairyViewData data) {
        // Accepts null, which puts draw back into its loading state and makes key ignore input.
        view = data;
    }

    public static void update(ClientFairyData data) {
        // A null payload is ignored, so the last known data survives; only reset clears it.
        if (data != null) hud = data;
    }

    public static ClientFairyData hud() {
        return hud;
    }

    /**
     * Clears both snapshots, so the next open starts in the loading state until update supplies
     * data.
     */
    public static void reset() {
        hud = null;
        view = null;
    }

    @Override
    protected int prefW() {
        return 580;
    }

    @Override
    protected int prefH() {
        return 330;
    }

    @Override
    protected int minW() {
        return 464;
    }

    @Override
    protected int minH() {
        return 254;
    }

    @Override
    protected String mainPane() {
        return MAIN;
    }

    // ------------------------------------------------------------------- actions

    static void send(String op, String arg) {
        // Payload shape is {"op": op, "arg": arg}. A null arg is sent as an empty string, so the
        // server always receives both keys. Example: send("tab", "2") produces
        // {"op":"tab","arg":"2"}.
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new FairyViewActionPayload(o.toString()));
    }

    /**
     * Action that sends op/arg to the server. Hatching also closes the screen.
     */
    private Runnable op(String op, String arg) {
        // The send happens when the Runnable runs, not when op is called, so draw can build these
        // freely each frame. Only "hatch" closes the screen after sending; every other op leaves
        // it open to wait for the next snapshot.
        return () -> {
            send(op, arg);
            if (op.equals("hatch")) onClose();
        };
    }

    // ------------------------------------------------------------------- layout helpers

    static int selectedTab(FairyViewData d) {
        // Returns the first selected tab, or 0 when none is marked or the list is empty. The
        // callers rely on this default, for example Tab cycling from 0.
        for (int i = 0; i < d.tabs().size(); i++) if (d.tabs().get(i).selected()) return i;
        return 0;
    }

    /** Button width for a label: text width plus 20px padding. */
    static int bw(ParchKit kit, String label, boolean bold) {
        // Example: a label 60px wide gives an 80px button.
        return kit.width(label, bold) + 20;
    }

    // ------------------------------------------------------------------- draw

    @Override
    protected void draw(ParchKit k) {
        // The snapshot is read once, so a concurrent update cannot switch sections between the
        // checks below.
        FairyViewData d = view;
        // The close control is registered before the null check, so the screen can be closed while
        // still loading.
        k.close(this::onClose);
        if (d == null) {
            k.header("PERİ", null);
            k.empty(k.w() / 2, k.h() / 2, "Peri yükleniyor", null);
            return;
        }

        // Reset the main pane's scroll when the tab or the npc mode changes.
        int ti = selectedTab(d);
        // Compared against the previous frame's values. Changing either one scrolls MAIN back to
        // the top, so a new section never opens at the old scroll position.
        if (ti != lastTab || d.npc() != lastNpc) {
            k.scrollBy(MAIN, 0, true);
            lastTab = ti;
            lastNpc = d.npc();
        }

        k.header(d.title(), d.npc() ? "Peri uyandır ve geliştir" : "Perin ve ayarları");

        // Fixed margins: a 14px outer margin and 36px reserved for the header. The sidebar takes
        // the full height down to the bottom margin.
        int sx = 14;
        int sy = 36;
        int sh = k.h() - sy - 14;
        sidebar(k, d, sx, sy, sh);

        // The content column starts 12px right of the sidebar. At the preferred width of 580 this
        // gives cx = 166 and cw = 580 - 22 - 166 = 392; at the minimum width of 464, cw = 276. The
        // section layouts below switch at 342 and 360, so this width decides whether they split
        // into columns.
        int cx = sx + SIDE_W + 12;
        int cy = sy;
        int cw = k.w() - 14 - 8 - cx;

        // Local message — outside the pane, always visible, pops on change.
        if (d.message() != null && !d.message().isEmpty()) {
            List<String> lines = k.wrap(d.message(), cw - 16, false);
            // 10px per wrapped line plus 8px padding. Example: two lines give an 28px strip, and
            // the content below moves down by 34px.
            int mh = lines.size() * 10 + 8;
            if (!d.message().equals(lastMsg)) k.kick("msg", 1f);
            lastMsg = d.message();
            // The border colour blends from the base colour toward the highlight by the "msg"
            // animation, which the kick above starts on a new message.
            k.rect(cx, cy, cw, mh, ParchKit.mix(0xFF6E5A40, 0xFFF0D493, k.anim("msg", 0f, 1.5f)));
            k.gradient(cx + 1, cy + 1, cw - 2, mh - 2, 0xFF2E2416, 0xFF211A12);
            k.rect(cx + 1, cy + 1, 2, mh - 2, 0xFFF0C766);
            int ly = cy + 5;
            for (String line : lines) {
                k.text(cx + 9, ly, line, 0xFFF0C766, false);
                ly += 10;
            }
            cy += mh + 6;
        }

        // An empty-state text replaces the whole pane. It is centred vertically between cy and the
        // bottom margin by moving up half its height (5px per 10px line), and the method returns
        // before the pane opens.
        if (d.empty() != null) {
            List<String> lines = k.wrap(String.join(" ", d.empty()), cw - 20, false);
            int ey = (cy + k.h() - 14) / 2 - lines.size() * 5;
            for (String line : lines) {
                k.center(cx + cw / 2, ey, line, 0xFFA8957A, false);
                ey += 10;
            }
            return;
        }

        // One scrollable pane carries the selected tab's content.
        int vh = k.h() - 14 - cy;
        // The value returned by pane is subtracted from cy, so off is where content starts once
        // the pane has applied its offset. Every section draws from off and returns its bottom y.
        int off = cy - k.pane(MAIN, cx, cy, cw, vh, contentH);
        int end = off;
        // Only the first non-null section in this order is drawn, even if the snapshot carries
        // several.
        if (d.info() != null) {
            end = drawInfo(k, d, cx, off, cw);
        } else if (d.skills() != null) {
            end = drawSkills(k, d, cx, off, cw);
        } else if (d.feed() != null) {
            end = drawFeed(k, d.feed(), cx, off, cw);
        } else if (d.settings() != null) {
            end = drawSettings(k, d.settings(), cx, off, cw);
        } else if (d.nest() != null) {
            end = drawNest(k, d.nest(), cx, off, cw);
        } else if (d.hatch() != null) {
            end = drawHatch(k, d, cx, off, cw);
        } else if (d.growth() != null) {
            end = drawGrowth(k, d, cx, off, cw);
        }
        k.endPane();
        // Drawn height, clamped at 0, becomes next frame's scroll extent. endPane must come first
        // so the pane is closed before the method returns.
        contentH = Math.max(0, end - off);
    }

    // ------------------------------------------------------------------- sidebar

    private void sidebar(ParchKit k, FairyViewData d, int x, int y, int h) {
        // Draws top-down and advances cy past each block, so the tab list starts wherever the
        // active card ends.
        int cy = y;
        // Active fairy card
        FairyViewData.Fairy active = d.active();
        if (active == null) {
            k.well(x, cy, SIDE_W, 40, true);
            k.center(x + SIDE_W / 2, cy + 10, "Aktif perin yok", 0xFFA8957A, false);
            k.center(x + SIDE_W / 2, cy + 22,
                    d.npc() ? "Uyandır ile bir peri al" : "Yuva'dan bir peri seç", 0xFF6E604C, false);
            cy += 46;
        } else {
            // Experience text wraps to the card's inner width. The name wraps narrower because it
            // shares the row with the 36px icon slot, drawn bold.
            List<String> tlines = k.wrap(active.exp(), SIDE_W - 14, false);
            List<String> nlines = k.wrap(active.tier(), SIDE_W - 56, true);
            // Example: a one-line name gives max(46, 8 + 11 + 12) = 46. With two experience lines,
            // chh = 46 + 10 + 20 + 4 = 80.
            int inner = Math.max(46, 8 + nlines.size() * 11 + 12);
            int chh = inner + 10 + tlines.size() * 10 + 4;
            int tcol = ParchKit.argb(active.color());
            float hov = k.anim("fcard", k.in(x, cy, SIDE_W, chh) ? 1f : 0f, 12f);
            k.card(x, cy, SIDE_W, chh, active.color(), hov, false);
            k.slot(x + 8, cy + 6, 36, 0f);
            // The pulse value scales the alpha byte, which is shifted into the top 8 bits and
            // combined with the fairy colour's low 24 bits. This gives a breathing outline in the
            // fairy's own colour.
            int gl = (int) (0x30 + 0x40 * k.pulse(2.4f));
            k.outline(x + 7, cy + 5, 38, 38, (gl << 24) | (active.color() & 0xFFFFFF));
            // If icon reports it could not draw the id, it is drawn as an item instead, offset to
            // the slot centre.
            if (!k.icon(x + 10, cy + 8, active.icon(), true, 0xFFFFFFFF)) {
                k.itemIcon(x + 18, cy + 16, active.icon());
            }
            int ly = cy + 8;
            for (String l : nlines) {
                k.text(x + 50, ly, l, tcol, true);
                ly += 11;
            }
            k.text(x + 50, ly + 1, "Sv. " + active.level() + " / " + active.maxLevel(), 0xFFEADBC0, false);
            int fy = cy + inner;
            k.bar("fexp", x + 7, fy, SIDE_W - 14, 4, active.fraction(), 0x9BCB6B);
            int sly = fy + 8;
            for (String l : tlines) {
                k.text(x + 7, sly, l, 0xFFA8957A, false);
                sly += 10;
            }
            k.tooltip(x, cy, SIDE_W, chh, active.tooltip());
            cy += chh + 6;
        }

        k.text(x + 2, cy, "BÖLÜMLER", 0xFF6E604C, false);
        cy += 11;
        for (int i = 0; i < d.tabs().size(); i++) {
            FairyViewData.Tab t = d.tabs().get(i);
            // Rows that would pass the sidebar's bottom edge are skipped, along with all later
            // rows. Their number shortcuts in key still work.
            if (cy + NAV_H > y + h) break;
            final int idx = i;
            // The selected tab gets no action, so clicking it sends nothing. Other rows send their
            // zero-based index, captured in idx because the loop variable cannot be used inside
            // the lambda.
            k.row("tab" + i, x, cy, SIDE_W, NAV_H, t.selected(), t.selected() ? null : () -> send("tab", String.valueOf(idx)));
            k.text(x + 9, cy + 5, t.label(), t.selected() ? 0xFFF0D493 : 0xFFEADBC0, t.selected());
            k.right(x + SIDE_W - 7, cy + 5, String.valueOf(i + 1), 0xFF6E604C, false);
            k.tooltip(x, cy, SIDE_W, NAV_H, t.label() + "\nKısayol: " + (i + 1));
            cy += NAV_H + NAV_GAP;
        }
    }

    // ------------------------------------------------------------------- shared pieces

    /** One item cell: beveled frame, icon, optional count, empty / offer styling. */
    private void slot(ParchKit k, int x, int y, FairyViewData.Slot s, Runnable click) {
        // A cell counts as empty only when kind is 0 and it has no abbreviation. The padding slots
        // built in drawSettings meet both conditions, so they draw as bare frames.
        boolean empty = s.kind() == 0 && s.abbr().isEmpty();
        // Hover is tracked only for clickable cells, so display-only cells never highlight.
        boolean hovered = click != null && k.in(x - 1, y - 1, CELL, CELL);
        // Hover eases the frame toward the highlight colour.
        float hv = k.anim("slot:" + x + ":" + y, hovered ? 1f : 0f, 16f);
        // Selected cells always use the gold frame. Otherwise, empty or kind-2 cells start from
        // the darker base, other cells from the bronze base, and both blend toward the highlight
        // by hv.
        int frame = s.selected() ? 0xFFF0C766
                : ParchKit.mix(empty || s.kind() == 2 ? 0xFF2A211A : 0xFF6A563F, 0xFFC9A04A, hv);
        k.rect(x, y, SLOT, SLOT, frame);
        k.rect(x + 1, y + 1, SLOT - 2, SLOT - 2, s.selected() ? 0xFF3A2D16 : 0xFF0C0906);
        if (!empty) {
            // Fallback chain: a registered icon, then an item icon (skipped for kind 2 or a
            // missing icon), then the abbreviation as text. Kind 2 is drawn dimmed at every step.
            boolean iconDrawn = k.icon(x + 1, y + 1, s.icon(), false, s.kind() == 2 ? 0xFF6E604C : 0xFFFFFFFF);
            if (!iconDrawn && s.icon() != null && !s.icon().isEmpty() && s.kind() != 2) {
                k.itemIcon(x + 1, y + 1, s.icon());
                iconDrawn = true;
            }
            if (!iconDrawn) {
                k.center(x + SLOT / 2, y + 5, s.abbr(), s.kind() == 2 ? 0xFF6E604C : 0xFFA8957A, false);
            }
            if (!s.amount().isEmpty()) {
                // The amount is drawn twice: first 1px down-right in INK as a shadow, then in its
                // real colour on top.
                k.right(x + SLOT + 1, y + 11, s.amount(), INK, false);
                k.right(x + SLOT, y + 10, s.amount(), s.kind() == 2 ? 0xFF6E604C : 0xFFFFFFFF, false);
            }
        }
        // Click and tooltip areas cover the full 20px cell, offset 1px up-left of the 18px frame.
        if (click != null) k.area(x - 1, y - 1, CELL, CELL, click);
        if (s.tooltip() != null) k.tooltip(x - 1, y - 1, CELL, CELL, s.tooltip());
    }

    private int stepper(ParchKit k, String id, int right, int y, String value, boolean decOn, Runnable dec, boolean incOn, Runnable inc, String tip) {
        // The field is at least 46px wide, so short values such as "%5" do not shrink the control.
        int w = Math.max(46, k.width(value, false) + 14);
        // Total width is w + 40 (two 18px buttons plus two 2px gaps), laid out leftward from
        // right. The returned left edge lets callers fit a bar in the remaining space.
        int x = right - 18 - 2 - w - 2 - 18;
        // A disabled side gets state 3 and no action, so it neither looks nor acts clickable.
        k.button(id + "-", x, y, 18, 16, "−", decOn ? 0 : 3, false, decOn ? dec : null);
        k.field(x + 20, y, w, 16, false);
        k.center(x + 20 + w / 2, y + 4, value, 0xFFF0D493, false);
        k.button(id + "+", x + 20 + 2 + w, y, 18, 16, "+", incOn ? 0 : 3, false, incOn ? inc : null);
        k.tooltip(x, y, right - x, 16, tip);
        return x;
    }

    private void toggle(ParchKit k, String id, int right, int y, boolean on, Runnable a, String tip) {
        int w = 26;
        int x = right - w;
        // Sliding knob: the track, its fill and the knob position follow one on/off animation.
        float s = k.anim("sw:" + id, on ? 1f : 0f, 12f);
        boolean hov = k.in(x, y, w, 14);
        int track = ParchKit.mix(
                ParchKit.mix(0xFF4A3F33, 0xFF5E8A3A, s),
                0xFFF0D493, hov ? 0.3f : 0f);
        k.rect(x, y, w, 14, track);
        k.rect(x + 1, y + 1, w - 2, 12, ParchKit.mix(0xFF2A231C, 0xFF3E5E25, s));
        // The knob travels 12px, from x + 2 when off to x + 14 when on, following the same eased
        // value as the colours. Mid-animation frames place it in between.
        int kx = x + 2 + Math.round((w - 14) * s);
        k.rect(kx, y + 2, 10, 10, ParchKit.mix(0xFFA8957A, 0xFFEADBC0, s));
        // The click area only runs the given action; the on/off state comes from the next
        // snapshot, not from this click.
        k.area(x, y, w, 14, a);
        k.tooltip(x, y, w, 14, tip);
    }

    /**
     * Draws wrapped text at 10px per line and returns the y just below it. Text that wraps to no
     * lines returns y unchanged.
     */
    private int lines(ParchKit k, int x, int y, String text, int w, int col) {
        for (String line : k.wrap(text, w, false)) {
            k.text(x, y, line, col, false);
            y += 10;
        }
        return y;
    }

    // ------------------------------------------------------------------- Info

    private int drawInfo(ParchKit k, FairyViewData d, int x, int y, int w) {
        k.section(x + 2, y + 2, w - 4, "GENEL");
        y += 16;
        // The label column is sized to the widest label plus 12px, capped at half the width so
        // long labels cannot squeeze the values. Example: widest label 70px in w = 392 gives 82px.
        int labelW = 0;
        for (FairyViewData.Line l : d.info().lines()) labelW = Math.max(labelW, k.width(l.label(), false));
        labelW = Math.min(labelW + 12, w / 2);
        for (FairyViewData.Line l : d.info().lines()) {
            List<String> value = k.wrap(l.value(), w - labelW - 12, false);
            // A row is at least one line tall even when the value wraps to nothing. Example: a
            // two-line value gives 28px.
            int rh = Math.max(1, value.size()) * 10 + 8;
            k.rect(x, y + rh - 1, w, 1, 0x403A2E24);
            k.text(x + 6, y + 4, l.label(), 0xFFA8957A, false);
            int vy = y + 4;
            for (String vl : value) {
                // A colour of 0 means the default text colour; any other value is converted with
                // ParchKit.argb.
                k.text(x + labelW + 6, vy, vl, l.color() == 0 ? 0xFFEADBC0 : ParchKit.argb(l.color()), false);
                vy += 10;
            }
            y += rh;
        }

        FairyViewData.Fairy active = d.active();
        if (active != null) {
            y += 10;
            k.section(x + 2, y, w - 4, "BECERİ YUVALARI");
            y += 14;
            // Filled vs. available skill slots, as a row of small pips.
            int cap = Math.max(active.skillSlots(), 1);
            for (int i = 0; i < 5; i++) {
                int sx2 = x + 6 + i * 24;
                // Each pip has three looks: filled (i < skillCount), open (i < skillSlots) or
                // locked. Example: 3 slots with 1 skill gives one filled pip, two open pips and
                // two locked pips, with the text "1 / 3 dolu".
                boolean on = i < active.skillCount();
                boolean cur = i < active.skillSlots();
                k.rect(sx2, y, 20, 10, on ? 0xFFC9A04A : cur ? 0xFF6E5A40 : 0xFF2A211A);
                k.rect(sx2 + 1, y + 1, 18, 8, on ? 0xFF6A4E22 : 0xFF0E0B08);
            }
            k.text(x + 6 + 120 + 4, y + 1, active.skillCount() + " / " + cap + " dolu", 0xFFA8957A, false);
            k.tooltip(x, y, w, 10, "Dolu, boş ve kilitli beceri yuvaları\nAyrıntılar: BECERİLER (2)");
            y += 16;
            y = lines(k, x + 6, y, "Kişilik: " + active.persona() + " · görünüm " + active.appearance() + " / 5",
                    w - 12, 0xFF6E604C);
        }
        return y + 6;
    }

    // ------------------------------------------------------------------- Skills

    private int drawSkills(ParchKit k, FairyViewData d, int x, int y, int w) {
        for (int i = 0; i < d.skills().size(); i++) {
            FairyViewData.SkillRow s = d.skills().get(i);
            // The value shares the name row when it is empty or when both widths plus 30px fit.
            // Otherwise it takes its own 10px row. The name is measured bold only for state 0,
            // matching how it is drawn below.
            boolean wide = s.value().isEmpty()
                    || k.width(s.name(), s.state() == 0) + k.width(s.value(), false) + 30 <= w;
            List<String> desc = k.wrap(s.desc(), w - 20, false);
            // 19px header, an optional 10px value row, 10px per description line and 4px padding.
            // Example: narrow, with two description lines, gives 19 + 10 + 20 + 4 = 53.
            int ch = 19 + (wide ? 0 : 10) + desc.size() * 10 + 4;
            // Card tint follows the skill state.
            int ground = s.state() == 0 ? 0xF0C766 : s.state() == 1 ? 0x6E5A40 : 0x3A2E24;
            float hov = k.anim("sk" + i, k.in(x, y, w, ch) ? 1f : 0f, 12f);
            k.card(x, y, w, ch, ground, hov, false);
            k.text(x + 10, y + 6, s.name(), s.state() == 0 ? 0xFFF0D493 : s.state() == 1 ? 0xFFA8957A : 0xFF6E604C, s.state() == 0);
            int ty = y + 18;
            if (!s.value().isEmpty()) {
                if (wide) {
                    k.right(x + w - 8, y + 6, s.value(), 0xFFF0C766, false);
                } else {
                    k.text(x + 10, ty, s.value(), 0xFFF0C766, false);
                    ty += 10;
                }
            }
            for (String l : desc) {
                k.text(x + 10, ty, l, s.state() == 2 ? 0xFF6E604C : 0xFFA8957A, false);
                ty += 10;
            }
            y += ch + 4;
        }
        return y;
    }

    // ------------------------------------------------------------------- Feed

    private int drawFeed(ParchKit k, FairyViewData.Feed f, int x, int y, int w) {
        // Inventory and summary sit side by side only when at least 342px are available. At the
        // preferred width (cw 392) they split; at the minimum (cw 276) the summary goes below the
        // inventory.
        boolean split = w >= 342;
        int l = x;
        int lw = split ? 180 : w - 4;
        k.section(l + 2, y + 2, lw, "ENVANTER");
        int sy = y + 16;
        for (int i = 0; i < f.inventory().size(); i++) {
            FairyViewData.Slot s = f.inventory().get(i);
            // Only kind-1 slots are pickable; clicking one sends "pick" with the slot's own slot()
            // number, not its list index.
            Runnable a = s.kind() == 1 ? op("pick", String.valueOf(s.slot())) : null;
            // A fixed 9-column grid: index i sits at column i % 9 and row i / 9.
            slot(k, l + 1 + (i % 9) * CELL, sy + (i / 9) * CELL, s, a);
        }
        // Ceiling of size / 9. Example: 20 slots give 3 rows; an empty inventory gives 0 rows, so
        // the buttons sit right under the heading.
        int rows = (f.inventory().size() + 8) / 9;
        int by = sy + rows * CELL;
        // Select-all / clear-selection helpers.
        boolean anyFree = false, anyOn = false;
        for (FairyViewData.Slot s : f.inventory()) {
            if (s.kind() != 1) continue;
            if (s.selected()) anyOn = true; else anyFree = true;
        }
        int bx = l;
        if (anyFree) {
            String lb = "Hepsini seç";
            int bw = bw(k, lb, false);
            // Sends one "pick" per unselected kind-1 slot, using the snapshot that was current
            // when the frame was drawn.
            k.button("pickall", bx, by + 4, bw, 15, lb, 4, false, () -> {
                for (FairyViewData.Slot s : f.inventory())
                    if (s.kind() == 1 && !s.selected()) send("pick", String.valueOf(s.slot()));
            });
            k.tooltip(bx, by + 4, bw, 15, "Yedirilebilen bütün item'ları seç (değerliler onay ister)");
            bx += bw + 4;
        }
        if (anyOn) {
            String lb = "Seçimi temizle";
            int bw = bw(k, lb, false);
            // Clearing sends the same "pick" op, once per currently selected kind-1 slot.
            k.button("pickclear", bx, by + 4, bw, 15, lb, 4, false, () -> {
                for (FairyViewData.Slot s : f.inventory())
                    if (s.kind() == 1 && s.selected()) send("pick", String.valueOf(s.slot()));
            });
        }
        // Adds the 15px button row plus a gap only when at least one helper button was drawn.
        int bottom = by + 4 + ((anyFree || anyOn) ? 19 : 0);

        int rx, ry, rw;
        // In split mode the summary box starts at the section top, 12px right of the 180px
        // inventory column. Otherwise it goes below the helper buttons at full width.
        if (split) {
            rx = x + 180 + 12;
            ry = y;
            rw = w - 180 - 12;
        } else {
            rx = x;
            ry = bottom + 4;
            rw = w;
        }
        List<String> prev = k.wrap(f.preview(), rw - 16, false);
        List<String> reason = k.wrap(String.join(" ", f.reason()), rw - 16, false);
        String actLabel = f.armed() ? "ONAYLA: BESLE" : "BESLE";
        // Fixed header (34), the preview lines, a 4px gap, the reason lines, then padding and the
        // 20px button area. Example: 2 preview lines and 1 reason line give 34 + 20 + 4 + 10 + 32
        // = 100.
        int rh = 34 + prev.size() * 10 + 4 + reason.size() * 10 + 6 + 20 + 6;
        k.well(rx, ry, rw, rh, true);
        k.text(rx + 8, ry + 8, "Seçili", 0xFFA8957A, false);
        k.right(rx + rw - 8, ry + 8, f.total(), 0xFFF0C766, true);
        k.rect(rx + 8, ry + 21, rw - 16, 1, 0xFF3A2E24);
        int py = ry + 26;
        for (String line : prev) {
            k.text(rx + 8, py, line, 0xFFEADBC0, false);
            py += 10;
        }
        py += 4;
        for (String line : reason) {
            k.text(rx + 8, py, line, f.valuable() ? 0xFFF0C766 : 0xFF6E604C, false);
            py += 10;
        }
        int fw = Math.min(rw - 16, bw(k, actLabel, true));
        int fy = ry + rh - 26;
        // Button state 3 when feeding is not possible, 2 while armed for confirmation, otherwise
        // 1. The action exists whenever feeding is possible, so a second press while armed sends
        // "feed" again.
        k.button("feed", rx + rw - 8 - fw, fy, fw, 18, actLabel, !f.canFeed() ? 3 : f.armed() ? 2 : 1, f.canFeed() && !f.armed(), f.canFeed() ? op("feed", "") : null);
        k.tooltip(rx + rw - 8 - fw, fy, fw, 18,
                (f.armed() ? "Tekrar tıkla: değerli item'larla birlikte besle" : "Seçili item'ları perine yedir") + "\nEnter: besle");
        // Returns the lower of the inventory column's bottom and the summary box's bottom, plus
        // 6px.
        return Math.max(bottom, split ? ry + rh : ry + rh) + 6;
    }

    // ------------------------------------------------------------------- Settings

    private int drawSettings(ParchKit k, FairyViewData.Settings s, int x, int y, int w) {
        int right = x + w - 4;
        k.section(x + 2, y + 2, w - 4, "ŞİFA DOKUNUŞU");
        y += 16;
        String[] tl = {"Can eşiği", "Mana eşiği"};
        int[] tv = {s.hp(), s.mp()};
        String[] tid = {"hp", "mp"};
        for (int i = 0; i < 2; i++) {
            // 0 shows as "kapalı". The - button is enabled above 0 and the + button below 95. Each
            // press sends a signed step of "-1" or "1"; the new value comes back in the next
            // snapshot.
            String tip = tl[i] + ": değer bunun altına inince perin " + (i == 0 ? "can" : "mana") + " iksiri içirir (Şifa Dokunuşu). 0 = kapalı.";
            k.text(x + 6, y + 4, tl[i], 0xFFEADBC0, false);
            int sx = stepper(k, tid[i], right, y, tv[i] == 0 ? "kapalı" : "%" + tv[i], tv[i] > 0, op(tid[i], "-1"), tv[i] < 95, op(tid[i], "1"), tip);
            // The threshold bar fills the gap between the label and the stepper's returned left
            // edge, at tv / 100 (e.g. 40 → 0.4). It is dropped when 20px or less remain.
            int barX = x + 8 + k.width(tl[i], false) + 8;
            int barW = sx - 8 - barX;
            if (barW > 20) k.bar("thr" + i, barX, y + 6, barW, 3, tv[i] / 100.0, i == 0 ? 0xD9534F : 0x5B8DEF);
            y += 21;
        }
        String[] bl = {"Can iksiri", "Mana iksiri"};
        boolean[] bb = {s.hpBig(), s.mpBig()};
        String[] bid = {"hpBig", "mpBig"};
        for (int i = 0; i < 2; i++) {
            k.text(x + 6, y + 4, bl[i], 0xFFEADBC0, false);
            String lb = bb[i] ? "Büyük iksir" : "Normal iksir";
            // One shared width for both states, sized to the longer label — otherwise toggling
            // Normal↔Büyük shifts the button by pixels.
            int bw = Math.max(bw(k, "Normal iksir", false), bw(k, "Büyük iksir", false));
            // Each press sends the setting id with an empty arg; the label shown comes from the
            // snapshot's flag.
            k.button(bid[i], right - bw, y, bw, 16, lb, 0, false, op(bid[i], ""));
            k.tooltip(right - bw, y, bw, 16, "Perin bu türü kullanır. Tıkla: normal / büyük");
            y += 21;
        }
        y += 6;
        k.section(x + 2, y, w - 4, "GENEL");
        y += 14;
        String[] gl = {"Diğer perileri gizle", "Perinin sesi", "Fener"};
        boolean[] gb = {s.hide(), s.voice(), s.light()};
        String[] gid = {"hideOthers", "voice", "light"};
        String[] gtip = {"Başkalarının perilerini gizler; kendi perin her zaman görünür.",
                "Perinin konuşmaları ve sesleri.", "Fener becerisi etrafı aydınlatır."};
        for (int i = 0; i < 3; i++) {
            k.text(x + 6, y + 3, gl[i], 0xFFEADBC0, false);
            // The state is also spelled out next to the switch.
            k.text(right - 30 - k.width(gb[i] ? "AÇIK" : "KAPALI", false), y + 3,
                    gb[i] ? "AÇIK" : "KAPALI", gb[i] ? 0xFF9BCB6B : 0xFF6E604C, false);
            toggle(k, gid[i], right, y, gb[i], op(gid[i], ""), gtip[i] + "\nTıkla: değiştir");
            y += 19;
        }
        y += 6;
        k.section(x + 2, y, w - 4, "BİTMEYEN ÖZEN");
        k.tooltip(x + 2, y - 2, w - 4, 12, "Bitmeyen Özen\n" + s.careNote());
        y += 14;
        // The note is dimmed when careUsable is false. The preset row starts 4px below the last
        // note line.
        y = lines(k, x + 6, y, s.careNote(), w - 12, s.careUsable() ? 0xFFA8957A : 0xFF6E604C) + 4;
        k.text(x + 6, y + 4, "Hazır ayar", 0xFFEADBC0, false);
        int pw = 20;
        // Three 20px buttons with 2px gaps span 64px, so px = right - 64 right-aligns the group.
        // Presets are zero-based in the op and shown as 1–3.
        int px = right - 3 * (pw + 2) + 2;
        for (int i = 0; i < 3; i++) {
            boolean active2 = s.preset() == i;
            k.button("preset" + i, px + i * (pw + 2), y, pw, 16, String.valueOf(i + 1), active2 ? 1 : 0, false, active2 ? null : op("preset", String.valueOf(i)));
            k.tooltip(px + i * (pw + 2), y, pw, 16, "Hazır ayar " + (i + 1) + (active2 ? " (seçili)" : ""));
        }
        y += 22;
        k.text(x + 6, y, "Liste (tıkla: çıkar)", 0xFFA8957A, false);
        y += 12;
        // At least one column, so very narrow widths still lay out. Example: w = 392 gives 19
        // columns, enough for all ten care cells on one row.
        int cols = Math.max(1, (w - 8) / CELL);
        // Exactly ten cells are always drawn. Positions past the list are filled with empty,
        // unclickable slots, and clicking a real one removes it by its list index i.
        for (int i = 0; i < 10; i++) {
            FairyViewData.Slot slot2 = i < s.care().size() ? s.care().get(i)
                    : new FairyViewData.Slot(i, "", "", "", 0, false, null);
            slot(k, x + 5 + (i % cols) * CELL, y + (i / cols) * CELL, slot2,
                    i < s.care().size() ? op("careRemove", String.valueOf(i)) : null);
        }
        // Advances by ceil(10 / cols) rows. Example: 4 columns give 3 rows, 66px including the 6px
        // gap.
        y += ((10 + cols - 1) / cols) * CELL + 6;
        k.text(x + 6, y, "Envanterden ekle", 0xFFA8957A, false);
        y += 12;
        if (s.buffs().isEmpty()) {
            k.text(x + 6, y + 2, "Envanterinde buff item'ı yok", 0xFF6E604C, false);
            y += 14;
        } else {
            for (int i = 0; i < s.buffs().size(); i++) {
                FairyViewData.Slot b = s.buffs().get(i);
                slot(k, x + 5 + (i % cols) * CELL, y + (i / cols) * CELL, b,
                        b.kind() == 1 ? op("careAdd", String.valueOf(b.slot())) : null);
            }
            // Ceiling of buff count over columns, using the same column count as the care grid so
            // both grids line up.
            y += ((s.buffs().size() + cols - 1) / cols) * CELL;
        }
        return y + 6;
    }

    // ------------------------------------------------------------------- Nest

    private int drawNest(ParchKit k, FairyViewData.Nest n, int x, int y, int w) {
        y = lines(k, x + 2, y + 2, n.hint(), w - 4, 0xFFA8957A) + 6;
        for (FairyViewData.NestCard c : n.cards()) {
            // The text column leaves room for the select button and the wider convert label.
            int wSel = bw(k, "SEÇ", true);
            // The convert button is sized to the longer of its two labels, so arming it never
            // shifts the select button.
            int wArm = Math.max(bw(k, "KANAT", false), bw(k, "ONAYLA", false));
            // The name column is what remains after the icon, the padding and both buttons.
            int textW = w - 8 - 20 - 8 - wSel - wArm - 16;
            List<String> nm = k.wrap(c.name(), textW, false);
            // Cards are at least 28px tall; longer names grow them by 10px per line. The icon,
            // name and buttons are all centred against rh.
            int rh = Math.max(28, 8 + nm.size() * 10 + 6);
            boolean hov = k.in(x, y, w, rh);
            k.card(x, y, w, rh, c.color(), k.anim("nest:" + c.id(), hov ? 1f : 0f, 12f), false);
            k.slot(x + 8, y + (rh - SLOT - 2) / 2, SLOT + 2, 0f);
            if (!k.icon(x + 10, y + (rh - 16) / 2, c.icon(), false, 0xFFFFFFFF)) {
                k.itemIcon(x + 10, y + (rh - 16) / 2, c.icon());
            }
            int ty = y + (rh - nm.size() * 10) / 2 + 1;
            for (String l : nm) {
                k.text(x + 34, ty, l, ParchKit.argb(c.color()), false);
                ty += 10;
            }
            // The card's tooltip stops short of the buttons, so their own tooltips are not
            // covered.
            k.tooltip(x, y, w - wSel - wArm - 16, rh, c.tooltip());
            int by = y + (rh - 16) / 2;
            // Convert button at the right edge, select button to its left.
            int bx = x + w - 6 - wArm;
            // The convert action is always attached; armed() only changes the label and the state.
            // The confirmation itself is decided by whatever the server returns in the next
            // snapshot.
            k.button("conv:" + c.id(), bx, by, wArm, 16, c.armed() ? "ONAYLA" : "KANAT", c.armed() ? 2 : 0, false, op("convert", c.id()));
            k.tooltip(bx, by, wArm, 16, c.armed() ? "Tekrar tıkla: periyi Peri Kanadı'na çevir" : "1 Peri Kanadı'na çevir (ikinci tıkla onay)");
            bx -= 4 + wSel;
            // Selecting needs canSelect; when it is false the button is disabled and the tooltip
            // explains why.
            k.button("sel:" + c.id(), bx, by, wSel, 16, "SEÇ", n.canSelect() ? 1 : 3, false, n.canSelect() ? op("activate", c.id()) : null);
            k.tooltip(bx, by, wSel, 16, n.canSelect() ? "Bu periyi aktif et" : "Önce aktif perini Peri NPC'sinde serbest bırak");
            y += rh + 4;
        }
        // page is zero-based but shown one-based. Each arrow is disabled at its end and otherwise
        // requests the neighbouring page index.
        if (n.pages() > 1) {
            String pg = (n.page() + 1) + " / " + n.pages();
            k.button("prev", x, y + 2, 20, 16, "◀", n.page() > 0 ? 0 : 3, false, n.page() > 0 ? op("page", String.valueOf(n.page() - 1)) : null);
            k.text(x + 26, y + 6, pg, 0xFFA8957A, false);
            k.button("next", x + 32 + k.width(pg, false), y + 2, 20, 16, "▶", n.page() < n.pages() - 1 ? 0 : 3, false, n.page() < n.pages() - 1 ? op("page", String.valueOf(n.page() + 1)) : null);
            y += 22;
        }
        return y;
    }

    // ------------------------------------------------------------------- Hatch

    private int drawHatch(ParchKit k, FairyViewData d, int x, int y, int w) {
        FairyViewData.Hatch h = d.hatch();
        // ready gates the button here and the Enter shortcut in key with the same wings >= cost
        // test.
        boolean ready = h.wings() >= h.cost();
        int top = y;
        y = lines(k, x + 2, y + 2, String.join(" ", h.intro()), w - 4, 0xFFEADBC0) + 6;
        k.well(x, y, w, 46, true);
        k.slot(x + 7, y + 7, 20, 0f);
        k.icon(x + 9, y + 9, "knglcraft:fairy/wing_item", false, 0xFFFFFFFF);
        k.text(x + 34, y + 8, "Peri Kanadın", 0xFFA8957A, false);
        k.right(x + w - 8, y + 8, h.wings() + " / " + h.cost(), ready ? 0xFF9BCB6B : 0xFFE0715A, true);
        // The bar fills toward the wing cost and turns green when it is met.
        k.bar("wings", x + 34, y + 21, w - 42, 4, Math.min(1d, h.wings() / (double) Math.max(1, h.cost())), ready ? 0x9BCB6B : 0xD9534F);
        k.text(x + 34, y + 31, h.note(), 0xFF6E604C, false);
        y += 52;
        int uw = bw(k, "PERİ UYANDIR", true);
        int uh = 20;
        int ux = x + (w - uw) / 2;
        // The op closes the screen after sending, as op does for "hatch".
        k.button("hatch", ux, y, uw, uh, "PERİ UYANDIR", ready ? 1 : 3, ready, ready ? op("hatch", "") : null);
        k.tooltip(ux, y, uw, uh, h.cost() + " Peri Kanadı ile rastgele bir peri uyandır\nEnter: uyandır");
        y += uh + 8;

        k.section(x + 2, y, w - 4, "ŞANSLAR");
        y += 14;
        int tag = 0;
        int pct = 0;
        // The first pass measures the widest name and percent so every odds bar starts and ends at
        // the same x.
        for (FairyViewData.Odds o : h.odds()) {
            tag = Math.max(tag, k.width(o.name(), false));
            pct = Math.max(pct, k.width(o.percent(), false));
        }
        for (FairyViewData.Odds o : h.odds()) {
            k.text(x + 6, y, o.name(), ParchKit.argb(o.color()), false);
            k.right(x + w - 6, y, o.percent(), 0xFFA8957A, false);
            int bx = x + 6 + 6 + tag;
            int bend = x + w - 6 - pct - 8;
            double val;
            try {
                // Percent strings are turned into a fraction by stripping "%" and treating a comma
                // as the decimal point. Example: "12,5%" gives 0.125. Anything unparseable draws
                // an empty bar.
                val = Double.parseDouble(o.percent().replace("%", "").replace(",", ".")) / 100.0;
            } catch (NumberFormatException e) {
                val = 0;
            }
            // The bar is skipped when 16px or less remain between the name column and the percent
            // column.
            if (bend - bx > 16) k.bar("odds:" + o.name(), bx, y + 3, bend - bx, 3, val, o.color());
            y += 12;
        }

        FairyViewData.Fairy active = d.active();
        if (active != null) {
            y += 8;
            k.section(x + 2, y, w - 4, "AKTİF PERİN");
            y += 14;
            int bw = Math.max(bw(k, "SERBEST BIRAK", false), bw(k, "ONAYLA", false));
            String lb = h.armedRelease() ? "ONAYLA" : "SERBEST BIRAK";
            List<String> note = k.wrap("Perin silinir, 1 Peri Kanadı alırsın.", w - bw - 16, false);
            // Vertically centres the note against the 18px button. Example: one line gives (18 -
            // 10) / 2 + 1 = 5px down; two lines or more start at +1.
            int tyy = y + (Math.max(0, (18 - note.size() * 10) / 2)) + 1;
            for (String l : note) {
                k.text(x + 6, tyy, l, 0xFFA8957A, false);
                tyy += 10;
            }
            // Release is always clickable; the armed flag only switches the label and state, as
            // with the other two-step buttons.
            k.button("release", x + w - bw, y, bw, 18, lb, h.armedRelease() ? 2 : 0, false, op("release", ""));
            k.tooltip(x + w - bw, y, bw, 18, h.armedRelease() ? "Tekrar tıkla: perini serbest bırak" : "Perini serbest bırak (ikinci tıkla onay)");
            y += Math.max(18, note.size() * 10) + 4;
        }
        // top guards against returning above the section start.
        return Math.max(y, top) + 4;
    }

    // ------------------------------------------------------------------- Growth

    private int drawGrowth(ParchKit k, FairyViewData d, int x, int y, int w) {
        FairyViewData.Growth g = d.growth();
        int right = x + w - 4;
        k.section(x + 2, y + 2, w - 4, "KADEME YÜKSELT");
        y += 16;
        // A null next tier means the fairy is already at the top tier, and only a short note is
        // shown in place of the upgrade controls.
        if (g.next() != null) {
            k.text(x + 6, y + 1, "Sonraki kademe", 0xFFA8957A, false);
            k.right(right, y + 1, g.next(), ParchKit.argb(g.nextColor()), true);
            y += 13;
            k.text(x + 6, y + 1, "Şart", 0xFFA8957A, false);
            k.right(right, y + 1, g.requirement(), g.maxLevel() ? 0xFF9BCB6B : 0xFFE0715A, false);
            y += 16;
            String pTip = "Kullanılacak Kadim Polen; her biri şansı artırır.\nSende: " + g.pollenHave();
            k.text(x + 6, y + 4, "Kadim Polen", 0xFFEADBC0, false);
            // full lights the %100 button once the chosen pollen reaches the amount needed for
            // certainty. Pressing it sends "certain"; the value itself is set by the server.
            boolean full = g.pollen() >= g.pollenCertain();
            // The %100 button sits at the right edge, the pollen stepper to its left.
            int rx2 = right;
            int fw = bw(k, "%100", false);
            k.button("certain", rx2 - fw, y, fw, 16, "%100", full ? 1 : 0, false, op("certain", ""));
            k.tooltip(rx2 - fw, y, fw, 16, "%100 şans için gereken polen: " + g.pollenCertain());
            // The stepper is right-aligned against the %100 button with a 4px gap. Its - button is
            // enabled only above 1, so the amount never goes below one, and its + button is
            // enabled up to pollenCertain.
            stepper(k, "pollen", rx2 - fw - 4, y, String.valueOf(g.pollen()), g.pollen() > 1, op("pollen", "-1"),
                    g.pollen() < g.pollenCertain(), op("pollen", "1"), pTip);
            y += 19;
            k.text(x + 6, y + 1, "Sende", 0xFFA8957A, false);
            // Turns red when the player owns fewer pollen than the amount chosen.
            k.right(right, y + 1, String.valueOf(g.pollenHave()), g.pollenHave() >= g.pollen() ? 0xFFEADBC0 : 0xFFE0715A, false);
            y += 14;
            k.well(x, y, w, 26, true);
            k.text(x + 8, y + 9, "Başarı şansı", 0xFFA8957A, false);
            k.text(x + 12 + k.width("Başarı şansı", false), y + 9, g.chance(), 0xFFF0C766, true);
            int uw = Math.max(bw(k, "ONAYLA", false), bw(k, "DENE", true));
            // Same three-state pattern as feeding: 3 if the upgrade is not possible, 2 while
            // armed, otherwise 1. The action is attached whenever an upgrade is possible.
            k.button("upgrade", x + w - 5 - uw, y + 4, uw, 18, g.armedUpgrade() ? "ONAYLA" : "DENE", !g.canUpgrade() ? 3 : g.armedUpgrade() ? 2 : 1, g.canUpgrade() && !g.armedUpgrade(), g.canUpgrade() ? op("upgrade", "") : null);
            k.tooltip(x + w - 5 - uw, y + 4, uw, 18, (g.armedUpgrade() ? "Tekrar tıkla: yükseltmeyi dene" : "Kademe yükseltmeyi dene (ikinci tıkla onay)") + "\nEnter: dene");
            y += 32;
            y = lines(k, x + 6, y, "Başarısız olursa polenler gider, peri Sv. 1'e düşer; becerileri kalır.", w - 12, 0xFF6E604C) + 6;
        } else {
            k.text(x + 6, y, "Perin en yüksek kademede.", 0xFFA8957A, false);
            y += 16;
        }
        y += 4;

        // Rebirth and skill reroll cards: side by side when wide enough, stacked otherwise.
        boolean two = w >= 360;
        // The two cards split the width minus an 8px gutter. Example: w = 392 gives 192px each;
        // below 360px they stack at full width.
        int rw2 = two ? (w - 8) / 2 : w;

        // Rebirth needs at least one flower. Reroll needs the fairy to have skills and enough
        // seeds to pay rerollCost.
        boolean rbGated = g.flowers() <= 0;
        String rbBtn = g.armedRebirth() ? "ONAYLA" : "YENİDEN DOĞ";
        int rbH = box(k, x, y, rw2, "YENİDEN DOĞUŞ", "Çiçek: " + g.flowers(),
                !rbGated, "Kademe, görünüm ve kişilik yeniden belirlenir; Sv. 1'den başlar.",
                rbBtn, "YENİDEN DOĞ",
                rbGated ? 3 : g.armedRebirth() ? 2 : 0,
                rbGated ? null : op("rebirth", ""),
                "Yeniden Doğuş (1 Yeniden Doğuş Çiçeği): kademe, görünüm ve kişilik yeniden belirlenir; Sv. 1'den başlar, beceriler silinir.",
                "rebirth");

        int rx = two ? x + rw2 + 8 : x;
        // When stacked, the reroll card starts below the rebirth card, using the height box
        // returned for it.
        int ry = two ? y : y + rbH + 6;
        boolean rrGated = !g.hasSkills() || g.seeds() < g.rerollCost();
        String rrBtn = g.armedReroll() ? "ONAYLA" : "YENİLE";
        String rrHint = g.hasSkills() ? "Maliyet: " + g.rerollCost() + " Kader Tohumu" : "Perinin becerisi yok";
        int rrH = box(k, rx, ry, rw2, "BECERİ DEĞİŞTİR", "Tohum: " + g.seeds(),
                !rrGated, rrHint,
                rrBtn, "YENİLE",
                rrGated ? 3 : g.armedReroll() ? 2 : 0,
                rrGated ? null : op("reroll", ""),
                "Becerileri yeniden belirler (sayısı aynı kalır); beceri başına 1 Kader Tohumu.",
                "reroll");

        // Final y so the content pane's scrollable length matches what was drawn.
        int contentBottom = two ? ry + Math.max(rbH, rrH) : ry + rrH;
        return contentBottom + 6;
    }

    /**
     * Rebirth / skill reroll card: title with a hint (inline or on its own row), the wrapped
     * description and a right-aligned action button. Returns the card height.
     */
    private int box(ParchKit k, int x, int y, int w, String title, String hint, boolean hintTrue,
                    String desc, String btnLabel, String btnLabelGated, int btnState, Runnable action,
                    String tip, String idSuffix) {
        // Both cards share this layout. The returned height is what lets drawGrowth stack the
        // cards and compute its bottom.
        List<String> dl = k.wrap(desc, w - 16, false);
        // The hint goes on the title row when both widths plus 24px fit; otherwise it gets its own
        // 10px row below.
        boolean inline = k.width(title, false) + k.width(hint, false) + 24 <= w;
        // Header row + desc + breathing room before/after the action button.
        int h = 18 + (inline ? 0 : 10) + 4 + dl.size() * 10 + 6 + 18 + 7;
        k.card(x, y, w, h, 0x8C6A2E, k.anim("box:" + idSuffix, k.in(x, y, w, h) ? 1f : 0f, 12f), false);
        k.text(x + 9, y + 7, title, 0xFFF0C766, false);
        int ty = y + 19;
        if (inline) {
            k.right(x + w - 8, y + 7, hint, hintTrue ? 0xFFA8957A : 0xFFE0715A, false);
        } else {
            k.text(x + 9, ty, hint, hintTrue ? 0xFFA8957A : 0xFFE0715A, false);
            ty += 10;
        }
        ty += 3;
        for (String l : dl) {
            k.text(x + 9, ty, l, 0xFFA8957A, false);
            ty += 10;
        }
        // Right-aligned button at the bottom; width fits the longer of the idle label and
        // "ONAYLA" so the button doesn't reflow when the arm state toggles.
        int bw = Math.min(w - 16, Math.max(bw(k, btnLabelGated, false), bw(k, "ONAYLA", false)));
        int bx = x + w - 8 - bw;
        // The button is anchored 7px above the card's bottom edge, so it stays at the bottom
        // however many description lines wrap.
        int by = y + h - 18 - 7;
        k.button(idSuffix, bx, by, bw, 18, btnLabel, btnState, false, action);
        k.tooltip(bx, by, bw, 18, tip);
        return h;
    }

    // ------------------------------------------------------------------- keyboard

    @Override
    protected boolean key(int code, int mods) {
        // With no snapshot, false is returned so the key is not consumed.
        FairyViewData d = view;
        if (d == null) return false;
        int count = d.tabs().size();
        // 1–9 jump straight to a section.
        if (code >= GLFW.GLFW_KEY_1 && code <= GLFW.GLFW_KEY_9) {
            // Keys 1–9 map to indices 0–8. A key is consumed whenever its index exists, but a
            // message is sent only if that tab is not already selected. Keys past the tab count
            // fall through as unhandled.
            int idx = code - GLFW.GLFW_KEY_1;
            if (idx < count && !d.tabs().get(idx).selected()) {
                clickSound();
                send("tab", String.valueOf(idx));
            }
            return idx < count;
        }
        // Tab / Shift+Tab flip to the neighbouring section.
        if (code == GLFW.GLFW_KEY_TAB && count > 0) {
            // floorMod wraps in both directions. Example: with 4 tabs, Shift+Tab from tab 0
            // requests tab 3.
            int dir = (mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            clickSound();
            send("tab", String.valueOf(Math.floorMod(selectedTab(d) + dir, count)));
            return true;
        }
        // Enter commits the primary action of whatever is live.
        if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER) {
            // Only one action fires, checked in the same order that draw picks sections. The gates
            // mirror the buttons' own checks (canFeed, wings >= cost, canUpgrade).
            if (d.feed() != null && d.feed().canFeed()) {
                clickSound();
                op("feed", "").run();
            } else if (d.hatch() != null && d.hatch().wings() >= d.hatch().cost()) {
                clickSound();
                op("hatch", "").run();
            } else if (d.growth() != null && d.growth().canUpgrade()) {
                clickSound();
                op("upgrade", "").run();
            }
            // Enter is consumed even when no action was available.
            return true;
        }
        return false;
    }
}
