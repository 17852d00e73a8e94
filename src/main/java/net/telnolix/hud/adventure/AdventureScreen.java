/*
 * Draws a two-page book screen from the latest view the server sent, and turns clicks and keys
 * into JSON action messages sent back to the server. update stores each new view in a static
 * field. Each draw reads it once, and when the object differs from the last one drawn, accept
 * resets the local page selection and the scroll panes. Drawing goes from the header and volume
 * ribbons, through the book frame, to the left page list and the right page detail. The right page
 * body is measured first and then drawn inside a scroll pane. Key handling reuses the same
 * selection and action paths, and closing tells the server before the base screen closes.
 */
package net.telnolix.hud.adventure;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;

/**
 * Kâşif Defteri — bir kitap görünümü. Ciltler üstte kurdele olarak
 * durur; altında iki sayfa vardır:
 *
 * <ul>
 *   <li><b>Sol</b>: cilt başlığı, ilerleme, kaydırılabilir sayfa listesi,
 *       cilt ödülü ve kalıcı bonuslar.</li>
 *   <li><b>Sağ</b> (seçilen sayfa): hikâyesi, hedefleri, ödülü ve ödül
 *       alma düğmesi.</li>
 * </ul>
 *
 * Cilt ya da sayfa değişince sağ sayfa çevrilir.
 */
@Environment(EnvType.CLIENT)
public class AdventureScreen extends ParchScreen {

    /**
     * Ids of the two scroll panes: the left page list and the right page body. PAGE is also what
     * mainPane returns.
     */
    static final String PAGES = "adv_pages";
    static final String PAGE = "adv_page";

    static final int GOLD_C = 0xF0C766;
    static final int GOOD_C = 0x9BCB6B;
    static final int DIM_C = 0x6E604C;
    static final int BODY_C = 0xCBBFA8;
    static final int AQUA_C = 0x7FD7E0;

    // kağıt renkleri
    static final int PAGE_TOP = 0xFF241C14;
    static final int PAGE_BOTTOM = 0xFF1A140F;
    static final int PAGE_EDGE = 0xFF4A3A28;
    /**
     * Width of the spine gap between the two pages. draw, book and the page-turn overlay all split
     * the book with the same formula, so they must use the same value.
     */
    static final int SPINE_W = 14;
    static final int LINE_H = 10;
    static final int ROW_GAP = 3;

    /**
     * Set by update and read once at the start of draw and key, so one frame or key press works on
     * a single view. Volatile makes a reference written on another thread visible to the render
     * thread.
     */
    private static volatile AdventureViewData view;

    /** Sunucudan gelen yeni görünümü kaydeder. */
    public static void update(AdventureViewData fresh) {
        view = fresh;
    }

    /**
     * The last view that accept processed. draw compares it by reference, so any new object
     * triggers reconciliation even if its content is unchanged.
     */
    private AdventureViewData shown;
    /**
     * The locally selected page id. It can differ from the server's choice, because select changes
     * it before any reply arrives.
     */
    private String sel;

    /** Sol sayfa satırlarının liste içi dikey aralıkları (klavyeyle gösterme için). */
    private final List<int[]> rowSpans = new ArrayList<>();

    public AdventureScreen() {
        super("Kâşif Defteri");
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

    // ===== sunucu köprüsü =====

    /** Ana kaydırma paneli: sağ sayfa. */
    @Override
    protected String mainPane() {
        return PAGE;
    }

    /**
     * Builds a deferred action that sends nothing until run. A null arg is sent as an empty
     * string, and the payload is a JSON object with op, arg and i.
     */
    private Runnable op(String op, String arg, int i) {
        return () -> {
            JsonObject o = new JsonObject();
            o.addProperty("op", op);
            o.addProperty("arg", arg == null ? "" : arg);
            o.addProperty("i", i);
            ClientPlayNetworking.send(new AdventureViewActionPayload(o.toString()));
        };
    }

    /** Seçili cildin kimliği; seçili cilt yoksa boş. */
    static String selectedVolume(AdventureViewData vd) {
        // If several volumes are flagged as selected, the first one in list order wins.
        for (AdventureViewData.Vol v : vd.volumes()) if (v.selected()) return v.id();
        return "";
    }

    /** Sunucunun seçtiği sayfa; işaretli yoksa ilki, liste boşsa null. */
    static String serverPage(AdventureViewData vd) {
        // Example: pages A, B, C with none flagged gives A. With B flagged it gives B. An empty
        // list gives null, which select later ignores.
        for (AdventureViewData.PageRow p : vd.pages()) if (p.selected()) return p.id();
        return vd.pages().isEmpty() ? null : vd.pages().get(0).id();
    }

    /**
     * Yeni görünüm geldiğinde: cilt değiştiyse ya da seçili sayfa artık
     * yoksa sunucunun sayfasına geçer ve iki paneli başa sarar; cilt
     * değişiminde sayfa çevrilir.
     */
    private void accept(ParchKit kit, AdventureViewData next) {
        // volChanged is true on the first view because shown is null. keepPage is false when sel
        // is null or the new page list no longer holds it. With the same volume and the page still
        // present, the local selection survives, even if the server flags another page.
        boolean volChanged = shown == null || !selectedVolume(shown).equals(selectedVolume(next));
        boolean keepPage = this.sel != null
                && next.pages().stream().anyMatch(p -> p.id().equals(this.sel));
        if (volChanged || !keepPage) {
            this.sel = serverPage(next);
            kit.scrollBy(PAGES, 0, true);
            kit.scrollBy(PAGE, 0, true);
            // The turn animation runs only on a real volume switch, not on the first view or on a
            // page reset within the same volume.
            if (shown != null && volChanged) kit.kick("turn", 1f);
        }
        shown = next;
    }

    /** Seçili sayfanın detayı: sayfa başına detaylar geldiyse seçili olanınki,
     *  yoksa görünümün tek detayı. */
    private AdventureViewData.Detail detailOf(AdventureViewData vd) {
        // Per-page details are used only when their count equals the page count, and they are
        // matched by index. If sel is not found in the pages, the single detail is used instead.
        if (vd.details() != null && vd.details().size() == vd.pages().size()) {
            for (int i = 0; i < vd.pages().size(); i++)
                if (vd.pages().get(i).id().equals(sel)) return vd.details().get(i);
        }
        return vd.detail();
    }

    private void select(String id) {
        // Ignoring null and the current id means a repeated click neither resends the request nor
        // restarts the page turn.
        if (id == null || id.equals(sel)) return;
        sel = id;
        // The null check on the inherited kit skips the scroll reset and animation when no kit is
        // set. The request below is still sent.
        if (kit != null) {
            kit.scrollBy(PAGE, 0, true);
            kit.kick("turn", 1f);
        }
        op("page", id, 0).run();
    }

    // ===== çizim =====

    @Override
    protected void draw(ParchKit kit) {
        AdventureViewData vd = view;
        // The close action is registered before the loading check, so the screen can be closed
        // while it waits for data.
        kit.close(this::onClose);

        if (vd == null) {
            kit.header("KÂŞİF DEFTERİ", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Yükleniyor", null);
            return;
        }
        // Reconciling before any layout means the new selection and scroll resets already apply to
        // this frame.
        if (vd != shown) accept(kit, vd);

        // — başlık —
        int by = 34;
        int padX = 14;
        int dw = kit.w() - padX * 2;
        kit.header(vd.title(), null);
        kit.tooltip(padX, 6, kit.width(vd.title(), true) + 4, 18, vd.titleTip());
        volumeReward(kit, vd);

        // — kitap: ciltler üstte kurdele, altında iki sayfa —
        int bodyBottom = kit.h() - 14;
        // Example: a 340-high kit gives bodyBottom 326, bodyTop 50 and a book height shH of 276.
        int bodyTop = by + 16;
        int shH = bodyBottom - bodyTop;
        ribbons(kit, vd, padX + 12, by, bodyTop);
        book(kit, padX, bodyTop, dw, shH);

        // — içerik —
        int leftW = (dw - SPINE_W) / 2;
        int lx = padX, rx = padX + leftW + SPINE_W;
        // An empty message replaces the content of both pages. It is centred on the left page, and
        // the page-turn overlay is skipped.
        if (vd.empty() != null) {
            kit.empty(lx + leftW / 2, bodyTop + shH / 2, vd.empty(), null);
            return;
        }
        leftPage(kit, vd, lx + 10, bodyTop + 8, leftW - 20, shH - 16);
        rightPage(kit, vd, rx + 10, bodyTop + 8, dw - leftW - SPINE_W - 20,
                shH - 16);
        // sayfa çevirme: sağ sayfa ayraçtan açılır
        float turn = kit.anim("turn", 0f, 5f);
        if (turn > 0.01f) {
            // Example: a right page 279 wide with turn 0.5 gives covered 140. The shadow alpha is
            // 40, the leaf overlay alpha 96 and the edge line alpha 127.
            int covered = Math.round((dw - leftW - SPINE_W) * (1 - turn));
            int gx = rx + covered;
            kit.gradient(rx, bodyTop + 1, Math.max(0, covered), shH - 2,
                    ((int) (80 * turn)) << 24, 0);
            // As turn nears zero, covered reaches the full page width and gx reaches the book's
            // right border, so the leaf and its edge line are no longer drawn.
            if (gx < padX + dw - 1) {
                kit.rect(gx, bodyTop + 1, padX + dw - 1 - gx, shH - 2,
                        ((int) (192 * turn)) << 24 | 0x1A140F);
                kit.rect(gx, bodyTop + 1, 1, shH - 2,
                        ((int) (255 * turn)) << 24 | 0x8A6A3A);
            }
        }
    }

    /** Başlığın sağındaki cilt ödülü düğmesi. */
    private void volumeReward(ParchKit kit, AdventureViewData vd) {
        AdventureViewData.Act act = vd.volumeReward();
        if (act == null) return;
        // The button is at least 92 wide. Only kind 1 gets an action and the highlighted style 1.
        // Other kinds show style 3 with a null action, so they cannot be clicked.
        int tw = Math.max(92, kit.width(act.label(), act.kind() == 1) + 24);
        // Right-aligned, keeping a fixed 38-pixel margin from the screen's right edge.
        int x = kit.w() - 14 - 16 - 8 - tw;
        boolean hot = act.kind() == 1;
        kit.button("volreward", x, 6, tw, 16, act.label(),
                hot ? 1 : 3, hot,
                hot ? op(act.op(), selectedVolume(vd), 0) : null);
        kit.tooltip(x, 6, tw, 16, act.tip() + (hot ? "\nKısayol: Enter" : ""));
    }

    /**
     * Cilt kurdeleleri: seçili olmayanlar üzerine gelince kalkar ve
     * tıklanınca cildi seçer; ilk dokuzu rakam tuşlarıyla da seçilir.
     */
    private void ribbons(ParchKit kit, AdventureViewData vd, int x, int top, int bottom) {
        for (int i = 0; i < vd.volumes().size(); i++) {
            AdventureViewData.Vol v = vd.volumes().get(i);
            String label = "CİLT " + v.numeral();
            int tw = kit.width(label, true) + 22;
            // This first height is used only for the hover test. The drawn height is recomputed
            // from the lifted top below.
            int h = bottom - top + 2;
            boolean hot = !v.selected() && kit.in(x, top, tw, h);
            float lift = kit.anim("vol:" + v.id(), (hot || v.selected()) ? 1f : 0f, 12f);
            int state = v.state() == 1 ? GOOD_C : v.state() == 2 ? DIM_C : GOLD_C;
            // Example: lift 0 puts the ribbon top at top+3 and lift 1 at top. The selected ribbon
            // gets 2 extra pixels of height so it overlaps the page's upper edge.
            int rise = top + 3 - Math.round(3 * lift);
            h = bottom - rise + (v.selected() ? 2 : 0);
            int fill = v.selected() ? 0xFFC9A04A : ParchKit.mix(0xFF3A2E24, 0xFF8C6A2E, lift);
            kit.rect(x, rise, tw, h, fill);
            kit.gradient(x + 1, rise + 1, tw - 2, h - 1,
                    ParchKit.mix(0xFF2A2018, 0xFF000000 | state,
                            v.selected() ? 0.22f : 0.08f + 0.08f * lift),
                    v.selected() ? PAGE_TOP : 0xFF17120E);
            kit.rect(x + 4, rise + 3, 5, 5, 0xFF000000 | state);
            kit.text(x + 13, rise + 3, label,
                    v.selected() ? 0xFFF0D493 : v.state() == 2 ? 0xFF6E604C
                            : ParchKit.mix(0xFFA8957A, 0xFFEADBC0, lift), true);
            // Only unselected ribbons are clickable. Choosing one sends a request and leaves sel
            // alone until the server's view arrives.
            if (!v.selected()) kit.area(x, rise, tw, h, op("volume", v.id(), 0));
            kit.tooltip(x, rise, tw, h, v.tip()
                    + (i < 9 ? "\nKısayol: " + (i + 1) : ""));
            x += tw + 4;
        }
    }

    /** İki sayfa ve aradaki cilt sırtı. */
    private void book(ParchKit kit, int x, int y, int w, int h) {
        // Uses the same split formula as draw, so the frame lines up with the page contents drawn
        // there.
        int leftW = (w - SPINE_W) / 2;
        // alt gölge
        for (int i = 3; i >= 1; i--)
            kit.rect(x + i, y + h - 1 + i, w - 2 * i, 1,
                    ParchKit.mix(PAGE_EDGE, 0xFF120E0B, i / 3f));
        page(kit, x, y, leftW, h, false);
        page(kit, x + leftW + SPINE_W, y, w - leftW - SPINE_W, h, true);
        // cilt sırtı: koyu yarık, kıvrım kenarları, ip çentikleri
        int sx = x + leftW;
        kit.gradient(sx, y, SPINE_W, h, 0xFF0E0A07, 0xFF080605);
        kit.rect(sx, y, 1, h, 0xFF2A2016);
        kit.rect(sx + SPINE_W - 1, y, 1, h, 0xFF2A2016);
        for (int yy = y + 6; yy < y + h - 4; yy += 8)
            kit.rect(sx + SPINE_W / 2 - 1, yy, 2, 3, 0xFF8A6A3A);
    }

    /** Tek sayfa: kenar, dikey degrade, cilt sırtına bakan kenarda iç
     *  gölge, üstte ince ışık çizgisi. */
    private void page(ParchKit kit, int x, int y, int w, int h, boolean ciltsirti) {
        kit.rect(x, y, w, h, PAGE_EDGE);
        kit.gradient(x + 1, y + 1, w - 2, h - 2, PAGE_TOP, PAGE_BOTTOM);
        // Eight one-pixel columns form the inner shadow. Alpha falls from 48 at the spine edge to
        // 6, on the right page's left side or the left page's right side.
        for (int i = 0; i < 8; i++)
            kit.rect(ciltsirti ? x + 1 + i : x + w - 2 - i, y + 1, 1, h - 2,
                    (8 - i) * 6 << 24);
        kit.rect(x + 1, y + 1, w - 2, 1, 0x30F0D493);
    }

    // ===== sol sayfa: sayfa listesi =====

    /** Satır yüksekliği: sarılan başlık satırlarına göre, en az 20. */
    private int rowH(ParchKit kit, AdventureViewData.PageRow p, int w) {
        // The wrap width, w-26 minus the state width minus 10, must equal the one pageRow uses, or
        // measured row heights and drawn text will disagree. The bold flag also follows the
        // selection, as in pageRow.
        int tw = kit.width(p.state(), false) + 10;
        int lines = kit.wrap(p.title(), w - 26 - tw, p.id().equals(sel)).size();
        // Example: three wrapped title lines give 40, and one line gives max(20, 20) = 20.
        return Math.max(20, lines * LINE_H + 10);
    }

    private void leftPage(ParchKit kit, AdventureViewData vd, int x, int y,
                          int w, int h) {
        int bottom = y + h;
        int ly = y;
        // cilt başlığı + ilerleme
        var lines = kit.wrap(vd.volumeTitle(), w - kit.width(vd.volumeProgress(), false) - 10, true);
        for (int i = 0; i < lines.size(); i++)
            kit.shadowed(x, ly + i * 11, lines.get(i), 0xFF000000 | GOLD_C, true);
        kit.right(x + w, y, vd.volumeProgress(), 0xFFA8957A, false);
        kit.tooltip(x + w - kit.width(vd.volumeProgress(), false), y - 2,
                kit.width(vd.volumeProgress(), false), 12,
                "Ödülü alınan sayfalar");
        ly += lines.size() * 11 + 2;
        kit.bar("vol", x, ly, w, 4, vd.volumeFraction(), GOLD_C);
        ly += 10;
        var bonus = kit.wrap(vd.bonus(), w, false);
        List<AdventureViewData.Item> volItems = vd.volumeItems() == null ? List.of() : vd.volumeItems();
        java.util.List<String> vl = new java.util.ArrayList<>();
        for (var it : volItems) vl.add(it.label());
        var volLines = volItems.isEmpty() ? List.<String>of() : kit.wrap(String.join(", ", vl), w, false);

        // alt blok (bonuslar + cilt ödülü) için yer ayrılır; liste için yer
        // azsa cilt ödülünün yazı satırları düşer.
        int fixed = bonus.size() * LINE_H
                + (volItems.isEmpty() ? 0 : 11 + 22 + volLines.size() * LINE_H) + 6;
        // If the list would get less than 6*10+9 = 69 pixels, the item-name lines are dropped and
        // their height is returned to the list. The item icons stay.
        if (bottom - fixed - 6 - ly < 6 * LINE_H + 9 && !volLines.isEmpty()) {
            fixed -= volLines.size() * LINE_H;
            volLines = List.of();
        }
        int listend = bottom - fixed;
        int ly0 = ly;
        int listh = listend - 6 - ly0;

        // sayfa listesi: kaydırma paneli, yalnız görünen satırlar çizilir
        int total = 0;
        List<Integer> hs = new ArrayList<>();
        for (var p : vd.pages()) {
            int h2 = rowH(kit, p, w);
            hs.add(h2);
            total += h2 + ROW_GAP;
        }
        // pane returns the current scroll offset. The content height leaves out the trailing gap
        // after the last row, and the visible height is kept at no less than 10.
        int off = kit.pane(PAGES, x, ly, w, Math.max(10, listh), Math.max(0, total - ROW_GAP));
        rowSpans.clear();
        // rowSpans stores positions relative to the list top, independent of scrolling, so key can
        // ask the pane to reveal a row.
        int cy = ly - off, base = 0;
        for (int i = 0; i < vd.pages().size(); i++) {
            var p = vd.pages().get(i);
            int h2 = hs.get(i);
            rowSpans.add(new int[]{base, base + h2});
            // Only rows that overlap the visible band are drawn, but every row's span is recorded.
            if (cy + h2 >= ly && cy <= ly + listh) pageRow(kit, p, x, cy, w, h2);
            cy += h2 + ROW_GAP;
            base += h2 + ROW_GAP;
        }
        kit.endPane();

        // — alt blok: cilt ödülü + kalıcı bonuslar —
        int yy = bottom - fixed;
        if (!volItems.isEmpty()) {
            kit.section(x, yy, w, "CİLT ÖDÜLÜ");
            yy += 12;
            int ix = x;
            for (var it : volItems) {
                kit.slot(ix, yy, 18, 0f);
                if ("coin".equals(it.icon())) kit.blit("coin", ix + 4, yy + 4, 9, 9, 0xFFFFFFFF);
                else kit.itemIcon(ix + 1, yy + 1, it.icon() != null ? it.icon() : "minecraft:chest");
                kit.tooltip(ix, yy, 18, 18, it.label());
                ix += 21;
            }
            yy += 21;
            for (String line : volLines) { kit.text(x, yy, line, 0xFF000000 | GOLD_C, false); yy += LINE_H; }
        }

        yy += 4;
        for (String line : bonus) { kit.text(x, yy, line, 0xFFA8957A, false); yy += LINE_H; }
        // The tooltip covers the bonus lines, measured up from the page bottom where they end.
        kit.tooltip(x, bottom - bonus.size() * LINE_H - 2, w, bonus.size() * LINE_H + 2,
                "Defterden aldığın kalıcı bonuslar (hesaptaki bütün karakterler)");
    }

    private void pageRow(ParchKit kit, AdventureViewData.PageRow p,
                         int x, int y, int w, int h) {
        boolean hot = p.id().equals(sel);
        // The selected row gets no click action. Any other row calls select with its id.
        kit.row("page:" + p.id(), x, y, w, h, hot, hot ? null : () -> select(p.id()));

        int dx = x + 7, dy = y + h / 2 - 5;
        kit.rect(dx, dy, 10, 10, 0xFF000000 | p.color());
        kit.rect(dx + 1, dy + 1, 8, 8, ParchKit.mix(PAGE_BOTTOM, 0xFF000000 | p.color(),
                p.locked() ? 0.20f : 0.55f));
        // The mark depends on exact matches with the server-supplied state text. Any other state
        // draws only the coloured square.
        if (p.state().equals("Tamam"))
            kit.text(dx + 2, dy + 1, "✔", 0xFF120E0B, false);
        else if (p.state().equals("Ödül hazır"))
            kit.outline(dx - 1, dy - 1, 12, 12, ((int) (64 + 96 * kit.pulse(1.3f))) << 24 | 0xF0C766);

        int tw = kit.width(p.state(), false);
        var lines = kit.wrap(p.title(), w - 26 - tw - 10, hot);
        // Centres the wrapped title block vertically in the row height that rowH measured.
        int ty = y + (h - lines.size() * LINE_H) / 2 + 1;
        for (String l : lines) {
            kit.text(x + 22, ty, l, p.locked() ? 0xFF000000 | DIM_C : hot ? 0xFFF0D493 : ParchKit.argb(BODY_C), hot);
            ty += LINE_H;
        }
        kit.right(x + w - 6, y + (h - 8) / 2, p.state(),
                ParchKit.argb(p.color()), false);
        kit.tooltip(x, y, w, h, p.tooltip() + "\n↑ / ↓: önceki / sonraki sayfa");
    }

    // ===== sağ sayfa: seçilen sayfa =====

    private void rightPage(ParchKit kit, AdventureViewData vd, int x, int y,
                           int w, int h) {
        // With no detail, a placeholder is shown and no claim button is drawn.
        AdventureViewData.Detail d = detailOf(vd);
        if (d == null) {
            kit.empty(x + w / 2, y + h / 2, "Sayfa seçilmedi",
                    "Soldan bir sayfa seç");
            return;
        }
        // gövde kaydırma panelinde: önce ölçülür, sonra çizilir
        int claimBar = 20;
        int regionH = h - claimBar - 6;
        // Two passes. The call with draw false only returns the content height, which bounds the
        // pane. The drawing pass is then shifted up by the returned offset. Both passes advance y
        // the same way, so the measured and drawn heights agree.
        int regionOff = kit.pane(PAGE, x, y, w - 8, regionH,
                body(kit, d, x, 0, w - 8, false));
        body(kit, d, x, y - regionOff, w - 8, true);
        kit.endPane();

        // — ödül alma düğmesi, sayfanın altında —
        AdventureViewData.Act claim = d.claim();
        if (claim != null) {
            boolean hot = claim.kind() == 1;
            int ww = Math.max(100, kit.width(claim.label(), hot) + 24);
            // The claim button is right-aligned in the 20-pixel strip reserved below the scroll
            // pane.
            int x0 = x + w - ww, y0 = y + h - claimBar + 2;
            kit.button("claim", x0, y0, ww, 18, claim.label(),
                    hot ? 1 : 3, hot,
                    hot ? op(claim.op(), d.id(), 0) : null);
            kit.tooltip(x0, y0, ww, 18, claim.tip()
                    + (hot ? "\nKısayol: Enter" : ""));
        }
    }

    /** Sayfa gövdesi → yükseklik. {@code draw=false} yalnız ölçer (pane sınırı). */
    private int body(ParchKit kit, AdventureViewData.Detail d, int x, int cy,
                     int w, boolean draw) {
        // y starts at cy, so the returned value, y-cy+4, is the body height including 4 pixels of
        // bottom padding.
        int y = cy;
        for (String l : kit.wrap(d.title(), w, true)) {
            if (draw) kit.shadowed(x, y, l, 0xFF000000 | GOLD_C, true);
            y += 11;
        }
        y += 3;
        // A non-blank storyTip takes the place of the story lines, which are otherwise joined with
        // spaces and re-wrapped.
        for (String l : kit.wrap(d.storyTip() != null && !d.storyTip().isBlank()
                ? d.storyTip() : String.join(" ", d.story()), w, false)) {
            if (draw) kit.text(x, y, l, ParchKit.argb(BODY_C), false);
            y += LINE_H;
        }
        y += 4;
        if (draw) {
            kit.rect(x, y, 40, 1, 0xFF000000 | GOLD_C);
            kit.rect(x + 40, y, w - 40, 1, 0xFF3A2E24);
        }
        y += 6;
        if (draw) kit.section(x, y, w, "HEDEFLER");
        y += 13;
        for (AdventureViewData.Obj o : d.objectives())
            y += objective(kit, d, o, x, y, w, draw) + 4;
        y += 2;
        if (draw) kit.section(x, y, w, "KALICI ÖDÜL");
        y += 13;
        List<AdventureViewData.Item> items = d.items();
        // With no item list, the reward text lines are wrapped and shown instead, in the reward
        // colour.
        if (items != null && !items.isEmpty()) {
            for (AdventureViewData.Item it : items) {
                int tx = x + 24;
                List<String> lines = kit.wrap(it.label(), w - 24, false);
                // Example: one wrapped label line gives max(18, 14) = 18, and two lines give 24.
                // Each item is followed by a 3-pixel gap.
                int h = Math.max(18, lines.size() * LINE_H + 4);
                if (draw) {
                    kit.slot(x, y, 18, 0f);
                    if ("coin".equals(it.icon())) kit.blit("coin", x + 4, y + 4, 9, 9, 0xFFFFFFFF);
                    else kit.itemIcon(x + 1, y + 1, it.icon() != null ? it.icon() : "minecraft:chest");
                    int ty = y + (h - lines.size() * LINE_H) / 2 + 1;
                    for (String line : lines) {
                        kit.text(tx, ty, line, ParchKit.argb(d.rewardColor()), false);
                        ty += LINE_H;
                    }
                }
                y += h + 3;
            }
        } else {
            for (String l : kit.wrap(String.join(" ", d.reward()), w, false)) {
                if (draw) kit.text(x, y, l, ParchKit.argb(d.rewardColor()), false);
                y += LINE_H;
            }
        }
        return y - cy + 4;
    }

    /**
     * Bir hedef satırı → yükseklik: ikon, sarılan etiket, ilerleme çubuğu
     * ve değer; teslim eylemi varsa sağda düğmesi ([AdventureViewData.Act]).
     */
    private int objective(ParchKit kit, AdventureViewData.Detail d,
                          AdventureViewData.Obj o, int x, int y, int w, boolean draw) {
        // The deliver button is at least 60 wide. The label text then stops 6 pixels before it.
        int ctl = 0;
        if (o.deliver() != null) {
            ctl = Math.max(60, kit.width(o.deliver().label(), true) + 20);
        }
        int textRight = x + w - (o.deliver() != null ? ctl + 6 : 0);
        int tx = x + 24;
        List<String> lines = kit.wrap(o.label(), textRight - tx, false);
        // Example: one label line gives 22 and two lines give 32. The progress bar sits 6 pixels
        // above the row bottom.
        int h = Math.max(22, lines.size() * LINE_H + 12);
        // The measuring pass stops here, so the height must depend only on the values computed
        // above.
        if (!draw) return h;

        // ikon yuvası; biten hedefte işaret
        kit.slot(x, y, 20, o.done() ? 1f : 0f);
        kit.itemIcon(x + 2, y + 2, o.icon() != null ? o.icon() : "minecraft:paper");
        if (o.done()) {
            kit.rect(x + 12, y + 12, 9, 9, 0xFF000000 | o.color());
            kit.text(x + 13, y + 12, "✔", 0xFF120E0B, false);
        }
        int ly = y;
        for (String l : lines) {
            kit.text(tx, ly, l, o.done() ? 0xFFA8957A : 0xFFEADBC0, false);
            ly += LINE_H;
        }
        // ilerleme çubuğu ve değer
        String val = o.value();
        int vw = kit.width(val, false);
        // The bar fills the space from the label start to 6 pixels before the right-aligned value
        // text.
        int barW = textRight - tx - vw - 6;
        kit.bar("obj:" + d.id() + ":" + o.index(), tx, y + h - 6, barW, 3,
                o.fraction(), o.color());
        kit.right(textRight, y + h - 9, val, 0xFFA8957A, false);
        kit.tooltip(x, y, textRight - x, h, o.tip());
        // teslim düğmesi, sağa dayalı
        if (o.deliver() != null) {
            int bx = x + w - ctl, by = y + (h - 16) / 2;
            // Unlike the claim button, the deliver button is always enabled and given an action.
            // Only its style depends on kind.
            kit.button("deliver:" + o.index(), bx, by, ctl, 16,
                    o.deliver().label(),
                    o.deliver().kind() == 1 ? 1 : 0,
                    true, op(o.deliver().op(), d.id(), o.index()));
            kit.tooltip(bx, by, ctl, 16, o.deliver().tip());
        }
        return h;
    }

    // ===== klavye =====

    @Override
    protected boolean key(int key, int mods) {
        AdventureViewData vd = view;
        // With no view loaded, keys are not consumed.
        if (vd == null) return false;
        // The nine codes from 49 to 57 map to volume indexes 0 to 8, matching the ribbon shortcut
        // numbers. They are consumed even when the index is missing or already selected.
        if (key >= 49 && key <= 57) {
            int i = key - 49;
            if (i < vd.volumes().size() && !vd.volumes().get(i).selected()) {
                clickSound();
                op("volume", vd.volumes().get(i).id(), 0).run();
            }
            return true;
        }
        if (key == 265 || key == 264) { // ↑ / ↓
            if (vd.pages().isEmpty()) return false;
            // cur stays -1 when sel is not in the list. Moving up or down then clamps to index 0,
            // so the first page is selected.
            int cur = -1;
            for (int i = 0; i < vd.pages().size(); i++)
                if (vd.pages().get(i).id().equals(sel)) cur = i;
            int next = Math.max(0, Math.min(vd.pages().size() - 1, cur + (key == 264 ? 1 : -1)));
            if (next != cur) {
                clickSound();
                select(vd.pages().get(next).id());
                // rowSpans comes from the last drawn frame. The bounds check covers a page list
                // that grew since then.
                if (next < rowSpans.size())
                    kit.reveal(PAGES, rowSpans.get(next)[0], rowSpans.get(next)[1]);
            }
            return true;
        }
        // The page's claim takes priority over the volume reward. The key is consumed even when
        // neither is available.
        if (key == 257 || key == 335) { // Enter — sayfa ödülü, yoksa cilt ödülü
            AdventureViewData.Detail d = detailOf(vd);
            if (d != null && d.claim() != null && d.claim().kind() == 1) {
                clickSound();
                op(d.claim().op(), d.id(), 0).run();
            } else if (vd.volumeReward() != null && vd.volumeReward().kind() == 1) {
                clickSound();
                op(vd.volumeReward().op(), selectedVolume(vd), 0).run();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // sunucuya kapanışı bildir
        ClientPlayNetworking.send(new AdventureViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
