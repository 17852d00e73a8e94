/*
 * Shows a client-side browser of titles (unvan): the latest TitleViewData snapshot, stored through
 * update(), is drawn each frame as a category sidebar, a filtered and scrollable title list, and a
 * detail pane with an optional 3D player preview. When draw sees a new snapshot object, accept()
 * runs first to flash changed titles and pick the initial selection. Equip, unequip and open
 * actions are never applied locally; they go out as a JSON {op, arg} payload through
 * ClientPlayNetworking, and the screen changes only when a new snapshot arrives. Drawing and key
 * handling share category, filter, selectedId and the search box. step() and rowH() rebuild the
 * list's row heights from the listW recorded by the last draw. detail() sets pvX..pvH and
 * afterKit() reads them.
 */
package net.telnolix.hud.title;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.clan.ParchBits;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Unvanlar ekranı: kategoriler, koleksiyon bonusu, unvan listesi ve
 * kuşanılan unvan.
 */
@Environment(EnvType.CLIENT)
public class TitleScreen extends ParchScreen {

    /**
     * Pane id shared by k.pane in list(), every scrollBy call and reveal in step(); all of them
     * must use the same string.
     */
    static final String LIST = "titles";
    /**
     * Sidebar width; the list starts at x 128, which is the sidebar's 14 plus this 104 plus a 10
     * px gap.
     */
    static final int SIDE_W = 104;
    /**
     * Minimum row height; list() and rowH() both raise it only when a wrapped name or a locked
     * card's progress bar needs more room.
     */
    static final int ROW_H = 24;
    /**
     * Vertical gap between rows, added in both list() and step() so scroll reveal targets match
     * drawn positions.
     */
    static final int ROW_GAP = 3;

    /** Durum süzgeci etiketleri. */
    static final String[] FILTERS = {"Tümü", "Açık", "Kilitli"};
    /**
     * Appended to the header and sidebar-footer tooltips under the server-sent summary text.
     */
    static final String BONUS_TIP = "Her açılan unvan +2 HP, +1 AP ve +1 DP verir.";

    /**
     * Written by update() and read once per frame in draw() and per key in key(); volatile makes a
     * newly stored reference visible to whichever thread reads it.
     */
    private static volatile TitleViewData view;

    /**
     * Last snapshot passed through accept(); compared by reference, so only a new object triggers
     * flashing and state tracking.
     */
    private TitleViewData shown;
    /**
     * Index into tabs; 0 disables the category check in filtered() and list(), other values must
     * equal a card's cat() to keep it.
     */
    private int category;                 // 0 = Tümü
    private int filter;                   // FILTERS indeksi
    private String selectedId;
    private EditBox search;
    /**
     * Title id to last seen state, kept across snapshots so accept() can tell which titles
     * changed.
     */
    private final Map<String, Integer> lastState = new HashMap<>();
    /** Önizleme karakterinin kit koordinatlarındaki yeri; pvW == 0 ise bu
     *  çerçevede önizleme yok. */
    private int pvX, pvY, pvW, pvH;
    /** Son çizilen liste genişliği; satır yükseklikleri için. */
    private int listW;

    public TitleScreen() {
        super("Unvanlar");
    }

    /**
     * Only swaps the reference; the next draw notices the new object and runs accept().
     */
    public static void update(TitleViewData data) {
        view = data;
    }

    /**
     * Sends op "open" with an empty argument; the screen itself waits for a snapshot through
     * update().
     */
    public static void request() {
        send("open", "");
    }

    @Override protected int prefW() { return 600; }

    @Override protected int prefH() { return 330; }

    @Override protected String mainPane() { return LIST; }

    @Override
    protected void init() {
        super.init();
        // Each query edit makes the same scrollBy(LIST, 0, true) call that category and filter
        // changes make; the kit check guards edits before the kit exists.
        search = addRenderableWidget(ParchBits.box(font, "Unvan ara", 32));
        search.setResponder(s -> { if (kit != null) kit.scrollBy(LIST, 0, true); });
    }

    static void send(String op, String arg) {
        // A null arg becomes "", so the payload always has both keys, e.g. send("toggle", "abc")
        // sends {"op":"toggle","arg":"abc"}.
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new TitleViewActionPayload(o.toString()));
    }

    /**
     * Wraps send() so buttons and row areas fire the action only when clicked, not while drawing.
     */
    private Runnable op(String op, String arg) { return () -> send(op, arg); }

    /** Aktif kategori + süzgeç + aramadan geçen unvanlar; kuşanılan tepede. */
    private List<TitleViewData.Card> filtered(TitleViewData v) {
        // States used across the screen: 0 locked, 1 unlocked, 2 equipped. The query is read live
        // from the box, so typing changes the result on the next call.
        List<TitleViewData.Card> out = new ArrayList<>();
        String q = search == null ? "" : search.getValue();
        for (TitleViewData.Card c : v.cards()) {
            if (category != 0 && c.cat() != category) continue;
            if (filter == 1 && c.state() == 0) continue;  // "Açık": yalnız kilidi açılanlar
            if (filter == 2 && c.state() != 0) continue;  // "Kilitli": yalnız kilitliler
            // Matches the name and description together; a null description counts as empty text.
            if (!ParchBits.matches(q, c.name() + " " + (c.desc() == null ? "" : c.desc()))) continue;
            out.add(c);
        }
        // Sort key maps equipped to 0, unlocked to 1 and locked to 2. List.sort is stable, so
        // server order is kept within each group.
        out.sort(Comparator.comparingInt(c -> c.state() == 2 ? 0 : (c.state() == 0 ? 2 : 1)));
        return out;
    }

    private TitleViewData.Card selected(TitleViewData v, List<TitleViewData.Card> cards) {
        // A null or vanished selectedId falls back to the first visible card, and an empty list
        // gives null. equals with a null selectedId is simply false.
        for (TitleViewData.Card c : cards) if (c.id().equals(selectedId)) return c;
        return cards.isEmpty() ? null : cards.get(0);
    }

    /** Durumu değişen unvana kısa parlama; ilk veride kuşanılanı seç. */
    private void accept(ParchKit k, TitleViewData d) {
        for (TitleViewData.Card c : d.cards()) {
            // put returns the previous state; a title seen for the first time has no previous
            // value and does not flash.
            Integer was = lastState.put(c.id(), c.state());
            if (was != null && was != c.state()) k.kick("flash:" + c.id(), 1f);
        }
        // Only the first snapshot moves the selection to the equipped title; later snapshots keep
        // the user's choice. If several cards had state 2, the last one would win.
        if (shown == null) {
            for (TitleViewData.Card c : d.cards()) if (c.state() == 2) selectedId = c.id();
        }
        shown = d;
    }

    // ---------------------------------------------------------------- çizim

    @Override
    protected void draw(ParchKit k) {
        // One local read so the whole frame uses a single snapshot even if update() runs
        // meanwhile.
        TitleViewData v = view;
        pvW = 0;                // detay yeniden dolduracak (önceki çerçeve basılmasın)
        // Hidden first each frame; the loading branch returns before list() places the box with
        // ParchBits.field.
        if (search != null) search.setVisible(false);
        k.close(this::onClose);
        if (v == null) {
            k.header("UNVANLAR", null);
            k.empty(k.w() / 2, k.h() / 2, "Unvanlar yükleniyor", null);
            return;
        }
        if (v != shown) accept(k, v);
        // Özetin ilk kısmı başlığa, " · " sonrası kenar çubuğuna
        String[] bonusSplit = v.summary().split(" · ", 2);
        k.header(v.title(), bonusSplit[0]);
        k.tooltip(14, 6, k.width(v.title(), true) + 12 + k.width(bonusSplit[0], false), 18,
                v.summary() + "\n" + BONUS_TIP);

        int top = 36;
        int bottom = k.h() - 14;
        sidebar(k, v, 14, top, bottom, bonusSplit.length > 1 ? bonusSplit[1] : null);

        int left = 128;
        int right = k.w() - 14;
        // The detail width is two fifths of the area right of the sidebar, clamped to 130..184.
        // With k.w() 600 it is 458*2/5 = 183; with 700 it is 558*2/5 = 223, clamped to 184.
        int split = Math.max(130, Math.min(184, (right - left) * 2 / 5));
        List<TitleViewData.Card> cards = filtered(v);
        TitleViewData.Card sel = selected(v, cards);
        // Writing back makes a fallback selection stick, so Enter and step() act on the card that
        // is highlighted.
        if (sel != null) selectedId = sel.id();
        // The list ends 18 px before the detail pane's left edge to leave a gutter.
        list(k, v, cards, sel, left, top, right - split - 18, bottom);
        detail(k, v, sel, right - split, top, split, bottom);
    }

    private void sidebar(ParchKit k, TitleViewData v, int x, int y, int maxY, String footer) {
        k.section(x + 2, y, SIDE_W - 4, "KATEGORİLER");
        int cy = y + 12;
        int count = v.tabs().size();
        List<String> footLines = footer == null ? List.of()
                : ParchBits.lines(k, footer.replaceFirst("^koleksiyon ", ""), SIDE_W - 14, false);
        int footH = footer == null ? 0 : 22 + footLines.size() * 10;
        int avail = maxY - cy - (footH > 0 ? footH + 6 : 0);
        // Tab height is the space per tab minus a 2 px gap, clamped to 14..20. With cy 48, maxY
        // 316, a two-line footer (footH 42) and 8 tabs: avail = 316-48-48 = 220, and 220/8-2 = 25,
        // so h is 20.
        int h = Math.max(14, Math.min(20, avail / Math.max(1, count) - 2));
        // Yer yetmiyorsa dipnot gizlenir
        if ((h + 2) * count > avail) footH = 0;
        for (int i = 0; i < count; i++) {
            TitleViewData.Tab t = v.tabs().get(i);
            boolean on = i == category;
            final int ci = i;
            // The active tab gets no action, so clicking it again changes nothing.
            k.row("cat:" + i, x, cy, SIDE_W, h, on, on ? null : () -> pickCategory(ci));
            k.text(x + 8, cy + (h - 8) / 2, t.label(), on ? 0xFFF0D493 : 0xFFEADBC0, on);
            // Green only when a non-empty category is fully unlocked; an empty category (0/0)
            // keeps the plain colours.
            int count2color = (t.total() > 0 && t.unlocked() == t.total()) ? 0xFF9BCB6B
                    : (on ? 0xFFF0C766 : 0xFFA8957A);
            k.right(x + SIDE_W - 6, cy + (h - 8) / 2,
                    t.unlocked() + "/" + t.total(), count2color, false);
            // kategorinin kilit açılımı — her zaman görünür (aktif değilken de)
            k.bar("cat:" + i, x + 6, cy + h - 3, SIDE_W - 12, 1,
                    t.total() == 0 ? 0.0 : (double) t.unlocked() / t.total(), count2color & 0xFFFFFF);
            // 1-9, 0 → kategori kısayolu (ilk 10)
            String hot = i < 9 ? String.valueOf(i + 1) : (i == 9 ? "0" : null);
            k.tooltip(x, cy, SIDE_W, h, t.label() + ": " + t.unlocked() + " / " + t.total()
                    + " açık" + (hot != null ? "\nKısayol: " + hot : "") + "\nTab: sonraki kategori");
            cy += h + 2;
        }
        if (footH > 0) {
            int fy = maxY - footH;
            k.well(x, fy, SIDE_W, footH, true);
            k.text(x + 7, fy + 5, "Koleksiyon bonusu", 0xFFA8957A, false);
            int ty = fy + 17;
            for (String line : footLines) {
                k.text(x + 7, ty, line, 0xFF9BCB6B, false);
                ty += 10;
            }
            k.tooltip(x, fy, SIDE_W, footH, footer + "\n" + BONUS_TIP);
        }
    }

    /**
     * Category changes leave filter and selectedId alone; if the selected card drops out,
     * selected() falls back to the first card.
     */
    private void pickCategory(int i) {
        category = i;
        if (kit != null) kit.scrollBy(LIST, 0, true);
    }

    private void list(ParchKit k, TitleViewData v, List<TitleViewData.Card> cards,
                      TitleViewData.Card sel, int x, int top, int right, int bottom) {
        int w = right - x;
        listW = w;
        // Durum süzgeci (aktif kategorideki unvanlara göre sayılır)
        int[] cnt = new int[FILTERS.length];
        for (TitleViewData.Card c : v.cards()) {
            if (category != 0 && c.cat() != category) continue;
            cnt[0]++;
            cnt[c.state() == 0 ? 2 : 1]++;
        }
        // Süzgeç satırı sayılarla sığmazsa sayısız yazılır
        int fx = x;
        int allW = 0;
        // Each button needs 16 px padding plus 3 px spacing, hence 19. If the counted labels
        // exceed the list width, all three drop their numbers together.
        for (int i = 0; i < FILTERS.length; i++) allW += k.width(FILTERS[i] + " " + cnt[i], false) + 19;
        boolean counted = allW <= w;
        for (int i = 0; i < FILTERS.length; i++) {
            String label = counted ? FILTERS[i] + " " + cnt[i] : FILTERS[i];
            int bw = k.width(label, false) + 16;
            final int fi = i;
            k.button("f" + i, fx, top - 2, bw, 15, label,
                    filter == i ? 0 : 4, false, () -> {
                        filter = fi;
                        k.scrollBy(LIST, 0, true);
                    });
            if (filter == i) k.rect(fx + 3, top + 12, bw - 6, 1, 0xFFF0C766);
            k.tooltip(fx, top - 2, bw, 15,
                    "Filtre: " + FILTERS[i] + " · " + cnt[i] + " unvan (F ile değiştir)");
            fx += bw + 3;
        }
        // Arama kutusu süzgeç satırına sığmazsa alt satıra iner, liste de aşağı kayar
        int sx = fx + 4;
        int sw = right - sx;
        int gTop = top + 18;
        if (sw >= 60) {
            ParchBits.field(k, "search", search, sx, top - 2, sw, 15,
                    "Ada ya da açıklamaya göre ara (Ctrl+F)");
        } else {
            ParchBits.field(k, "search", search, x, top + 16, w, 15,
                    "Ada ya da açıklamaya göre ara (Ctrl+F)");
            gTop += 18;
        }
        // Reserves room on the right for the unequip button only when something is equipped, so
        // the equipped text can use the full width otherwise.
        int eqW = v.hasEquipped() ? k.width("ÇIKAR", false) + 20 : 0;
        List<String> eqLines = ParchBits.lines(k, v.equipped(), w - eqW - 10, false);
        int eqH = Math.max(20, eqLines.size() * 10 + 8);
        int gH = bottom - gTop - eqH - 4;
        k.well(x - 3, gTop - 3, w + 6, gH + 6, false);
        int total = 0;
        List<Integer> hs = new ArrayList<>();
        // Row height is the wrapped name lines times 10 plus 6, plus 6 more for a locked card's
        // progress bar, at least ROW_H. A locked two-line name gives 6+20+6 = 32, and an unlocked
        // one-line name gives 16, raised to 24. rowH() must compute the same value.
        for (TitleViewData.Card c : cards) {
            int h = Math.max(ROW_H,
                    6 + ParchBits.lines(k, c.name(), nameW(k, c, w), c.state() > 0).size() * 10
                            + (c.state() == 0 ? 6 : 0));
            hs.add(h);
            total += h + ROW_GAP;
        }
        // The pane's return value is subtracted from gTop, so it works as the content scroll
        // offset. The content height drops the trailing gap and is never negative.
        int dy = gTop - k.pane(LIST, x, gTop, w, gH, Math.max(0, total - ROW_GAP));
        for (int i = 0; i < cards.size(); i++) {
            int h = hs.get(i);
            // Only rows overlapping the visible band are drawn; dy still advances for every row so
            // later positions stay correct.
            if (dy + h >= gTop && dy <= gTop + gH) row(k, cards.get(i), sel, x, dy, w, h);
            dy += h + ROW_GAP;
        }
        k.endPane();
        if (cards.isEmpty()) {
            boolean searching = search != null && !search.getValue().isBlank();
            k.empty(x + w / 2, gTop + gH / 2,
                    searching ? "Aramaya uyan unvan yok" : "Bu filtrede unvan yok",
                    searching ? "Aramayı temizle ya da başka kategoriye bak"
                            : "Filtreyi F ile değiştir");
        }

        int ey = bottom - eqH;
        k.rule(x, right, ey - 3);
        if (v.hasEquipped()) {
            int bx = right - eqW;
            k.button("unequip", bx, ey + (eqH - 16) / 2 + 1, eqW, 16, "ÇIKAR", 2, false,
                    op("unequip", ""));
            k.tooltip(bx, ey + (eqH - 16) / 2 + 1, eqW, 16, "Kuşanılan unvanı çıkar (Delete)");
        }
        // Centres the equipped-title lines vertically inside the bottom strip of height eqH.
        int ty = ey + (eqH - eqLines.size() * 10) / 2 + 1;
        for (String line : eqLines) {
            k.text(x + 2, ty, line, v.hasEquipped() ? 0xFFEADBC0 : 0xFF6E604C, false);
            ty += 10;
        }
    }

    /** Satırdaki ad genişliği: durum ikonu + etiket payı düşülür. */
    private int nameW(ParchKit k, TitleViewData.Card c, int w) {
        int tag = tagW(k, c);
        // Subtracts the left and right insets, the right-corner tag, and 12 px for the lock icon
        // on locked cards, so wrapped names never run under the tag.
        return w - 14 - 8 - tag - (c.state() == 0 ? 12 : 0);
    }

    /** Sağ köşe etiketi + bırakılan pay (ad sarınca etiketin üstüne taşmasın). */
    private int tagW(ParchKit k, TitleViewData.Card c) {
        // Equipped cards reserve the bold badge, locked cards their progress text, and rare
        // unlocked cards the rare chip; other unlocked cards reserve nothing.
        if (c.state() == 2) return k.width("KUŞANILI", true) + 10;
        if (c.state() == 0) return k.width(c.progress(), false) + 4;
        return c.rare() ? k.width("NADİR", false) + 10 : 0;
    }

    private void row(ParchKit k, TitleViewData.Card c, TitleViewData.Card sel,
                     int x, int y, int w, int h) {
        boolean on = sel != null && sel.id().equals(c.id());
        // Clicking an unselected row only selects it; the toggle area further down exists only on
        // the selected row.
        k.row("t:" + c.id(), x, y, w, h, on, on ? null : () -> selectedId = c.id());
        // Durumu değişen unvan: üstünde kısa yeşil parlama
        float flash = k.anim("flash:" + c.id(), 0f, 2.2f);
        // The alpha fades with the animated value: at 1.0 it is 96 (0x60), and below 0.01 nothing
        // is drawn.
        if (flash > 0.01f) k.rect(x + 1, y + 1, w - 2, h - 2,
                ((int) (flash * 96f) << 24) | 0x9BCB6B);
        // Kilitli unvanda küçük kilit ikonu, ad soluk renkte
        int nx = x + 8;
        if (c.state() == 0) {
            // Centred in the row height minus the 6 px kept for the progress bar, matching the
            // name's vertical offset.
            k.blit("lock", nx, y + (h - 6 - 11) / 2 + 1, 9, 11, 0xB0FFFFFF);
            nx += 13;
        }
        int nameW = nameW(k, c, w);
        List<String> lines = ParchBits.lines(k, c.name(), nameW, c.state() > 0);
        // Centres the name lines in the same reduced height for locked cards, so name and lock
        // icon line up.
        int ny = y + (h - (c.state() == 0 ? 6 : 0) - lines.size() * 10) / 2 + 1;
        int argb = c.state() == 0 ? 0xFFA8957A : ParchKit.argb(c.color());
        for (String line : lines) {
            k.text(nx, ny, line, argb, c.state() > 0);
            ny += 10;
        }
        // Sağ köşe: durum etiketi / kilidi açma ilerlemesi
        int ex = x + w - 6;
        if (c.state() == 2) {
            k.chip(ex - tagW(k, c), y + (h - 13) / 2, "KUŞANILI", 0x9BCB6B, true);
        } else if (c.state() == 0) {
            k.right(ex, y + (h - 6 - 8) / 2 + 1, c.progress(), 0xFF6E604C, false);
            // Kilidi açma ilerleme çubuğu
            k.bar("t:" + c.id(), x + 8, y + h - 6, w - 16, 2, c.fraction(), 0xC9A04A);
        } else if (c.rare()) {
            k.chip(ex - tagW(k, c), y + (h - 13) / 2, "NADİR", 0xC084FC, false);
        }
        k.tooltip(x, y, w, h, c.tooltip() + "\nSeçiliyken tıkla ya da Enter: "
                + (c.state() == 2 ? "çıkar" : (c.state() == 1 ? "kuşan" : "kilitli")));
        // A second click on an already selected unlocked or equipped row sends toggle; locked rows
        // get no area.
        if (c.state() > 0 && on) k.area(x, y, w, h, op("toggle", c.id()));
    }

    private void detail(ParchKit k, TitleViewData v, TitleViewData.Card c,
                        int x, int top, int w, int bottom) {
        k.well(x - 3, top - 3, w + 6, bottom - top + 6, true);
        if (c == null) {
            k.empty(x + w / 2, (top + bottom) / 2, "Unvan seçilmedi", "Soldan bir unvan seç");
            return;
        }
        int mx = 8;
        int tw = w - mx * 2;
        int btnH = 18;
        int btnTop = bottom - btnH - 4;
        List<String> desc = ParchBits.lines(k, c.desc() == null ? "" : c.desc(), tw, false);
        int infoH = (c.state() == 0 ? 22 : 0);
        // Height of the text block below the preview: name lines, 4 px plus a 12 px chip row,
        // description lines, 22 px of progress for locked cards, and a 6 px margin.
        int infoTotal = ParchBits.lines(k, c.name(), tw, true).size() * 10 + 4
                + 12 + desc.size() * 10 + infoH + 6;
        // Yer varsa oyuncunun 3B önizlemesi: üstte unvan + kullanıcı adı plakası,
        // altında model (afterKit'te çizilir).
        int nameTop = top + 4;
        int heroBottom = btnTop - 6 - infoTotal;
        List<String> heroName = ParchBits.lines(k, c.name(), tw - 8, true);
        int heroH = heroName.size() * 10 + 12;
        int infoTop;
        // The preview appears only when at least 44 px remain for the model below the name plate;
        // otherwise pvW stays 0 from draw() and afterKit() draws nothing.
        if (heroBottom - nameTop - heroH >= 44) {
            pvX = x + mx;
            pvY = nameTop + heroH + 2;
            pvW = tw;
            pvH = heroBottom - pvY;
            // Without a client player the plate shows "Sen" in place of the player name.
            String user = minecraft != null && minecraft.player != null
                    ? minecraft.player.getName().getString() : "Sen";
            int hw = k.width(user, false);
            for (String l : heroName) hw = Math.max(hw, k.width(l, true));
            int plateW = Math.min(tw, hw + 8);
            k.rect(x + (w - plateW) / 2, nameTop, plateW, heroH, 0x60000000);
            int ny = nameTop + 2;
            for (String l : heroName) {
                k.center(x + w / 2, ny, l,
                        c.state() == 0 ? 0xFFA8957A : ParchKit.argb(c.color()), true);
                ny += 10;
            }
            k.center(x + w / 2, ny, user, 0xFFEADBC0, false);
            infoTop = heroBottom + 4;
        } else {
            infoTop = nameTop + 2;          // önizleme sığmıyor
        }
        // Unvan adı + etiketler + açıklama + ilerleme
        int y = infoTop;
        for (String l : ParchBits.lines(k, c.name(), tw, true)) {
            k.shadowed(x + mx, y, l,
                    c.state() == 0 ? 0xFFA8957A : ParchKit.argb(c.color()), true);
            y += 10;
        }
        y += 2;
        int ex = x + mx;
        // The chip call's result is added to ex, plus 4 px spacing, to place the next chip.
        ex += k.chip(ex, y, c.state() == 2 ? "Kuşanılı" : (c.state() == 1 ? "Açık" : "Kilitli"),
                c.state() == 2 ? 0x9BCB6B : (c.state() == 1 ? 0xF0C766 : 0xA8957A),
                false) + 4;
        if (c.rare()) ex += k.chip(ex, y, "NADİR", 0xC084FC, false) + 4;
        // Kategori etiketi — satıra sığmıyorsa atla
        String catName = (c.cat() > 0 && c.cat() < v.tabs().size())
                ? v.tabs().get(c.cat()).label() : null;
        if (catName != null && ex + k.width(catName, false) + 10 <= x + w - mx) {
            k.chip(ex, y, catName, 0xA8957A, false);
        }
        y += 16;
        for (String l : desc) {
            k.text(x + mx, y, l, 0xFFEADBC0, false);
            y += 10;
        }
        if (c.state() == 0) {
            y += 4;
            k.stat(x + mx, y, tw, "İlerleme", c.progress(), 0xFFF0C766);
            k.bar("d:" + c.id(), x + mx, y + 11, tw, 3, c.fraction(), 0xC9A04A);
        }
        k.button("main", x + mx, btnTop, tw, btnH,
                c.state() == 2 ? "ÇIKAR" : (c.state() == 1 ? "KUŞAN" : "KİLİTLİ"),
                c.state() == 2 ? 2 : (c.state() == 1 ? 1 : 3), c.state() == 1,
                c.state() == 0 ? null : op("toggle", c.id()));
        k.tooltip(x + mx, btnTop, tw, btnH,
                c.state() == 2 ? "Unvanı çıkar (Enter)"
                        : (c.state() == 1 ? "Unvanı kuşan: adının üstünde görünür (Enter)"
                        : "Önce unvanı açmalısın"));
    }

    /** Önizleme karakterini kit çiziminden sonra çizer. */
    @Override
    protected void afterKit(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Runs after the kit has drawn so the model sits above the pane. pvW is 0 whenever this
        // frame's detail pane had no room for it.
        if (pvW <= 0 || minecraft == null || minecraft.player == null || kit == null) return;
        InventoryScreen.extractEntityInInventoryFollowsMouse(g,
                kit.screenX(pvX), kit.screenY(pvY),
                kit.screenX(pvX + pvW), kit.screenY(pvY + pvH),
                Math.max(12, Math.round(pvH * kit.scale() / 2.3f)),
                0.0625f, mx, my, minecraft.player);
    }

    // ----------------------------------------------------------------- giriş

    /** Seçimi liste sırasında kaydırır ve seçili satırı görünür kılar. */
    private void step(int delta) {
        TitleViewData v = view;
        if (v == null) return;
        List<TitleViewData.Card> cards = filtered(v);
        if (cards.isEmpty()) return;
        int at = -1;
        for (int i = 0; i < cards.size(); i++) if (cards.get(i).id().equals(selectedId)) at = i;
        // With no current selection the first card is chosen regardless of direction; otherwise
        // the index is clamped to the list ends, with no wrap.
        at = Math.max(0, Math.min(cards.size() - 1, at < 0 ? 0 : at + delta));
        selectedId = cards.get(at).id();
        int rowTop = 0;
        // The reveal position uses the same row heights as the list layout, plus ROW_GAP.
        for (int i = 0; i < at; i++) rowTop += rowH(cards.get(i)) + ROW_GAP;
        if (kit != null) kit.reveal(LIST, rowTop, rowTop + rowH(cards.get(at)));
    }

    private int rowH(TitleViewData.Card c) {
        // Before the first list layout listW is 0, so every row is assumed to be ROW_H tall.
        if (kit == null || listW <= 0) return ROW_H;
        return Math.max(ROW_H,
                6 + ParchBits.lines(kit, c.name(), nameW(kit, c, listW), c.state() > 0).size() * 10
                        + (c.state() == 0 ? 6 : 0));
    }

    /** Arama kutusu görünür ve odaklıyken klavye önce ona gider. */
    private boolean typing() {
        return search != null && search.isVisible() && search.isFocused();
    }

    private void stopTyping() {
        // Clears focus on both the widget and the screen so later keys reach the shortcuts again.
        search.setFocused(false);
        setFocused(null);
    }

    @Override
    protected boolean key(int key, int mods) {
        TitleViewData v = view;
        if (v == null) return false;
        // Arrow keys are checked before typing(), so they move the selection even while the search
        // box has focus.
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) {
            step(key == GLFW.GLFW_KEY_UP ? -1 : 1);
            return true;
        }
        if (typing()) {
            // Yazarken kısayollar kapalı; Enter/Esc aramadan çıkar
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER
                    || key == GLFW.GLFW_KEY_ESCAPE) {
                stopTyping();
                return true;
            }
            // Any other key while typing is left unhandled here, so shortcuts like F or digits
            // don't fire.
            return false;
        }
        // Checked before plain F, otherwise Ctrl+F would also cycle the filter.
        if (key == GLFW.GLFW_KEY_F && (mods & GLFW.GLFW_MOD_CONTROL) != 0) {
            setFocused(search);
            search.setFocused(true);
            return true;
        }
        // 1-9, 0: kategori seç (tablodaki sıraya göre, ilk 10)
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) {
            // GLFW key codes 1..9 are consecutive and map to tabs 0..8; key 0 maps to tab 9. A
            // digit for a missing or already active tab is still consumed.
            int ci = key == GLFW.GLFW_KEY_0 ? 9 : key - GLFW.GLFW_KEY_1;
            if (ci < v.tabs().size() && ci != category) {
                clickSound();
                pickCategory(ci);
            }
            return true;
        }
        // Tab: sonraki kategori (shift → önceki)
        if (key == GLFW.GLFW_KEY_TAB && !v.tabs().isEmpty()) {
            int dir = (mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            clickSound();
            // floorMod wraps both ways: with 8 tabs, Shift+Tab from tab 0 goes to tab 7.
            pickCategory(Math.floorMod(category + dir, v.tabs().size()));
            return true;
        }
        // F: süzgeci döndür (Tümü → Açık → Kilitli)
        if (key == GLFW.GLFW_KEY_F) {
            filter = (filter + 1) % FILTERS.length;
            kit.scrollBy(LIST, 0, true);
            clickSound();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Uses the same filtered list and fallback as drawing, so Enter acts on the
            // highlighted card.
            TitleViewData.Card c = selected(v, filtered(v));
            if (c != null && c.state() > 0) {
                clickSound();
                send("toggle", c.id());
            }
            return true;
        }
        // Without an equipped title Delete falls through and returns false.
        if (key == GLFW.GLFW_KEY_DELETE && v.hasEquipped()) {
            clickSound();
            send("unequip", "");
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A click outside the focused search box ends typing first; the click is still passed on
        // so it can hit a row or button.
        if (search != null && search.isVisible() && search.isFocused()
                && !search.isMouseOver(event.x(), event.y())) {
            stopTyping();
        }
        return super.mouseClicked(event, doubleClick);
    }
}
