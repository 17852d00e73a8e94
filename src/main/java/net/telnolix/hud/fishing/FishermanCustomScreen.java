/*
 * Draws a two-tab fishing trader screen from the latest FishermanViewData snapshot and turns every
 * click and shortcut key into a small JSON action sent to the server; it never changes the
 * snapshot itself. Data arrives through the static update and reset methods into one volatile
 * field. draw, mainPane and key each read that field once into a local, so one frame or key press
 * works on one consistent snapshot. draw lays out the left tab rail, then either the rod shop or
 * the fish market. Because drawing reads only the snapshot, selections, filters, pages and
 * purchases show up on screen only once new view data arrives through update.
 */
package net.telnolix.hud.fishing;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;

/**
 * Usta Balıkçı ekranı: solda sekme rayı ve bakiye, sağda olta dükkanı
 * (rehber kaydırma paneliyle) ya da balık pazarı (filtre çipleri, seçim
 * listesi, sayfalama ve sat düğmesi). İşlemler sunucuya gönderilir.
 */
@Environment(EnvType.CLIENT)
public class FishermanCustomScreen extends ParchScreen {

    // Kaydırma paneli kimlikleri.
    static final String LIST = "fisherman_list";
    /**
     * Pane id of the shop's guide list; mainPane falls back to it whenever the market tab is not
     * active, including before any data arrives.
     */
    static final String GUIDE = "fisherman_guide";
    /**
     * Width of the left tab rail; the content area starts at 14 + 138 + 12 = 164 px from the left
     * edge.
     */
    static final int SIDE_W = 138;
    static final int ENTRY_H = 40;
    static final int ENTRY_GAP = 5;
    static final int ROW_GAP = 4;
    /**
     * Tooltip texts indexed by tab number, so they must match FishermanViewData.TABS in count and
     * order.
     */
    static final String[] SECTION_TIPS = {"Acemi oltası ve balıkçılık rehberi",
            "Çantandaki balıkları sat"};

    /**
     * Volatile so a value stored by update is visible to whichever thread draws next; null means
     * nothing has arrived and draw shows a loading message.
     */
    private static volatile FishermanViewData view;

    public FishermanCustomScreen() {
        super("Usta Balıkçı");
    }

    public static void update(FishermanViewData data) {
        view = data;
    }

    /**
     * After this the screen shows its loading state until update is called again.
     */
    public static void reset() {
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
        FishermanViewData data = view;
        return data != null && data.tab() == 1 ? LIST : GUIDE;
    }

    /**
     * Every action goes out as {"action":"view","op":op,"arg":arg}; a null arg is sent as an empty
     * string, so the arg field is always present.
     */
    static void send(String op, String arg) {
        JsonObject json = new JsonObject();
        json.addProperty("action", "view");
        json.addProperty("op", op);
        json.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new FishermanActionPayload(json.toString()));
    }

    /**
     * op and arg are captured when the frame builds the callback, so a click sends the values of
     * the frame it was drawn in.
     */
    private Runnable op(String op, String arg) {
        return () -> send(op, arg);
    }

    /**
     * Button width is the label width plus 10 px padding on each side.
     */
    static int bw(ParchKit kit, String text, boolean strong) {
        return kit.width(text, strong) + 20;
    }

    @Override
    protected void draw(ParchKit kit) {
        FishermanViewData data = view;
        kit.close(this::onClose);
        // Without data, only the close control, a fixed header and a centered loading message are
        // drawn.
        if (data == null) {
            kit.header("USTA BALIKÇI", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Balıkçı yükleniyor", null);
            return;
        }
        kit.header(data.title(), "Olta ve balık pazarı");
        // Content runs from y 36 down to 14 px above the bottom; cx2 keeps 8 px more margin on the
        // right than the 14 px used on the left.
        int top = 36;
        int bottom = kit.h() - 14;

        sidebar(kit, data, 14, top, bottom);

        int cx = 14 + SIDE_W + 12;
        int cx2 = kit.w() - 14 - 8;
        // A tab whose section is still null, or a tab value other than 0 or 1, shows the
        // "Yükleniyor" placeholder.
        if (data.tab() == 0 && data.shop() != null) {
            shop(kit, data.shop(), cx, top, cx2, bottom);
        } else if (data.tab() == 1 && data.market() != null) {
            market(kit, data.market(), cx, top, cx2, bottom);
        } else {
            kit.empty((cx + cx2) / 2, (top + bottom) / 2, "Yükleniyor", null);
        }
    }

    // ── Sol sekme rayı ──────────────────────────────────────────

    private void sidebar(ParchKit kit, FishermanViewData data, int x, int top, int bottom) {
        kit.text(x + 2, top, "BÖLÜMLER", -9543604, false);
        int y = top + 12;
        // The rail always has exactly two entries, matching TABS and SECTION_TIPS.
        for (int i = 0; i < 2; i++) {
            boolean active = data.tab() == i;
            // The active entry never shows hover and gets no click area below, so clicking it
            // sends nothing.
            boolean hovered = !active && kit.in(x, y, SIDE_W, ENTRY_H);
            float hov = kit.anim("sec:" + i, hovered ? 1.0f : 0.0f, 14.0f);
            float act = kit.anim("secsel:" + i, active ? 1.0f : 0.0f, 10.0f);
            kit.card(x, y, SIDE_W, ENTRY_H, active ? 0xF0C766 : 0x6E5A40, hov, active);
            // The gold overlay grows in width and alpha with act; at act 0.5 it covers half the
            // entry at alpha 12.
            if (act > 0.01f) {
                // Aktif sekmede yarı saydam altın katman
                kit.rect(x + 1, y + 1, Math.round((SIDE_W - 2) * act), ENTRY_H - 2,
                        ((int) (24f * act)) << 24 | 0xF0C766);
            }
            String icon = i == 0
                    ? data.shop() != null ? data.shop().icon() : "minecraft:fishing_rod"
                    : "minecraft:cod";
            kit.itemIcon(x + 8, y + 12, icon);
            kit.text(x + 30, y + 8, FishermanViewData.TABS[i],
                    active ? -994157 : ParchKit.mix(-1385536, -994157, hov),
                    active);
            // The shop entry shows the rod price, colored by canBuy; the market entry shows the
            // first chip's count, where 0 reads as an empty bag.
            if (i == 0 && data.shop() != null) {
                kit.money(x + 30, y + 23, data.shop().price(),
                        data.shop().canBuy() ? -997530 : -2068134, false);
            } else if (i == 1 && data.market() != null && !data.market().chips().isEmpty()) {
                int first = data.market().chips().get(0).count();
                kit.text(x + 30, y + 23, first == 0 ? "Çanta boş" : first + " balık",
                        first == 0 ? -9543604 : -6567061, false);
            }
            // Copy of i, because the lambda needs an effectively final value.
            int index = i;
            if (!active) kit.area(x, y, SIDE_W, ENTRY_H, () -> send("tab", String.valueOf(index)));
            kit.tooltip(x, y, SIDE_W, ENTRY_H,
                    SECTION_TIPS[i] + "\nKısayol: " + (i + 1));
            y += ENTRY_H + ENTRY_GAP;
        }
        // Bakiye kutusu altta, yer varsa
        int by = bottom - 34;
        // Drawn only if the box clears the last entry by more than 4 px; at the minimum height
        // 254, bottom is 240, the box starts at 206 and the entries end at 138, so it shows.
        if (by > y + 4) {
            kit.well(x, by, SIDE_W, 34, true);
            kit.text(x + 7, by + 6, "Bakiye", -5728902, false);
            kit.money(x + 7, by + 13 + 6, data.balance(), -997530, true);
            kit.tooltip(x, by, SIDE_W, 34, "Bakiyen: " + data.balance());
        }
    }

    // ── Dükkan ──────────────────────────────────────────────────

    private void shop(ParchKit kit, FishermanViewData.Shop shop, int x, int top, int right,
                      int bottom) {
        // The text column starts 58 px in, after the 40 px icon slot, and ends 10 px before the
        // right edge.
        int innerW = right - x;
        int textX = x + 58;
        int textW = right - 10 - textX;
        List<String> name = kit.wrap(shop.name(), textW, true);
        List<String> sub = kit.wrap(shop.sub(), textW, false);
        // Fits the wrapped name (11 px lines) and subtitle (10 px lines) plus padding, never below
        // 56; one name line and two subtitle lines give 10 + 11 + 20 + 16 = 57.
        int rodH = Math.max(56, 10 + name.size() * 11 + sub.size() * 10 + 16);
        boolean rodHover = kit.in(x, top, innerW, rodH);
        float rodAnim = kit.anim("rod", rodHover ? 1.0f : 0.0f, 12.0f);
        // İkon yuvası; özel ikon çizilemezse eşya ikonu
        kit.card(x, top, innerW, rodH, shop.canBuy() ? 0xF0C766 : 0x8A3A2E, rodAnim, false);
        kit.slot(x + 10, top + (rodH - 40) / 2, 40, 0.0f);
        // When kit.icon returns false, the item icon is drawn centered in the slot instead.
        if (!kit.icon(x + 14, top + (rodH - 40) / 2 + 4, shop.icon(), true, -1)) {
            kit.itemIcon(x + 22, top + (rodH - 16) / 2, shop.icon());
        }
        int ty = top + 8;
        for (String line : name) {
            kit.text(textX, ty, line, -994157, true);
            ty += 11;
        }
        for (String line : sub) {
            kit.text(textX, ty, line, -5728902, false);
            ty += 10;
        }
        kit.money(textX, ty + 4, shop.price(),
                shop.canBuy() ? -997530 : -2068134, true);
        kit.tooltip(x, top, innerW, rodH,
                shop.name() + "\n" + shop.sub() + "\nFiyat: " + shop.price());

        // Satın al düğmesi ve yanında not
        int by = top + rodH + 6;
        String buyLabel = "SATIN AL";
        int bw = bw(kit, buyLabel, true);
        // When canBuy is false the button gets style 3 and no action, so it cannot trigger a
        // purchase.
        kit.button("buy", right - bw, by, bw, 18, buyLabel,
                shop.canBuy() ? 1 : 3, shop.canBuy(), shop.canBuy() ? op("BUY_ROD", "") : null);
        kit.tooltip(right - bw, by, bw, 18,
                shop.name() + " · " + shop.price()
                        + (shop.canBuy() ? "\nEnter: satın al" : "\nBakiye yetersiz"));
        // The note wraps into the width left of the button minus a 12 px gap and is centered on
        // the 18 px button row; a single line starts 5 px below its top.
        List<String> note = kit.wrap(shop.note(), innerW - bw - 12, false);
        int ny = by + (18 - note.size() * 10) / 2 + 1;
        for (String line : note) {
            kit.text(x + 2, ny, line, shop.canBuy() ? -5728902 : -2068134, false);
            ny += 10;
        }

        // Balıkçılık rehberi scrollpane'de
        int ghTop = by + Math.max(18, note.size() * 10) + 10;
        kit.section(x + 2, ghTop, innerW - 4, "BALIKÇILIK REHBERİ");
        int py = ghTop + 14;
        int ph = bottom - py;
        // Bullets are wrapped before the pane opens so its content height is known: each adds
        // lines × 10 + 6, and the trailing 6 is dropped when passed on.
        List<List<String>> bullets = new ArrayList<>();
        int ch = 0;
        for (String b : shop.bullets()) {
            List<String> lines = kit.wrap(b, innerW - 26, false);
            bullets.add(lines);
            ch += lines.size() * 10 + 6;
        }
        int off = kit.pane(GUIDE, x, py, innerW, ph, Math.max(0, ch - 6));
        // Shifting by the offset kit.pane returns scrolls the bullets inside the fixed viewport.
        py -= off;
        for (int i = 0; i < bullets.size(); i++) {
            // Bullets starting with "AFK" are drawn in gold.
            boolean gold = shop.bullets().get(i).startsWith("AFK");
            kit.rect(x + 6, py + 3, 3, 3, gold ? -997530 : -7574994);
            for (String line : bullets.get(i)) {
                kit.text(x + 16, py, line, gold ? -997530 : -1385536, false);
                py += 10;
            }
            py += 6;
        }
        kit.endPane();
    }

    // ── Balık pazarı ────────────────────────────────────────────

    private void market(ParchKit kit, FishermanViewData.Market market, int x, int top, int right,
                        int bottom) {
        int innerW = right - x;
        // Renk şeritli filtre çipleri (satır kır)
        int cx = x;
        int cy = top - 2;
        for (int i = 0; i < market.chips().size(); i++) {
            FishermanViewData.Chip chip = market.chips().get(i);
            String label = chip.label() + " " + chip.count();
            int cw = kit.width(label, false) + 16;
            if (cx + cw > right && cx > x) {
                cx = x;
                cy += 16;
            }
            int color = ParchKit.argb(chip.color());
            // A selected chip ignores hover and gets no click area, like the active tab.
            boolean hovered = !chip.selected() && kit.in(cx, cy, cw, 13);
            float hov = kit.anim("chip:" + i, hovered ? 1.0f : 0.0f, 14.0f);
            // Çerçeve, iç dolgu ve nadirlik rengi noktası
            kit.rect(cx, cy, cw, 13,
                    chip.selected() ? color : ParchKit.mix(-12964316, color, 0.20f + 0.35f * hov));
            kit.rect(cx + 1, cy + 1, cw - 2, 11,
                    ParchKit.mix(-15593973, color, chip.selected() ? 0.28f : 0.05f + 0.08f * hov));
            kit.rect(cx + 4, cy + 5, 3, 3, color);
            kit.text(cx + 10, cy + 3, label,
                    chip.selected() ? -994157 : chip.count() > 0
                            ? ParchKit.mix(-1385536, -994157, hov)
                            : -9543604, false);
            int index = i;
            if (!chip.selected()) {
                kit.area(cx, cy, cw, 13, () -> {
                    send("filter", String.valueOf(index));
                    this.kit.scrollBy(LIST, 0, true);
                });
            }
            kit.tooltip(cx, cy, cw, 13, chip.tooltip() + "\nF: sıradaki nadirlik");
            cx += cw + 4;
        }

        // An empty summary adds nothing; otherwise the sell area grows 10 px per line plus 4, so
        // two lines give 20 + 24 = 44.
        List<String> summary = market.summary().isEmpty()
                ? List.of() : kit.wrap(market.summary(), innerW - 4, false);
        int sellH = 20 + (summary.isEmpty() ? 0 : summary.size() * 10 + 4);
        int sellTop = bottom - sellH;
        // The list starts 19 px below the last chip row and ends 6 px above the sell area.
        int listTop = cy + 19;
        int listH = sellTop - 6 - listTop;

        // Satır ölçümleri: isim sütunu yazıya göre oturur
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        int valW = 0;
        // The value column is the widest value text plus 11; the name width is what remains after
        // the 46 px checkbox-and-icon gutter and a 16 px gap.
        for (FishermanViewData.Fish fish : market.fish()) {
            valW = Math.max(valW, kit.width(fish.value(), false) + 11);
        }
        int nameW = innerW - 46 - valW - 16;
        for (FishermanViewData.Fish fish : market.fish()) {
            // Each row fits its wrapped name plus the length line, never below 26; two name lines
            // give 6 + 20 + 12 = 38.
            int h = Math.max(26, 6 + kit.wrap(fish.name(), nameW, false).size() * 10 + 12);
            heights.add(h);
            total += h + ROW_GAP;
        }
        // Kaydırma çerçevesi
        kit.well(x - 3, listTop - 3, innerW + 6, listH + 6, false);
        int off = kit.pane(LIST, x, listTop, innerW, listH, Math.max(0, total - ROW_GAP));
        int ry = listTop - off;
        for (int i = 0; i < market.fish().size(); i++) {
            int h = heights.get(i);
            // Only rows overlapping the visible band are drawn; skipped rows still advance ry, so
            // later rows stay in place.
            if (ry + h >= listTop && ry <= listTop + listH) {
                fishRow(kit, market.fish().get(i), x, ry, innerW, h, nameW);
            }
            ry += h + ROW_GAP;
        }
        kit.endPane();
        // The empty message is drawn after the pane closes, centered on the list area.
        if (market.fish().isEmpty()) {
            kit.empty(x + innerW / 2, listTop + listH / 2, market.empty(),
                    "Balıkları oltayla su kenarında tutabilirsin");
        }

        // Özet satırları ve sat düğmesi
        int sy = cy + 19 + listH + 6;
        int ly = sy;
        for (String line : summary) {
            kit.text(x + 2, ly, line, -997530, false);
            ly += 10;
        }
        int by = bottom - 18;
        String sellLabel = market.sellLabel();
        int sw = bw(kit, sellLabel, true);
        kit.button("sell", right - sw, by, sw, 18, sellLabel,
                market.canSell() ? 1 : 3, market.canSell(),
                market.canSell() ? op("SELL", "") : null);
        kit.tooltip(right - sw, by, sw, 18,
                (market.summary().isEmpty() ? market.empty() : "Sat: " + market.summary())
                        + "\nEnter: sat");
        // Toplu seçim düğmesi
        boolean any = false;
        boolean all = true;
        for (FishermanViewData.Fish fish : market.fish()) {
            if (fish.selected()) {
                any = true;
            } else {
                all = false;
            }
        }
        // bx tracks the free right edge left of the sell button, and moves further left past the
        // pick button when that is shown.
        int bx = right - sw - 6;
        if (any || !all) {
            String hint = any ? "Seçimi kaldır" : "Tümünü seç";
            int hw = bw(kit, hint, false);
            boolean mode = any;
            kit.button("pick", bx - hw, by, hw, 18, hint, 0, false, () -> pickAll(market, mode));
            kit.tooltip(bx - hw, by, hw, 18,
                    (mode ? "Listede seçili balıkların seçimini kaldır"
                            : "Listedeki bütün balıkları seç") + "\nKısayol: A");
            bx -= hw + 6;
        }
        // Pages are zero-based in the data and shown one-based; the pager needs tw + 52 px left of
        // bx, and prev or next gets no action at either end.
        if (market.pages() > 1) {
            String page = (market.page() + 1) + " / " + market.pages();
            int tw = kit.width(page, false);
            int lx = x;
            if (lx + 52 + tw <= bx) {
                kit.button("prev", lx, by, 20, 18, "◀", market.page() > 0 ? 0 : 3, false,
                        market.page() > 0 ? op("page", String.valueOf(market.page() - 1)) : null);
                kit.text(lx + 26, by + 5, page, -5728902, false);
                kit.button("next", lx + 32 + tw, by, 20, 18, "▶",
                        market.page() < market.pages() - 1 ? 0 : 3, false,
                        market.page() < market.pages() - 1
                                ? op("page", String.valueOf(market.page() + 1)) : null);
            }
        }
    }

    private void fishRow(ParchKit kit, FishermanViewData.Fish fish, int x, int y, int w, int h,
                         int nameW) {
        boolean hovered = kit.in(x, y, w, h);
        // The hover animation is keyed by slot, so it follows the fish rather than its row
        // position.
        float hov = kit.anim("fish:" + fish.slot(), hovered ? 1.0f : 0.0f, 14.0f);
        kit.card(x, y, w, h, fish.color(), hov, fish.selected());
        // Seçili satırın altın katmanı kart içinde kalır
        if (fish.selected()) {
            kit.rect(x + 1, y + 1, w - 2, h - 2, (0x18 << 24) | 0xF0C766);
        }
        // Onay kutusu
        int cy2 = y + (h - 12) / 2;
        kit.rect(x + 9, cy2, 12, 12, fish.selected() ? -3563446 : hovered ? -7574994 : -9545152);
        kit.rect(x + 10, cy2 + 1, 10, 10, -15856888);
        if (fish.selected()) {
            kit.gradient(x + 12, cy2 + 3, 6, 6, -994157, -3563446);
        }
        kit.itemIcon(x + 26, y + (h - 16) / 2, fish.icon());
        int ty = y + 5;
        for (String line : kit.wrap(fish.name(), nameW, false)) {
            kit.text(x + 46, ty, line, ParchKit.argb(fish.color()), false);
            ty += 10;
        }
        // Uzunluk ve adet satırı
        kit.text(x + 46, ty + 1, fish.length() + "  " + fish.amount(), -5728902, false);
        kit.moneyRight(x + w - 8, y + (h - 8) / 2, fish.value(), -997530, false);
        // Clicking anywhere on the row toggles that slot's selection.
        kit.area(x, y, w, h, op("toggle", String.valueOf(fish.slot())));
        kit.tooltip(x, y, w, h, fish.tooltip());
    }

    /**
     * Sends one toggle for each fish whose selected state equals clear: true unselects the
     * selected fish, false selects the unselected ones, and fish already in the wanted state get
     * no message.
     */
    private void pickAll(FishermanViewData.Market market, boolean clear) {
        for (FishermanViewData.Fish fish : market.fish()) {
            if (fish.selected() == clear) {
                send("toggle", String.valueOf(fish.slot()));
            }
        }
    }

    // ── Klavye kestirmeleri ─────────────────────────────────────

    @Override
    protected boolean key(int keyCode, int modifiers) {
        FishermanViewData data = view;
        // Without data, no key is consumed.
        if (data == null) return false;
        // 1/2: sekme atlama
        if (keyCode == 49 || keyCode == 50) {
            // GLFW codes 49 and 50 are '1' and '2', giving tab 0 or 1; the key is consumed even
            // when that tab is already open, but then nothing is sent.
            int target = keyCode - 49;
            if (target != data.tab()) {
                clickSound();
                send("tab", String.valueOf(target));
            }
            return true;
        }
        // Tab: sekmeleri gez
        if (keyCode == 258) {
            clickSound();
            // 258 is Tab; 1 - tab flips between 0 and 1.
            send("tab", String.valueOf(1 - data.tab()));
            return true;
        }
        // Enter: birincil işlem (al/sat)
        if (keyCode == 257 || keyCode == 335) {
            // 257 and 335 are Enter and keypad Enter; they are consumed even when neither buying
            // nor selling is possible.
            if (data.tab() == 0 && data.shop() != null && data.shop().canBuy()) {
                clickSound();
                send("BUY_ROD", "");
            } else if (data.tab() == 1 && data.market() != null && data.market().canSell()) {
                clickSound();
                send("SELL", "");
            }
            return true;
        }
        return keyChips(data, keyCode, modifiers);
    }

    /** Pazar sekmesinde filtre çipi ve toplu seçim kısayolları. */
    private boolean keyChips(FishermanViewData data, int keyCode, int modifiers) {
        FishermanViewData.Market market = data.market();
        // The chip and bulk-select shortcuts count only on the market tab with market data.
        if (data.tab() != 1 || market == null) return false;
        // F / Shift+F: filtre çipleri arasında gez
        if (keyCode == 70 && !market.chips().isEmpty()) {
            // cur is the last selected chip, or 0 if none; Shift (modifier bit 1) steps backwards,
            // and floorMod wraps, so with three chips Shift+F from chip 0 sends 2.
            int cur = 0;
            for (int i = 0; i < market.chips().size(); i++) {
                if (market.chips().get(i).selected()) cur = i;
            }
            int dir = (modifiers & 1) != 0 ? -1 : 1;
            clickSound();
            send("filter", String.valueOf(Math.floorMod(cur + dir, market.chips().size())));
            kit.scrollBy(LIST, 0, true);
            return true;
        }
        // A: görünür listeyi toplu seç / kaldır
        if (keyCode == 65 && !market.fish().isEmpty()) {
            // 65 is 'A'; like the pick button, it clears the selection if any fish is selected and
            // otherwise selects every listed fish.
            boolean any = false;
            for (FishermanViewData.Fish fish : market.fish()) {
                any |= fish.selected();
            }
            clickSound();
            pickAll(market, any);
            return true;
        }
        return false;
    }
}
