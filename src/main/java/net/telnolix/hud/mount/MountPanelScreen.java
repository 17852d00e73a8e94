/*
 * Draws the mount panel from the latest view record passed to update, and turns clicks and keys
 * into JSON action messages for the server. Each frame, draw reads the shared static view once. It
 * lays out a top bar, a left board and a right skill column, and queues the 3D horse on a
 * HorseStage, which is cleared at the start of the frame and rendered afterwards in afterKit.
 * Mouse press, drag and release go to the stage first, so dragging the picture turns the horse
 * before the base screen sees the event. The filter index stays on the client, while paging,
 * renaming, acts and closing go to the server as JSON.
 */
package net.telnolix.hud.mount;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * "Binek Paneli": the horse's name and level on top, its board (3D horse, badge,
 * EXP and stats) on the left, the filterable skill list with actions and paging on the right.
 */
@Environment(EnvType.CLIENT)
public class MountPanelScreen extends ParchScreen {

    /**
     * Pane id used by the scroll pane in right, by mainPane and by both scroll resets on a filter
     * change, so all of them must use the same string.
     */
    static final String LIST = "mp_skills";
    /**
     * Indexed by the filter field: 0 keeps every skill, 1 only unlocked ones, 2 only locked ones.
     * The same order indexes the counts array in right.
     */
    static final String[] FILTERS = {"Tümü", "Açık", "Kilitli"};
    static final int BTN_H = 16;

    /**
     * Shared by all instances and written by update, hence volatile. draw and key copy it into a
     * local first, so one frame or key press sees a single record. Null means no view has arrived
     * yet.
     */
    private static volatile MountPanelViewData view;
    private final HorseStage stage = new HorseStage();
    /**
     * Index into FILTERS, set by a filter button or cycled with F, and applied only on the client.
     */
    private int filter;

    public MountPanelScreen() {
        super("Binek Paneli");
    }

    /**
     * Swaps the whole view; the next draw picks it up, so an open screen refreshes without being
     * reopened.
     */
    public static void update(MountPanelViewData d) { view = d; }

    @Override protected int prefW() { return 580; }
    @Override protected int prefH() { return 330; }
    @Override protected String mainPane() { return LIST; }

    /**
     * Returns a deferred sender instead of sending at once, so it can be given to buttons and
     * areas as a click callback. A null arg is sent as an empty string; with page 1 the next-page
     * button sends {"op":"page","arg":"2"}.
     */
    private Runnable op(String o, String arg) {
        return () -> {
            JsonObject j = new JsonObject();
            j.addProperty("op", o);
            j.addProperty("arg", arg == null ? "" : arg);
            ClientPlayNetworking.send(new MountPanelViewActionPayload(j.toString()));
        };
    }


    static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /**
     * Uses allSkills when the server sends it, else the current page's skills, and keeps the rows
     * that match the filter in their original order. For example, filter 2 on [unlocked, locked,
     * locked] yields the two locked rows. A new list is built on each call.
     */
    private List<MountPanelViewData.SkillRow> skills(MountPanelViewData d) {
        List<MountPanelViewData.SkillRow> all = d.allSkills() != null ? d.allSkills() : d.skills();
        List<MountPanelViewData.SkillRow> out = new ArrayList<>();
        for (MountPanelViewData.SkillRow s : all) {
            if (filter == 1 && !s.unlocked()) continue;
            if (filter == 2 && s.unlocked()) continue;
            out.add(s);
        }
        return out;
    }

    @Override
    protected void draw(ParchKit kit) {
        // Read once, so an update arriving mid-frame cannot swap the record halfway through
        // drawing.
        final MountPanelViewData d = view;
        // The stage is refilled every frame; clearing first keeps last frame's horse from drawing
        // when no horse is added this time.
        stage.clear();
        kit.close(this::onClose);
        // Until a view arrives, only the header, the close hook and a loading message are drawn.
        if (d == null) {
            kit.header("BİNEK PANELİ", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Yükleniyor", null);
            return;
        }

        // ── top bar: the horse's name (CLICK to rename) · level chip ──
        int nameW = kit.width(d.title(), true);
        // Hover and the click area exist only when the view allows renaming.
        boolean hov = d.rename() && kit.in(14, 6, nameW + 4, 18);
        kit.shadowed(16, 11, d.title(), hov ? 0xFFF0D493 : ParchKit.argb(d.titleColor()), true);
        if (d.rename()) {
            if (hov) kit.rect(16, 21, nameW, 1, 0xFFF0C766);
            kit.area(14, 6, nameW + 4, 18, op("rename", ""));
        }
        kit.tooltip(14, 6, nameW + 4, 18, d.titleTip() + (d.rename() ? "\nKısayol: R" : ""));
        int lvW = kit.width(d.level(), true) + 10;
        // Left edge of the level chip when right-aligned: the width minus 14, 16 and 8 of spacing
        // and the chip's own width.
        int endX = kit.w() - 14 - 16 - 8 - lvW;
        // The chip stays in the top bar only if it starts more than 12 past the name; otherwise
        // left prints the level on the picture. At width 580 a 40-wide chip starts at 502, so
        // names narrower than 476 keep it on top.
        boolean topR = endX > 14 + nameW + 12;
        if (topR) kit.chip(endX, 8, d.level(), 0xFFAA00, true);

        // ── body: board on the left, skills list on the right ──
        int by = 36;
        int bh = kit.h() - 14 - by;
        // The left column takes 38% of the inner width, held between 170 and 224; at width 580
        // that is 552*38/100 = 209.
        int leftW = clamp((kit.w() - 28) * 38 / 100, 170, 224);
        left(kit, d, 14, by, leftW, by + bh, topR);
        right(kit, d, 14 + leftW + 12, by, kit.w() - 14, by + bh);
    }

    // ── left: the horse's board ──
    private void left(ParchKit kit, MountPanelViewData d, int x, int y, int w, int y2, boolean placeEndChipRight) {
        // everything below the picture is a fixed height; the picture soaks up the rest
        int fixed = 63;
        // Adds one 17-high row per stat plus one for HP to the 63 used by the gaps, badge and EXP.
        // With 4 stats that adds 85, giving 148.
        fixed += (d.stats().size() + 1) * 17;
        // The picture gets whatever height is left, kept between 56 and 150; a body of 280 with
        // 148 fixed gives 132.
        int pic = clamp(y2 - y - fixed, 56, 150);
        String hor = d.horse();
        // Only a non-null id other than dragon is staged as a 3D entity; anything else shows the
        // dragon head image.
        boolean live = hor != null && !"dragon".equals(hor);

        // picture box — drag rotates the 3D horse
        float anim = kit.anim("prev", stage.over(kit) ? 1 : 0, 10);
        kit.gradient(x, y, w, pic, 0xFF2A2219, 0xFF120E0B);
        kit.outline(x, y, w, pic, ParchKit.mix(0xFF3A2E24, 0xFFC9A04A, anim));
        // horse fills nearly all of the box; without one, a bobbing dragon head
        if (live) {
            stage.add(x + 2, y + 2, w - 4, pic - 4, hor, true, null);
            kit.tooltip(x, y, w, pic, "Sürükle: atı çevir");
        } else {
            // The head is 64 when the box is at least 76 tall, else 32. It is centred and bobs by
            // up to 2 pixels on a sine of the time.
            int ds = pic >= 76 ? 64 : 32;
            float bob = (float) Math.sin(kit.time() * 1.6) * 2;
            kit.blit("dragon_head", x + (w - ds) / 2, y + (pic - ds) / 2 + Math.round(bob), ds, ds, 0xFFFFFFFF);
        }
        // Used only when draw found no room for the level chip in the top bar.
        if (!placeEndChipRight) kit.shadowed(x + 5, y + pic - 13, d.level(), ParchKit.argb(0xFFAA00), true);
        y += pic + 6;

        // the horse's grade badge
        MountPanelViewData.Badge badge = d.badge();
        // gp is nonzero only for gold badges and sets the glow outline's alpha to 0x30 plus 0x40
        // times the pulse.
        float gp = badge.gold() ? kit.pulse(2.2f) : 0;
        if (badge.gold()) kit.outline(x - 1, y - 1, w + 2, 30, ((int) (0x30 + 0x40 * gp) << 24) | 0xFFD27A);
        kit.card(x, y, w, 28, badge.gold() ? 0xFFAA00 : 0x5A4A3A, 0, badge.gold());
        kit.text(x + 9, y + 5, badge.title(), ParchKit.argb(badge.color()), true);
        kit.text(x + 9, y + 16, badge.line(), ParchKit.argb(badge.lineColor()), false);
        kit.tooltip(x, y, w, 28, badge.tip());
        y += 34;

        // EXP
        kit.text(x, y, "EXP", 0xFFA8957A, false);
        kit.right(x + w, y, d.expText(), 0xFFEADBC0, false);
        kit.bar("exp", x, y + 10, w, 5, d.expFraction(), 0x6FCF5A);
        kit.tooltip(x, y, w, 17, d.expTip());
        y += 23;

        // stats first, HP pinned last
        for (int n = 0; n <= d.stats().size(); n++) {
            MountPanelViewData.StatBar s = n < d.stats().size() ? d.stats().get(n) : d.hp();
            kit.text(x, y, s.label(), 0xFFA8957A, false);
            kit.right(x + w, y, s.value(), ParchKit.argb(s.color()), true);
            kit.bar("stat" + n, x, y + 10, w, 4, s.fraction(), s.color());
            kit.tooltip(x, y, w, 16, s.tip());
            y += 17;
        }
    }

    // ── right: actions · filters · skill list · paging ──
    private void right(ParchKit kit, MountPanelViewData d, int x, int y, int rx, int y2) {
        int w = rx - x;
        // action buttons, right-aligned along the bottom
        int actY = y2 - BTN_H;
        // Buttons are placed leftward from the right edge while walking the list backwards, so the
        // last act ends up rightmost and the row reads in list order.
        int bx = rx;
        for (int ai = d.acts().size() - 1; ai >= 0; ai--) {
            MountPanelViewData.Act a = d.acts().get(ai);
            // Each button is at least 72 wide, else the label plus 18. Kind 1 labels are measured
            // bold because they are drawn bold.
            int bw = Math.max(72, kit.width(a.label(), a.kind() == 1) + 18);
            bx -= bw;
            // Kind 3 gets no click callback and no Enter hint, in line with mainAct skipping it.
            boolean dead = a.kind() == 3;
            kit.button("act" + ai, bx, actY, bw, BTN_H, a.label(), a.kind(), a.kind() == 1,
                    dead ? null : op(a.op(), ""));
            kit.tooltip(bx, actY, bw, BTN_H, a.tip() + (ai == mainAct(d) && !dead ? "\nKısayol: Enter" : ""));
            bx -= 4;
        }

        // heading + one filter row (Tümü · Açık · Kilitli)
        kit.text(x, y + 2, d.skillsHeading(), 0xFFF0C766, true);
        // Counts always cover the full set, whatever the filter: slot 0 totals every row, then
        // each row adds to 1 if unlocked, else 2.
        int[] counts = {0, 0, 0};
        for (MountPanelViewData.SkillRow s : d.allSkills() != null ? d.allSkills() : d.skills()) {
            counts[0]++;
            counts[s.unlocked() ? 1 : 2]++;
        }
        int fw = 0;
        for (int i2 = 0; i2 < FILTERS.length; i2++) fw += kit.width(FILTERS[i2] + " " + counts[i2], false) + 18;
        // If the heading plus the filter row would overflow the column, the filters drop 13 below
        // the heading; otherwise they sit beside it.
        boolean wideH = kit.width(d.skillsHeading(), true) + 10 + fw > w - 8;
        int fy = wideH ? y + 13 : y - 2;
        int fx = rx - 8;
        for (int i = FILTERS.length - 1; i >= 0; i--) {
            String label = FILTERS[i] + " " + counts[i];
            int bw = kit.width(label, false) + 14;
            fx -= bw;
            final int fi = i;
            // Picking a filter also resets the list's scroll, as the F key does.
            kit.button("f" + i, fx, fy, bw, 15, label, filter == i ? 0 : 4, false, () -> {
                filter = fi;
                this.kit.scrollBy(LIST, 0, true);
            });
            if (filter == i) kit.rect(fx + 3, fy + 14, bw - 6, 1, 0xFFF0C766);
            kit.tooltip(fx, fy, bw, 15, "Filtre: " + FILTERS[i] + " (F ile değiştir)");
            fx -= 4;
        }

        // ── the skill rows, wrapped, one scrolling list ──
        boolean pages = d.allSkills() == null && d.pages() > 1;
        int lt = fy + 20;
        // Reserves 20 under the list for the pager row.
        int lb = actY - 8 - (pages ? 20 : 0);
        int lw = w - 8;
        List<MountPanelViewData.SkillRow> rows = skills(d);
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (MountPanelViewData.SkillRow s : rows) {
            // 17 = title band; `skill()` draws the description at the same +17
            int h = 17 + kit.wrap(String.join(" ", s.desc()), descW(kit, s, lw), false).size() * 10 + 3;
            // Cards are at least 30 high; a two-line description gives 17 + 20 + 3 = 40.
            h = Math.max(30, h);
            heights.add(h);
            // Each card also takes a 4 gap; the content height passed to the pane drops the last
            // one.
            total += h + 4;
        }
        kit.well(x - 3, lt - 3, w + 3, lb - lt + 6, false);
        // pane returns the current scroll offset for this content height, and rows are shifted up
        // by it.
        int scroll = kit.pane(LIST, x, lt, lw, lb - lt, Math.max(0, total - 4));
        int ty = lt - scroll;
        for (int i = 0; i < rows.size(); i++) {
            int bh2 = heights.get(i);
            // Only cards overlapping the visible band are drawn, though every card's height was
            // measured.
            if (ty + bh2 >= lt && ty <= lb) skill(kit, rows.get(i), i, x, ty, lw, bh2);
            ty += bh2 + 4;
        }
        kit.endPane();
        // Shown when the filter leaves nothing; the unlocked filter gets its own message and hint.
        if (rows.isEmpty()) {
            kit.empty(x + lw / 2, (lt + lb) / 2,
                    filter == 1 ? "Henüz öğrenilmiş beceri yok" : "Bu filtrede beceri yok",
                    filter == 1 ? "Seviye atladıkça yeni beceriler öğrenir" : null);
        }

        // ── paging — ◀ n / N ▶, only when the server pages the list ──
        if (pages) {
            int py = lb + 4;
            // Previous is live only past the first page and next only before the last; a dead
            // arrow uses kind 3 and no callback.
            boolean p2 = d.page() > 0;
            boolean n2 = d.page() < d.pages() - 1;
            kit.button("pp", x, py, 22, 16, "◀", p2 ? 0 : 3, false, p2 ? op("page", String.valueOf(d.page() - 1)) : null);
            kit.center(x + 60, py + 4, (d.page() + 1) + " / " + d.pages(), 0xFFA8957A, false);
            kit.button("pn", x + 98, py, 22, 16, "▶", n2 ? 0 : 3, false, n2 ? op("page", String.valueOf(d.page() + 1)) : null);
        }
    }

    // wrap width of a skill's description inside its card
    private static int descW(ParchKit kit, MountPanelViewData.SkillRow s, int lw) {
        // Called by both the height pass in right and skill, so measured and drawn line counts
        // match; the 18 matches the 9 text inset on each side.
        return lw - 18;
    }

    // ── one skill = one card: title band, key chip, wrapped description ──
    private void skill(ParchKit kit, MountPanelViewData.SkillRow s, int i, int x, int ty, int lw, int h) {
        boolean hov = kit.in(x, ty, lw, h);
        float anim = kit.anim("sk:" + s.name(), hov ? 1 : 0, 12);
        kit.card(x, ty, lw, h, s.indicator(), anim, false);
        // Locked skills are dimmed with a translucent dark overlay.
        if (!s.unlocked()) kit.rect(x + 3, ty + 1, lw - 4, h - 2, 0x40000000);

        // the key chip at the right of the title band
        int tw = kit.width(s.key(), false) + 8;
        // The key chip's left edge, 6 in from the card's right.
        int tx = x + lw - 6 - tw;
        // A ★ marks a courser skill, then ✔ for unlocked or • for locked, before the name.
        String title = (s.courser() ? "★ " : "") + (s.unlocked() ? "✔ " : "• ") + s.name();
        kit.text(x + 9, ty + 5, title,
                s.unlocked() ? (s.courser() ? ParchKit.argb(0xFFD700) : 0xFFEADBC0)
                             : ParchKit.argb(0x8A7E6E),
                // bold only when the bold name still fits beside the key chip
                s.unlocked() && kit.width(title, true) <= tx - x - 16);
        kit.rect(tx, ty + 3, tw, 11, ParchKit.argb(0x1E3440));
        kit.outline(tx, ty + 3, tw, 11, ParchKit.argb(0x2E5466));
        kit.text(tx + 4, ty + 5, s.key(), ParchKit.argb(0x7FE0F0), false);

        int dy = ty + 17;
        for (String l : kit.wrap(String.join(" ", s.desc()), descW(kit, s, lw), false)) {
            kit.text(x + 9, dy, l, s.unlocked() ? 0xFFA8957A : ParchKit.argb(0x6E604C), false);
            dy += 10;
        }
        kit.tooltip(x, ty, lw, h, s.tooltip());
    }

    // the Enter action: the first primary (kind 1) act, else the first enabled one
    static int mainAct(MountPanelViewData d) {
        for (int i = 0; i < d.acts().size(); i++) if (d.acts().get(i).kind() == 1) return i;
        for (int i = 0; i < d.acts().size(); i++) if (d.acts().get(i).kind() != 3) return i;
        // -1 when there are no acts or all are kind 3; key then sends nothing but still consumes
        // Enter.
        return -1;
    }

    @Override
    protected void afterKit(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // Draws the horse queued by draw this frame after the kit has painted.
        if (kit != null) stage.render(g, kit);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // A left press that the stage claims starts a rotation and is not passed on.
        if (e.button() == 0 && kit != null && stage.press(kit)) return true;
        return super.mouseClicked(e, dbl);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx2, double dy2) {
        // Only the horizontal movement turns the horse, and the event is consumed while the stage
        // takes it.
        if (stage.drag(dx2)) return true;
        return super.mouseDragged(e, dx2, dy2);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Released every time, so a drag that ends outside the picture still stops.
        stage.release();
        return super.mouseReleased(e);
    }

    @Override
    protected boolean key(int keyCode, int scanCode) {
        MountPanelViewData d = view;
        // No shortcuts work before the first view arrives.
        if (d == null) return false;
        if (keyCode == 70) { // F — swap the skill filter
            // Cycles 0, 1, 2, then back to 0.
            filter = (filter + 1) % FILTERS.length;
            kit.scrollBy(LIST, 0, true);
            clickSound();
            return true;
        }
        if (keyCode == 257 || keyCode == 335) { // Enter — the main action
            int a = mainAct(d);
            if (a >= 0) {
                clickSound();
                op(d.acts().get(a).op(), "").run();
            }
            // Enter is consumed even when no act qualifies.
            return true;
        }
        // R passes through unless renaming is allowed.
        if (keyCode == 82 && d.rename()) { // R — rename the horse
            clickSound();
            op("rename", "").run();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // Tells the server the panel closed, as fixed JSON with no arg, before the base close
        // runs.
        ClientPlayNetworking.send(new MountPanelViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
