/*
 * Client screen for a dragon lair, with a scrollable list of dragon cards on the left, food and
 * egg-hatching cards on the right, and a wrapped note along the bottom. The view is one static
 * snapshot set by update and read once per draw or key press, so one frame never mixes two
 * snapshots. Every button and shortcut goes through send, which packs an op name and an argument
 * into a JSON string inside a LairViewActionPayload. Summon and home also close the screen, while
 * revive, hatch and food leave it open. Until the first update arrives, only a header and a
 * loading message are shown.
 */
package net.telnolix.hud.dragon;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import org.lwjgl.glfw.GLFW;

/**
 * Ejderha yuvası ekranı. Sol kolonda sunucunun yönettiği ejderha kart listesi
 * (kaydırmalı, animasyonlu, altta not), sağda yem + yumurta çatlatma kartları.
 * Veri {@link #update} ile gelir; harekete geçirmek için {@link LairViewActionPayload}
 * gönderilir. Tuş kısayolları: 1-9 çağır / canlandır, Y yem (Shift = 8'li), H yumurta çatlat.
 */
@Environment(EnvType.CLIENT)
public class LairScreen extends ParchScreen {
    /**
     * Key of the scrolling pane that holds the cards; mainPane returns it, and cards opens the
     * pane under the same key.
     */
    static final String CARDS = "lair_cards";

    /**
     * Colours for the outside (LIVE) and home states, kept as RGB with no alpha byte; stateColor
     * turns them into ARGB through ParchKit.argb.
     */
    static final int LIVE = 0x9BCB6B;
    static final int HOME = 0x6EC6E0;
    /**
     * Cards are stacked CARD_H + 5 apart, and the action buttons sit 8 px from the card's right
     * edge.
     */
    static final int CARD_H = 62;
    static final int BTN_W = 72;

    /**
     * Volatile so that a value written by update on another thread is seen by the render thread;
     * draw and key copy it into a local once, so each call works on a single snapshot.
     */
    private static volatile LairViewData view;

    public LairScreen() {
        super("Ejderha Yuvası");
    }

    /**
     * Replaces the whole snapshot with no merging; the next draw picks it up.
     */
    public static void update(LairViewData data) {
        view = data;
    }

    @Override protected int prefW() { return 580; }
    @Override protected int prefH() { return 320; }
    @Override protected int minW() { return 464; }
    @Override protected int minH() { return 254; }
    @Override protected String mainPane() { return CARDS; }

    /**
     * A null arg is sent as an empty string, so the server always receives both fields; for
     * example, send("hatch", null) sends {"op":"hatch","arg":""}.
     */
    static void send(String op, String arg) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new LairViewActionPayload(o.toString()));
    }

    /**
     * Builds the click action shared by buttons and keys; close decides whether the screen shuts
     * after the packet has been sent.
     */
    private Runnable op(String name, String arg, boolean close) {
        return () -> {
            send(name, arg);
            if (close) onClose();
        };
    }

    /**
     * Maps state 1 (home), 2 (outside) and 3 (dead) to an opaque ARGB colour and any other value
     * to the empty-slot grey; callers mask the result with 0xFFFFFF where an RGB value is
     * expected.
     */
    static int stateColor(int state) {
        return switch (state) {
            case 1 -> ParchKit.argb(HOME);
            case 2 -> ParchKit.argb(LIVE);
            case 3 -> 0xFFE0715A;
            default -> 0xFF6E604C;
        };
    }

    /**
     * Uses the same state numbering as stateColor; unknown states fall back to the empty label.
     */
    static String stateLabel(int state) {
        return switch (state) {
            case 1 -> "YUVADA";
            case 2 -> "DIŞARIDA";
            case 3 -> "ÖLÜ";
            default -> "BOŞ";
        };
    }

    @Override
    protected void draw(ParchKit kit) {
        LairViewData d = view;
        kit.close(this::onClose);
        if (d == null) {
            kit.header("EJDERHA YUVASI", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Ejderha yuvası yükleniyor", "Sunucudan bilgiler bekleniyor");
            return;
        }
        kit.header(d.title(), null);
        // The slots chip is right-aligned: its width is the text width plus 10, and 14 + 16 + 8 px
        // are kept clear at the right edge.
        int slotsW = kit.width(d.slots(), false) + 10;
        int sBx = kit.w() - 14 - 16 - 8 - slotsW;
        kit.chip(sBx, 8, d.slots(), 0xF0C766, false);
        kit.tooltip(sBx, 8, slotsW, 13, "Yuvadaki ejderhalar / yuva yeri");

        int top = 36;
        int bottom = kit.h() - 14;
        // The note is laid out bottom-up: with two wrapped lines, noteY = bottom - 20 + 2, and
        // both panels end 6 px above it.
        int noteLines = kit.wrap(d.note(), kit.w() - 2 * 14, false).size();
        int noteY = bottom - noteLines * 10 + 2;
        for (int i = 0; i < noteLines; i++) {
            kit.center(kit.w() / 2, noteY + i * 10,
                    kit.wrap(d.note(), kit.w() - 2 * 14, false).get(i),
                    0xFF6E604C, false);
        }
        int panelBottom = noteY - 6;

        // The side column takes 3/8 of the inner width, clamped to 160..210; at the preferred
        // width of 580 that is (580 - 28) * 3 / 8 = 207, and at the minimum of 464 it is 163.
        int sideW = Math.max(160, Math.min(210, (kit.w() - 2 * 14) * 3 / 8));
        int sideX0 = kit.w() - 14 - sideW;
        cards(kit, d, 14, top, sideX0 - 14, panelBottom);
        side(kit, d, sideX0, top, sideW, panelBottom);
    }

    private void cards(ParchKit kit, LairViewData d, int x, int y, int right, int bottom) {
        kit.section(x, y, right - x, "EJDERHALAR");
        int py = y + 12;
        int ph = bottom - py;
        int cw = right - x - 8;
        // Scroll height is n cards of CARD_H with 5 px gaps between them, so 3 cards give 3 * 67 -
        // 5 = 196; max keeps an empty list at 0.
        int content = Math.max(0, d.cards().size() * (CARD_H + 5) - 5);
        // The value returned by pane is subtracted from the pane top, so a larger value shifts
        // every card upward.
        int sy = py - kit.pane(CARDS, x, py, cw, ph, content);
        for (int i = 0; i < d.cards().size(); i++) {
            // Only cards that overlap py..py+ph are drawn, but sy advances for every card so later
            // positions stay correct.
            if (sy + CARD_H >= py && sy <= py + ph) {
                card(kit, d, d.cards().get(i), i, x, sy, cw);
            }
            sy += CARD_H + 5;
        }
        kit.endPane();
        if (d.cards().isEmpty()) {
            kit.empty(x + cw / 2, py + ph / 2, "Yuvan boş", "Bir Ejderha Yumurtası çatlat");
        }
    }

    private void card(ParchKit kit, LairViewData d, LairViewData.Card c, int i, int x, int y, int w) {
        // The hover animation is keyed by list index, so it follows the position in the list, not
        // the dragon id.
        boolean hov = kit.in(x, y, w, CARD_H);
        float hover = kit.anim("card:" + i, hov ? 1f : 0f, 14f);
        // Empty slots use a fixed dark tint; the other states use their state colour with the
        // alpha stripped.
        kit.card(x, y, w, CARD_H, c.state() == 0 ? 0x3A2E24 : stateColor(c.state()) & 0xFFFFFF, hover, false);
        int bx = x + w - 8 - BTN_W;
        if (c.state() == 0) {
            // Boş yuva: kesikli çerçeve ve soru işareti.
            for (int dx = 0; dx < 40; dx += 4) {
                // Dashes 2 px long, spaced every 4 px, trace a square from x + 10 to x + 49 and
                // from y + 11 to y + 50.
                kit.rect(x + 10 + dx, y + 11, 2, 1, 0xFF3A2E24);
                kit.rect(x + 10 + dx, y + 50, 2, 1, 0xFF3A2E24);
            }
            for (int dy = 0; dy < 40; dy += 4) {
                kit.rect(x + 10, y + 11 + dy, 1, 2, 0xFF3A2E24);
                kit.rect(x + 49, y + 11 + dy, 1, 2, 0xFF3A2E24);
            }
            kit.center(x + 30, y + 27, "?", 0xFF6E604C, true);
            int tx = x + 60;
            int tw = bx - 8 - tx;
            kit.text(tx, y + 8, c.name(), 0xFFA8957A, true);
            int ly = y + 20;
            for (String line : kit.wrap(c.status(), tw, false)) {
                kit.text(tx, ly, line, 0xFF6E604C, false);
                ly += 10;
            }
            LairViewData.Hatch egg = d.hatch();
            // Uses the same condition as the hatch card and the H key: an egg must be present and
            // the lair must not be full.
            boolean canHatch = egg.hasEgg() && !egg.full();
            if (canHatch) {
                kit.button("hatchslot:" + i, bx, y + 22, BTN_W, 18, "ÇATLAT", 1, true, op("hatch", "", false));
                kit.tooltip(bx, y + 22, BTN_W, 18, "Çantandaki yumurtayı çatlat (H)");
            }
            return;
        }
        // Dolu yuva: dışarıdaki ejderhanın portresi yeşil nabızla parlar.
        float pulse = c.state() == 2 ? 0.25f + 0.20f * kit.pulse(1.6f) : 0f;
        if (pulse > 0f) {
            // Pulse is non-zero only for state 2; it scales a 0x60 alpha over a fixed green square
            // behind the portrait.
            int a = (int) (0x60 * pulse);
            kit.rect(x + 8, y + 9, 44, 44, (a << 24) | 0x9BCB6B);
        }
        kit.slot(x + 9, y + 10, 42, hover);
        // Dead dragons get a grey tint on the head icon.
        kit.blit("dragon_head", x + 14, y + 15, 32, 32, c.state() == 3 ? 0xFF6E604C : 0xFFFFFFFF);
        int tx = x + 60;
        int tw = bx - 8 - tx;
        String info = "Sv. " + c.level();
        int nbW = kit.width(c.name(), true);
        // The name's last flag is true only when the name, measured with true, fits tw; the chip
        // position is measured with the same flag, so it follows the text actually drawn.
        boolean nameOk = nbW <= tw;
        kit.text(tx, y + 6, c.name(), 0xFFF0D493, nameOk);
        int cbx = tx + kit.width(c.name(), nameOk) + 6;
        String lab = stateLabel(c.state());
        int lw = kit.width(lab, false) + 10;
        // Header fallback: show the chip and the level text if both fit in tw, otherwise the chip
        // alone, otherwise neither.
        if (cbx + lw + 6 + kit.width(info, false) <= tx + tw) {
            kit.chip(cbx, y + 4, lab, stateColor(c.state()) & 0xFFFFFF, false);
            kit.right(tx + tw, y + 6, info, 0xFFF0C766, false);
        } else if (cbx + lw <= tx + tw) {
            kit.chip(cbx, y + 4, lab, stateColor(c.state()) & 0xFFFFFF, false);
        }
        // The label column is as wide as the widest of the three labels plus 6, so all bars start
        // at the same x; vW reserves room for the widest value "%100", and bars never shrink below
        // 20 px.
        int lbW = Math.max(kit.width("Can", false), Math.max(kit.width("Açlık", false), kit.width("EXP", false))) + 6;
        int vW = kit.width("%100", false) + 4;
        int barX = tx + lbW;
        int barW = Math.max(20, tw - lbW - vW);
        stat(kit, "hp" + i, tx, y + 20, lbW, barX, barW, "Can", c.hp(), 0xE0715A);
        // Hunger below 0.25 switches the bar to a warning colour.
        stat(kit, "hu" + i, tx, y + 32, lbW, barX, barW, "Açlık", c.hunger(), c.hunger() < 0.25 ? 0xE0A85A : 0xC9A04A);
        stat(kit, "xp" + i, tx, y + 44, lbW, barX, barW, "EXP", c.exp(), LIVE);
        // The tooltip stops 6 px before the buttons, so it does not overlap their own tooltips.
        kit.tooltip(x, y, (bx - 6) - x, CARD_H, c.tooltip() + "\n" + c.status());

        // Only the first nine cards show a key hint, matching the 1-9 shortcuts in key.
        String hint = i < 9 ? " (" + (i + 1) + ")" : "";
        // State 2 gets summon and home, state 3 gets revive, and every other state, including 1,
        // gets a single summon button.
        switch (c.state()) {
            case 2 -> {
                kit.button("sum:" + i, bx, y + 10, BTN_W, 18, "ÇAĞIR", 1, false, op("summon", c.id(), true));
                kit.tooltip(bx, y + 10, BTN_W, 18, "Yanına çağır" + hint);
                kit.button("home:" + i, bx, y + 34, BTN_W, 18, "YUVAYA", 0, false, op("home", c.id(), true));
                kit.tooltip(bx, y + 34, BTN_W, 18, "Yuvaya geri gönder");
            }
            case 3 -> {
                kit.button("rev:" + i, bx, y + 22, BTN_W, 18, "CANLANDIR", 0, false, op("revive", c.id(), false));
                kit.tooltip(bx, y + 22, BTN_W, 18, "1 Rüzgarın Gözyaşı ile canlandır" + hint);
            }
            default -> {
                kit.button("sum:" + i, bx, y + 22, BTN_W, 18, "ÇAĞIR", 1, false, op("summon", c.id(), true));
                kit.tooltip(bx, y + 22, BTN_W, 18, "Yuvadan çağır" + hint);
            }
        }
    }

    private void stat(ParchKit kit, String key, int x, int y, int lbW, int barX, int barW, String label, double pct, int color) {
        kit.text(x, y, label, 0xFFA8957A, false);
        kit.bar(key, barX, y + 3, barW, 3, pct, color);
        // The bar receives pct unchanged, but the printed value is clamped to 0..1 first: 0.456
        // shows %46, 1.3 shows %100 and -0.2 shows %0.
        String v = "%" + (int) Math.round(Math.max(0, Math.min(1, pct)) * 100);
        // Right-aligns the value to the end of the column reserved by vW in card.
        kit.right(barX + barW + kit.width("%100", false) + 4, y, v, 0xFFEADBC0, false);
    }

    private void side(ParchKit kit, LairViewData d, int x, int y, int w, int bottom) {
        int gap = 8;
        // The height is split in two around an 8 px gap, and the hatch card takes the remainder;
        // with 201 px, food gets 96 and hatch gets 97.
        int each = (bottom - y - gap) / 2;
        food(kit, d.food(), x, y, w, each);
        hatch(kit, d.hatch(), x, y + each + gap, w, bottom - (y + each + gap));
    }

    private void food(ParchKit kit, LairViewData.Food f, int x, int y, int w, int h) {
        kit.card(x, y, w, h, 0xC9A04A, 0f, false);
        kit.slot(x + 8, y + 7, 20, 0f);
        kit.itemIcon(x + 10, y + 9, f.icon());
        kit.text(x + 34, y + 9, "EJDERHA YEMİ", 0xFFF0C766, true);
        int ey = y + 32;
        for (String line : kit.wrap(f.effect(), w - 16, false)) {
            kit.text(x + 8, ey, line, 0xFFEADBC0, false);
            ey += 10;
        }
        kit.tooltip(x, y, w, ey - y, f.tooltip());
        // alt sıra
        int by = y + h - 8 - 18;
        // Two buttons share w - 16 with a 6 px gap between them; prices sit 12 px above the
        // buttons and are drawn only if they stay below the effect text ending at ey.
        int bw = (w - 16 - 6) / 2;
        int priceY = by - 12;
        if (priceY >= ey) {
            priceLabel(kit, x + 8, priceY, bw, f.price1());
            priceLabel(kit, x + 8 + bw + 6, priceY, bw, f.price8());
        }
        kit.button("food1", x + 8, by, bw, 18, "1 AL", 0, false, op("food", "1", false));
        kit.tooltip(x + 8, by, bw, 18, "1 Ejderha Yemi: " + f.price1() + " altın (Y)");
        kit.button("food8", x + 8 + bw + 6, by, bw, 18, "8 AL", 0, false, op("food", "8", false));
        kit.tooltip(x + 8 + bw + 6, by, bw, 18, "8 Ejderha Yemi: " + f.price8() + " altın (Shift+Y)");
    }

    private void priceLabel(ParchKit kit, int x, int y, int w, String price) {
        // Centres the money block inside w, taking its width as the price text width plus 11.
        kit.money(x + (w - (kit.width(price, false) + 11)) / 2, y, price, 0xFFF0C766, false);
    }

    private void hatch(ParchKit kit, LairViewData.Hatch h, int x, int y, int w, int hgt) {
        // armed decides the card highlight, the slot pulse, the button style and whether the
        // button has an action; when not armed, the callback is null and the button tooltip shows
        // the status instead.
        boolean armed = h.hasEgg() && !h.full();
        kit.card(x, y, w, hgt, armed ? LIVE : 0x6E5A40, 0f, armed);
        kit.slot(x + 8, y + 7, 20, armed ? kit.pulse(1.4f) : 0f);
        kit.itemIcon(x + 10, y + 9, h.icon());
        kit.text(x + 34, y + 9, "YUMURTA ÇATLAT", 0xFFF0C766, true);
        int btnH = 18;
        int btnY = y + hgt - 8 - btnH;
        int ey = y + 31;
        for (String line : kit.wrap(h.status(), w - 16, false)) {
            // Status colour is red when the lair is full, green when an egg is present, and grey
            // otherwise.
            kit.text(x + 8, ey, line, h.full() ? 0xFFE0715A : (h.hasEgg() ? 0xFF9BCB6B : 0xFF6E604C), false);
            ey += 10;
        }
        // The fixed description is added only if all of its wrapped lines end at least 2 px above
        // the button.
        if (ey + 2 + kit.wrap("Çantandaki Ejderha Yumurtasından bir Gece Ejderhası çıkar.", w - 16, false).size() * 10 <= btnY - 2) {
            ey += 2;
            for (String line : kit.wrap("Çantandaki Ejderha Yumurtasından bir Gece Ejderhası çıkar.", w - 16, false)) {
                kit.text(x + 8, ey, line, 0xFFA8957A, false);
                ey += 10;
            }
        }
        kit.tooltip(x, y, w, (btnY - 2) - y, "Çantandaki Ejderha Yumurtasından bir Gece Ejderhası çıkar.\n" + h.status());
        kit.button("hatch", x + 8, btnY, w - 16, btnH, "ÇATLAT", armed ? 1 : 3, armed, armed ? op("hatch", "", false) : null);
        kit.tooltip(x + 8, btnY, w - 16, btnH, armed ? "Yumurtayı çatlat, sonra ad ver (H)" : h.status());
    }

    @Override
    protected boolean key(int key, int mods) {
        LairViewData d = view;
        // With no snapshot yet, no key is claimed.
        if (d == null) return false;
        // Keys 1-9 map to card indexes 0-8 and are consumed even when there is no card there or it
        // is empty; dead cards are revived, while home or outside cards are summoned and the
        // screen closes.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            int i = key - GLFW.GLFW_KEY_1;
            if (i < d.cards().size()) {
                LairViewData.Card c = d.cards().get(i);
                if (c.state() == 3) {
                    clickSound();
                    op("revive", c.id(), false).run();
                } else if (c.state() == 1 || c.state() == 2) {
                    clickSound();
                    op("summon", c.id(), true).run();
                }
            }
            return true;
        }
        // Y sends the food order without any client-side check; with Shift held, it orders 8.
        if (key == GLFW.GLFW_KEY_Y) {
            clickSound();
            boolean stack = (mods & GLFW.GLFW_MOD_SHIFT) != 0;
            send("food", stack ? "8" : "1");
            return true;
        }
        // H is always consumed, but it only sends when the same egg condition as the hatch card
        // holds.
        if (key == GLFW.GLFW_KEY_H) {
            if (d.hatch().hasEgg() && !d.hatch().full()) {
                clickSound();
                send("hatch", "");
            }
            return true;
        }
        return false;
    }
}
