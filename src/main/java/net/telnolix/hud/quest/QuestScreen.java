/*
 * Client-side quest journal screen that draws the latest server-sent QuestViewData snapshot and
 * sends user input back as small JSON action payloads. The static update only stores a packet.
 * Each draw reads that packet, and when it differs by identity from the one last shown, accept
 * reconciles the selected card and the scroll positions. Tabs change only when a later packet
 * marks a new tab selected, because clicks and keys just send a "tab" op. Card selection is
 * applied locally at once and also reported to the server. The list's draw pass records each
 * card's height range in cardRows, and the arrow-key handler reads those ranges to scroll the
 * list, so they always reflect the last frame.
 */
package net.telnolix.hud.quest;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import org.lwjgl.glfw.GLFW;

/**
 * "Görev Günlüğü" — kategori sekmeleri solda, görev listesi ortada, seçili görevin detayı sağda.
 */
@Environment(EnvType.CLIENT)
public class QuestScreen extends ParchScreen {

    /**
     * Pane keys shared by pane, scrollBy and reveal; DETAIL is also the pane returned by mainPane.
     */
    static final String LIST = "quest_list", DETAIL = "quest_detail";
    static final int ENTRY_H = 28, ENTRY_GAP = 4;
    static final int CARD_GAP = 4;             // kartlar arası dikey boşluk (liste yüksekliği buna göre toplanır)
    static final int LINE = 10;                // satır adımı
    /**
     * These are RGB values without alpha; text calls pass them through ParchKit.argb, while chip
     * calls take them as they are.
     */
    static final int AQUA_C = 0x55E5FF, COIN_C = 0xFFCC00, ITEM_C = 0x9BCB6B;
    // Yuva sayacı: "kullanılan / toplam".
    static final Pattern COUNT = Pattern.compile("(\\d+)\\s*/\\s*(\\d+)");

    /** Son kabul edilen paket. null → henüz gelmedi (yüklenme ekranı). */
    private static volatile QuestViewData view;
    /** Çizimde kullanılan paket; yeni paket geldiğinde sekme ve seçim değişimi buna göre saptanır. */
    private QuestViewData shown;
    /**
     * Id of the selected card, or null when the shown list is empty; accept keeps it across
     * packets while the same tab stays open and the card is still listed.
     */
    private String sel;
    /** Son çizimde her kartın {y, sonraki y} birikimli yükseklik aralığı — tuşlarla seçilen kartı göstermek için. */
    private final List<int[]> cardRows = new ArrayList<>();

    public QuestScreen() { super("Görev Günlüğü"); }

    /**
     * Only swaps the reference; an open screen notices it on its next draw, because draw compares
     * it against shown by identity.
     */
    public static void update(QuestViewData d) { view = d; }

    @Override protected int prefW() { return 600; }
    @Override protected int prefH() { return 340; }
    @Override protected int minW()  { return 440; }
    @Override protected int minH()  { return 240; }

    @Override protected String mainPane() { return DETAIL; }

    /** İşlemi JSON olarak sunucuya gönderen eylem. */
    private Runnable op(String name, String arg) {
        // The payload is built and sent only when the Runnable runs, so op can be handed to area
        // and button callbacks every frame without sending anything; for example op("tab",
        // "daily") sends {"op":"tab","arg":"daily"}, and a null arg is sent as "".
        return () -> {
            JsonObject o = new JsonObject();
            o.addProperty("op", name);
            o.addProperty("arg", arg == null ? "" : arg);
            ClientPlayNetworking.send(new QuestViewActionPayload(o.toString()));
        };
    }

    /** Seçili sekme kimliği ("" → yok). Karar bunun değişip değişmediğine bakar. */
    static String selectedTab(QuestViewData v) {
        // If several tabs are flagged, the first one wins; returning "" instead of null lets
        // accept compare with equals directly.
        for (QuestViewData.Tab t : v.tabs()) if (t.selected()) return t.id();
        return "";
    }

    /** Sunucunun istediği seçim: işaretli kart, yoksa ilki. */
    static String serverSelected(QuestViewData v) {
        for (QuestViewData.Card c : v.cards()) if (c.selected()) return c.id();
        // Returns null only when there are no cards, which leaves sel null and the detail pane in
        // its fallback state.
        return v.cards().isEmpty() ? null : v.cards().getFirst().id();
    }

    private void accept(ParchKit k, QuestViewData next) {
        // The first packet always counts as a change, because shown is still null.
        boolean changed = shown == null || !selectedTab(shown).equals(selectedTab(next));
        // Sekme değişmediyse ve seçili kart hâlâ listedeyse seçim korunur.
        boolean keepSelection = sel != null
                && next.cards().stream().anyMatch(card -> card.id().equals(sel));
        // Either a tab switch or a vanished selected card resets sel to the server's choice and
        // scrolls both panes back to the top; for example, switching from daily to weekly resets
        // the selection even if the same card id appears in both tabs.
        if (changed || !keepSelection) {
            sel = serverSelected(next);
            k.scrollBy(LIST, 0, true);
            k.scrollBy(DETAIL, 0, true);
        }
        // Stored after reconciling, so draw's identity check skips accept until a different packet
        // object arrives.
        shown = next;
    }

    /** Seçili kartın detayı; kartlara hizalı detay listesi yoksa sunucunun tek detayı. */
    private QuestViewData.Detail detailOf(QuestViewData v) {
        // Per-card details are used only when they line up index for index with the cards; for
        // example, 3 cards with 2 details fall back to the single detail.
        if (v.details() == null || v.details().size() != v.cards().size())
            return v.detail();
        for (int i = 0; i < v.cards().size(); i++)
            if (v.cards().get(i).id().equals(sel)) return v.details().get(i);
        // Seçili kart bulunamazsa sunucunun tek detayı.
        return v.detail();
    }

    private void select(String id) {
        // A null id or a click on the already selected card sends nothing, so no duplicate select
        // op goes out.
        if (id == null || id.equals(sel)) return;
        sel = id;
        if (kit != null) {
            // Detay başa dönsün: aksi hâlde yeni görev eski görevin kaydırılmış noktasında açılır.
            kit.scrollBy(DETAIL, 0, true);
            // Sets "turn" to 1; detail reads it through anim with target 0 and uses it to shift
            // the body down and fade it, so this starts that transition.
            kit.kick("turn", 1f);
        }
        // The local selection is already set; if the server's next packet still lists this card,
        // accept keeps it.
        op("select", id).run();
    }

    @Override protected void draw(ParchKit k) {
        // Read once into a local because view is volatile and can be replaced mid-frame; every
        // sub-call then draws the same snapshot.
        QuestViewData v = view;
        // The close handler is registered every frame, including while the loading placeholder is
        // shown.
        k.close(this::onClose);
        if (v == null) {
            k.header("GÖREV GÜNLÜĞÜ", null);
            k.empty(k.w() / 2, k.h() / 2, "Yükleniyor", null);
            return;
        }
        // Reconciliation runs before anything else reads sel, so list and detail agree within the
        // frame.
        if (v != shown) accept(k, v);
        k.header(v.title(), null);

        // Yuva sayacı başlıkta: hangi sekme açık olursa olsun görünür.
        slotChip(k, v);

        // The body band starts 36 px down to clear the header and ends 14 px above the bottom,
        // with 14 px side margins.
        int top = 36, bot = k.h() - 14, side = 14;
        // The sidebar takes a fifth of the width, clamped to 100..124; for example a width of 600
        // gives 120, and 440 gives 88, which is raised to 100.
        int leftW = Math.max(100, Math.min(124, k.w() / 5));
        sidebar(k, v, side, top, leftW, bot);

        int x = side + leftW + 10, right = k.w() - side;
        // A clan section replaces both the list and the detail pane.
        if (v.clan() != null) {
            clan(k, v.clan(), x, top, right, bot);
            return;
        }
        // Liste genişliği kullanılabilir alanın %40'ı, 132 ile 200 arasında.
        int leftX = x, leftR = right;
        // Worked example at width 600: x = 14 + 120 + 10 = 144, right = 586, and 442 * 0.40 =
        // 176.8, which truncates to 176; the detail pane then starts at 144 + 176 + 14 = 334.
        int listW = Math.max(132, Math.min(200, (int) ((leftR - leftX) * 0.40)));
        list(k, v, leftX, top, listW, bot);
        detail(k, v, leftX + listW + 14, top, right, bot);
    }

    private void slotChip(ParchKit k, QuestViewData v) {
        String c = v.count();
        // The hover box width is the bold text width plus 10 px padding, and the tooltip below
        // reuses it.
        int tw = k.width(c, true) + 10;
        // Right-aligned so that the chip ends 38 px (14 + 16 + 8) left of the screen edge, on the
        // header row.
        int cx0 = k.w() - 14 - 16 - 8 - tw, cy0 = 8;
        // Bütün yuvalar doluysa sayaç uyarı renginde.
        boolean full = false;
        Matcher m0 = COUNT.matcher(c);
        // Only the first "n / m" match counts, and a count string without one stays non-full; for
        // example "5/5" is full and "3 / 5" is not.
        if (m0.find()) full = Integer.parseInt(m0.group(1)) >= Integer.parseInt(m0.group(2));
        k.chip(cx0, cy0, c, full ? 0xE0715A : 0xF0C766, true);
        k.tooltip(cx0, cy0, tw, 13, "Aynı anda alınabilecek görev sayısı"
                + (full ? "\nBütün yuvalar dolu: yeni görev için birini bitir ya da bırak" : ""));
    }

    /** Sekme ikonu — sekme kimliğinden. */
    static String tabIcon(String id) {
        // Any unrecognised tab id falls back to the writable book icon.
        return switch (id) {
            case "daily" -> "minecraft:clock";
            case "weekly" -> "minecraft:map";
            case "active" -> "minecraft:compass";
            case "clan" -> "minecraft:white_banner";
            default -> "minecraft:writable_book";
        };
    }

    private void sidebar(ParchKit k, QuestViewData v, int x, int top, int w, int bot) {
        k.section(x + 2, top, w - 2, "KATEGORİLER");
        int y = top + 12, rowH = 28;
        for (int i = 0; i < v.tabs().size(); i++) {
            QuestViewData.Tab t = v.tabs().get(i);
            // A selected tab never shows hover, so its highlight comes only from selT.
            boolean hover = !t.selected() && k.in(x, y, w, rowH);
            float hov = k.anim("tab:" + t.id(), hover ? 1f : 0f, 14);
            // Seçim vurgusu kendi animasyonuyla açılıp kapanır.
            float selT = k.anim("tabsel:" + t.id(), t.selected() ? 1f : 0f, 10);
            k.card(x, y, w, rowH, t.selected() ? 0xF0C766 : 0x6E5A40, hov, t.selected());
            // The fill grows with selT in both width and alpha; for example at selT 0.5 it covers
            // half the row with alpha 12 out of 24.
            if (selT > 0.01f)
                k.rect(x + 1, y + 1, Math.round((w - 2) * selT), rowH - 2, ((int) (24 * selT) << 24) | 0xF0C766);
            k.itemIcon(x + 6, y + 6, tabIcon(t.id()));
            int tx = x + 26;
            // Seçili etiket yalnız satıra sığarsa büyük yazılır.
            boolean big = t.selected() && k.width(t.label(), true) <= w - 26 - 5;
            k.text(tx, y + 5, t.label(), t.selected() ? 0xFFF0D493 : ParchKit.mix(0xFFEADBC0, 0xFFF0D493, hov), big);
            k.text(tx, y + 16, t.id().equals("clan") ? "Klan görevi"
                    : t.count() == 0 ? "Görev yok" : t.count() + " görev",
                    t.count() > 0 || t.id().equals("clan") ? 0xFFA8957A : 0xFF6E604C, false);
            // Only the "tab" op is sent; the sidebar moves once a packet arrives that marks that
            // tab selected.
            if (!t.selected()) k.area(x, y, w, rowH, op("tab", t.id()));
            k.tooltip(x, y, w, rowH, t.label() + " görevleri"
                    + (i < 9 ? "\nKısayol: " + (i + 1) + " · Tab: sıradaki" : ""));
            y += rowH + ENTRY_GAP;
        }
        // Sekmelerin altında yer varsa yuva doluluğu kutusu.
        Matcher sm = COUNT.matcher(v.count());
        // The slot box is pinned 32 px above the bottom and is drawn only when the count parses
        // and the box would sit at least 4 px below the last tab row.
        int fy = bot - 32;
        if (sm.find() && fy > y + 4) {
            // cap is forced to at least 1 so the bar fraction never divides by zero; for example
            // "0/0" becomes 0/1.
            int used = Integer.parseInt(sm.group(1)), cap = Math.max(1, Integer.parseInt(sm.group(2)));
            k.well(x, fy, w, 32, true);
            k.text(x + 7, fy + 6, "Görev yuvası", 0xFFA8957A, false);
            k.right(x + w - 7, fy + 6, used + "/" + cap, used >= cap ? 0xFFE0715A : 0xFFF0C766, true);
            k.bar("slots", x + 7, fy + 20, w - 14, 4, (double) used / cap,
                    used >= cap ? 0xE0715A : 0xF0C766);
            k.tooltip(x, fy, w, 32, "Aynı anda en fazla " + cap
                    + " görev alınabilir; şu an " + used + " aktif.");
        }
    }

    /** Bir kartın yüksekliği: içeriğinden hesaplanır. */
    private int cardH(ParchKit k, QuestViewData.Card c, int w) {
        // Must equal wrapW in card, otherwise the measured heights differ from the drawn heights
        // and the cards overlap or leave gaps.
        int textW = w - 7 - 22 - 9;          // ikon blok + payları çıkarılır
        List<String> name = k.wrap(c.title(), textW, false);
        // Example: a title that wraps to 2 lines with a bar gives 5 + 20 + 2 + 13 = 40, plus 12 =
        // 52, plus 5 = 57.
        int h = 5 + name.size() * LINE + 2 + 13;     // üst pay, başlık, boşluk, durum şeridi
        if (c.bar()) h += 9 + 3;                     // ilerleme + alt pay
        return h + 5;                                // alt pay
    }

    private void list(ParchKit k, QuestViewData v, int x, int top, int w, int bot) {
        k.section(x, top, w, "GÖREVLER");
        // ph is the visible height of the scrolled list.
        int py = top + 13, ph = bot - py;
        // Kart yükseklikleri önce toplanır; kaydırma alanının boyu bu toplamdır.
        List<Integer> hs = new ArrayList<>();
        int total = 0;
        for (QuestViewData.Card c : v.cards()) {
            int h = cardH(k, c, w);
            hs.add(h);
            // Each card adds a trailing gap; the last gap is subtracted again when the content
            // height is passed to pane.
            total += h + CARD_GAP;
        }
        int gh = ph + 6, gy = py - 3;
        k.well(x - 3, gy, w + 6, gh, false);
        // pane receives the total content height and returns the current scroll offset, which is
        // subtracted from the start y below.
        int scroll = k.pane(LIST, x, py, w, ph, Math.max(0, total - CARD_GAP));
        cardRows.clear();
        // ry is the on-screen y and depends on scroll; off is the content offset, which does not,
        // and off is what cardRows stores.
        int ry = py - scroll, off = 0;
        for (int i = 0; i < v.cards().size(); i++) {
            QuestViewData.Card c = v.cards().get(i);
            int h = hs.get(i);
            // Ranges are recorded for every card, including culled ones, so the arrow keys can
            // reveal any index.
            cardRows.add(new int[] {off, off + h});
            // Cards that lie entirely outside the visible band are skipped but still advance ry.
            if (ry + h >= py && ry <= py + ph) card(k, c, x, ry, w, h);
            ry += h + CARD_GAP;
            off += h + CARD_GAP;
        }
        // Closes the region opened by pane; the empty-state text below is drawn after it, outside
        // the scrolled area.
        k.endPane();
        if (v.cards().isEmpty()) {
            List<String> lines = k.wrap(v.empty() != null ? v.empty() : "Bu sekmede görev yok.", w - 16, false);
            // The block of wrapped lines is centred vertically in the pane.
            int ey = py + ph / 2 - lines.size() * LINE / 2;
            for (String line : lines) { k.center(x + w / 2, ey, line, 0xFFA8957A, false); ey += LINE; }
        }
    }

    private void card(ParchKit k, QuestViewData.Card c, int x, int y, int w, int h) {
        boolean on = c.id().equals(sel);
        // Seçili kartta hover vurgusu yok.
        boolean hover = !on && k.in(x, y, w, h);
        float hov = k.anim("card:" + c.id(), hover ? 1f : 0f, 14);
        k.card(x, y, w, h, c.badgeColor(), hov, on);

        int iy = y + 5;

        // İkon bloğu: slot + rozet; rozet genişliği metnin genişliğinden.
        k.slot(x + 7, iy, 22, on ? 1f : hov * 0.6f);
        k.itemIcon(x + 10, iy + 3, c.icon());
        int mw = k.width(c.badge(), true) + 4;
        // The badge sits right-aligned along the bottom 9 px of the 22 px slot, and alpha is
        // forced opaque because badgeColor is RGB.
        k.rect(x + 7 + 22 - mw, iy + 22 - 9, mw, 9, 0xFF000000 | c.badgeColor());
        k.text(x + 7 + 22 - mw + 2, iy + 22 - 8, c.badge(), 0xFF120E0B, true);

        // Metin kolonu: başlık kelimeye göre sarılır.
        int tx = x + 34, wrapW = w - 7 - 22 - 9;
        int ty = y + 5;
        for (String line : k.wrap(c.title(), wrapW, false)) {
            k.text(tx, ty, line, on ? 0xFFF0D493 : ParchKit.mix(0xFFEADBC0, 0xFFF0D493, hov), false);
            ty += LINE;
        }

        int sy = ty + 2;
        k.chip(tx, sy, c.status(), c.statusColor(), false);
        if (c.bar()) {
            String pw = c.progress() == null ? "" : c.progress();
            int pwx = pw.isEmpty() ? 0 : k.width(pw, false) + 5;
            // The bar shrinks by the progress text width plus 5 px so the text fits to its right;
            // with no text it runs to 6 px from the card edge.
            k.bar("card:" + c.id(), tx, sy + 18, x + w - 6 - pwx - tx, 3, c.fraction(), c.barColor());
            if (!pw.isEmpty()) k.right(x + w - 6, sy + 16, pw, 0xFFA8957A, false);
        }
        // The selected card gets no click area, so clicking it again does nothing.
        if (!on) k.area(x, y, w, h, () -> select(c.id()));
        k.tooltip(x, y, w, h, c.tooltip() + "\n↑ / ↓: önceki / sonraki görev");
    }

    private void detail(ParchKit k, QuestViewData v, int x, int top, int right, int bot) {
        int w = right - x - 8;
        QuestViewData.Detail d = detailOf(v);
        int actH = 18;
        // d is null only when detailOf falls back to a null server detail.
        boolean tooSmall = d == null;
        if (tooSmall) {
            k.well(x - 3, top - 3, w + 6, bot - top + 6, false);
            k.empty(x + w / 2, (top + bot) / 2, "Görev seçilmedi", "Soldan bir görev seç");
            return;
        }
        // Alt şerit: eylem butonu ya da, eylem yoksa, sarılmış not metni.
        List<String> notice = d.act() == null && d.notice() != null
                ? k.wrap(d.notice(), w - 4, false) : List.of();
        // The bottom strip is 18 px for a button or a short notice and grows with wrapped notice
        // lines; for example 3 lines give 34.
        int dh = notice.isEmpty() ? 18 : Math.max(18, notice.size() * LINE + 4);
        // Height of the scrollable body viewport above the strip, leaving a 6 px gap.
        int bh = bot - top - dh - 6;
        k.well(x - 3, top - 3, w + 6, bh + 6, true);
        // Gövde iki kez dizilir: önce yalnız yükseklik ölçülür, sonra kaydırılmış konumda çizilir.
        int dhgt = body(k, d, x, 0, w, false);
        int sc = k.pane(DETAIL, x, top, w, bh, dhgt);
        // tf decays from 1 after a kick in select, so it is non-zero only for a short time after a
        // selection change.
        float tf = k.anim("turn", 0f, 7);
        // While tf is above zero the body is pushed down by up to 6 px.
        body(k, d, x, top - sc + Math.round(tf * 6), w, true);
        // Seçim değişiminde detay kısa bir süre kararıp açılır.
        if (tf > 0.01f) k.rect(x, top, w, bh, ((int) (144 * tf) << 24) | 0x120e0b);
        k.endPane();

        int dy = bot - dh;
        if (d.act() != null) {
            QuestViewData.Act a = d.act();
            // Confirm mode is detected only by the exact label "ONAYLA", which also adds the red
            // hint on the left.
            boolean confirm = a.label().equals("ONAYLA");
            // Genişlik etikete göre, en az 96.
            int aw = Math.max(96, k.width(a.label(), false) + 24);
            // kind 1 maps to button style 1 and every other kind to 2; the op is sent with the
            // detail id as its arg.
            k.button("act", right - aw, dy, aw, actH, a.label(), a.kind() == 1 ? 1 : 2, confirm, op(a.op(), d.id()));
            k.tooltip(right - aw, dy, aw, actH, a.tip() + "\nKısayol: B");
            if (confirm) k.text(x, dy + 5, "Onay için 5 sn", 0xFFE0715A, false);
        } else {
            // The notice lines are centred vertically in the strip and right-aligned to the pane
            // edge.
            int ny = dy + (dh - notice.size() * LINE) / 2 + 1;
            for (String line : notice) {
                k.right(right, ny, line, ParchKit.argb(d.noticeColor()), false);
                ny += LINE;
            }
        }
    }

    /** Detay gövdesini çizer ({@code paint=true}) ya da yalnız ölçer; toplam yüksekliği döndürür. */
    private int body(ParchKit k, QuestViewData.Detail d, int x, int top, int w, boolean paint) {
        // The content is inset 6 px from the pane on each side.
        int y = top + 6, ix = x + 6, iw = w - 12;
        // Tür ve zorluk çipleri sığarsa yan yana, sığmazsa alt alta.
        int cwT = k.width(d.type(), true) + 10;
        int cwD = k.width(d.difficulty(), false) + 10;
        if (paint) k.chip(ix, y, d.type(), d.typeColor(), true);
        // Example: with iw 200, a 60 px type chip and a 50 px difficulty chip, 60 + 6 + 50 = 116
        // fits, so they share one row.
        if (cwT + 6 + cwD <= iw) {
            if (paint) k.chip(ix + iw - cwD, y, d.difficulty(), ITEM_C, false);
            y += 18;
        } else {
            y += 16;
            if (paint) k.chip(ix, y, d.difficulty(), ITEM_C, false);
            y += 18;
        }
        for (String ln : k.wrap(d.title(), iw, true)) {
            if (paint) k.shadowed(ix, y, ln, 0xFFFFAA00, true);
            y += 11;
        }
        y += 3;
        // Lore entries are joined with spaces and rewrapped to the box width.
        String lore = String.join(" ", d.lore());
        if (!lore.isBlank()) {
            List<String> loreLines = k.wrap(lore, iw - 12, false);
            // The box is 10 px per line plus 8 px padding.
            int lw = loreLines.size() * 10 + 8;
            if (paint) {
                k.rect(ix, y, iw, lw, 0xFF100C09);
                k.rect(ix, y, 2, lw, 0xFF3A2E24);
                int ly = y + 5;
                for (String ln : loreLines) {
                    k.text(ix + 8, ly, ln, 0xFFA8957A, false);
                    ly += 10;
                }
            }
            // y advances in measure mode as well, which keeps both passes in step.
            y += lw + 8;
        }

        // Hedef metni sarılır; kutu içeriği kadar büyür.
        if (paint) k.section(ix, y, iw, "HEDEF");
        y += 12;
        // Ayrı hedef metni varsa o, yoksa "Hedef: " öneki atılmış amaç satırları.
        List<String> objLines = k.wrap(d.goal() != null ? d.goal()
                : String.join(" ", d.objective()).replaceFirst("^Hedef: ", ""), iw - 28, false);
        // At least 22 px, so a one-line goal still fits beside the icon slot.
        int objH = Math.max(22, objLines.size() * 10 + 4);
        if (paint) {
            k.slot(ix, y, 22, 0f);
            k.itemIcon(ix + 3, y + 3, d.icon() != null ? d.icon() : "minecraft:paper");
            int ty = y + (objH - objLines.size() * 10) / 2 + 1;
            for (String ln : objLines) {
                k.text(ix + 28, ty, ln, ParchKit.argb(AQUA_C), false);
                ty += 10;
            }
        }
        y += objH + 4;

        if (d.bar()) {
            if (paint) {
                k.text(ix, y, "İlerleme", 0xFFA8957A, false);
                k.right(ix + iw, y, d.progress(), 0xFFEADBC0, true);
                k.bar("detail:" + d.id(), ix, y + 11, iw, 5, d.fraction(), d.barColor());
            }
            y += 22;
        }

        // Ödüller: altın, EXP, sonra eşyalar (liste yoksa eşya metninden tek satır).
        y += 4;
        if (paint) k.section(ix, y, iw, "ÖDÜLLER");
        y += 13;
        if (paint) {
            k.slot(ix, y, 18, 0f);
            k.blit("coin", ix + 4, y + 4, 9, 9, 0xFFFFFFFF);
            k.text(ix + 24, y + 5, d.coin(), ParchKit.argb(COIN_C), false);
            k.tooltip(ix, y, iw, 18, "Altın ödülü: " + d.coin());
        }
        y += 21;
        if (paint) {
            k.slot(ix, y, 18, 0f);
            k.itemIcon(ix + 1, y + 1, "minecraft:experience_bottle");
            k.text(ix + 24, y + 5, d.exp(), ParchKit.argb(AQUA_C), false);
            k.tooltip(ix, y, iw, 18, "Karakter EXP ödülü: " + d.exp());
        }
        y += 21;
        List<QuestViewData.RewardItem> rw = d.rewards();
        // With no reward list, a single reward row is built from the item text, without its "Eşya:
        // " prefix and with a null icon, so it shows the chest.
        if ((rw == null || rw.isEmpty()) && d.item() != null)
            rw = List.of(new QuestViewData.RewardItem(null,
                    String.join(" ", d.item()).replaceFirst("^Eşya: ", "")));
        if (rw != null) for (QuestViewData.RewardItem r : rw) {
            List<String> iLines = k.wrap(r.label(), iw - 24, false);
            // The row height grows with wrapped label lines, with a minimum of 18 px for the slot.
            int ih = Math.max(18, iLines.size() * 10 + 4);
            if (paint) {
                k.slot(ix, y, 18, 0f);
                k.itemIcon(ix + 1, y + 1, r.icon() != null ? r.icon() : "minecraft:chest");
                int ty = y + (ih - iLines.size() * 10) / 2 + 1;
                for (String ln : iLines) {
                    k.text(ix + 24, ty, ln, ParchKit.argb(ITEM_C), false);
                    ty += 10;
                }
                k.tooltip(ix, y, iw, ih, "Eşya ödülü: " + r.label());
            }
            y += ih + 3;
        }

        // Returns the height relative to top, plus a 4 px bottom margin, which is the value pane
        // receives.
        return y - top + 4;
    }

    /** Klan sekmesinde liste ve detay yerine çizilen klan görevi paneli. */
    private void clan(ParchKit k, QuestViewData.Clan c, int x, int top, int right, int bot) {
        int w = right - x;
        k.well(x - 3, top - 3, w + 6, bot - top + 6, true);
        // In message mode only the centred text and banner are drawn, with no progress or rewards.
        if (c.message() != null) {
            List<String> lines = new ArrayList<>(k.wrap(c.message(), w - 40, false));
            // heavy counts the message lines; they turn coin-gold only when a sub text follows,
            // otherwise every line is grey.
            int heavy = lines.size();
            if (c.sub() != null) lines.addAll(k.wrap(c.sub(), w - 40, false));
            int mid = (top + bot) / 2;
            // The block is centred and then shifted 8 px down, leaving room for the banner drawn
            // 26 px above it.
            int my = mid - lines.size() * 11 / 2 + 8;
            k.itemIcon(x + w / 2 - 8, my - 26, "minecraft:white_banner");
            for (int i = 0; i < lines.size(); i++) {
                k.center(x + w / 2, my, lines.get(i),
                        i < heavy ? (c.sub() == null ? 0xFFA8957A : ParchKit.argb(COIN_C)) : 0xFFA8957A, false);
                my += 11;
            }
            return;
        }

        // Başlık satırı: pankart ikonu, başlık ve süre çipi (sığmazsa başlığın altında).
        int ix = x + 10, iw = w - 20, iy = top + 8;
        k.slot(ix, iy, 26, 0f);
        k.itemIcon(ix + 5, iy + 5, "minecraft:white_banner");
        int tx = ix + 34, tRight = ix + iw;
        int chipW = k.width(c.time(), false) + 10, titleW = iw - 34;
        // The chip stays on the title row only if the title, an 8 px gap and the chip fit;
        // otherwise the title wraps at full width and the chip goes below it.
        boolean inline = k.width(c.title(), true) + 8 + chipW <= titleW;
        List<String> tl = k.wrap(c.title(), inline ? titleW - chipW - 8 : titleW, true);
        int ty = iy + 2;
        for (String l : tl) { k.shadowed(tx, ty, l, 0xFFF0C766, true); ty += 11; }
        if (inline) k.chip(tRight - chipW, iy + 1, c.time(), 0xFFE066, false);
        else { k.chip(tx, ty, c.time(), 0xFFE066, false); ty += 15; }

        // İLERLEME bölümü + büyük çubuk
        int py = Math.max(iy + 32, ty + 4);
        k.section(ix, py, iw, "İLERLEME");
        py += 13;
        k.text(ix, py, c.progress(), ParchKit.argb(AQUA_C), true);
        // The percentage is rounded; for example a fraction of 0.456 shows "%46".
        k.right(ix + iw, py, "%" + Math.round(c.fraction() * 100.0), c.ready() ? 0xFFF0C766 : 0xFFEADBC0, true);
        py += 12;
        k.bar("clan", ix, py, iw, 8, c.fraction(), c.ready() ? 0xF0C766 : 0xCC88);
        py += 16;

        py += 4;
        k.section(ix, py, iw, "KLAN GÖREVİ ÖDÜLLERİ");
        py += 13;
        k.slot(ix, py, 18, 0f);
        k.blit("coin", ix + 4, py + 4, 9, 9, 0xFFFFFFFF);
        k.text(ix + 24, py + 5, c.coin(), ParchKit.argb(COIN_C), false);
        py += 21;
        k.slot(ix, py, 18, 0f);
        k.itemIcon(ix + 1, py + 1, "minecraft:experience_bottle");
        k.text(ix + 24, py + 5, c.exp(), ParchKit.argb(AQUA_C), false);
    }

    /** 1-9 sekme kısayolu, Tab / Shift+Tab sekme geçişi, ↑/↓ görev seçimi, B görev eylemi. */
    @Override protected boolean key(int keyCode, int modifiers) {
        QuestViewData v = view;
        if (v == null) return false;
        // Keys 1-9 map to tab indexes 0-8; the key is consumed even when that tab is missing or
        // already selected.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_9) {
            int idx = keyCode - GLFW.GLFW_KEY_1;
            if (idx < v.tabs().size() && !v.tabs().get(idx).selected()) {
                clickSound();
                op("tab", v.tabs().get(idx).id()).run();
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB && !v.tabs().isEmpty()) {
            int at = 0;
            // at ends on the last selected tab, or stays 0 if none is flagged.
            for (int i = 0; i < v.tabs().size(); i++) if (v.tabs().get(i).selected()) at = i;
            int step = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            clickSound();
            // floorMod wraps in both directions; for example Shift+Tab on the first of 4 tabs
            // gives (0 - 1) mod 4 = 3.
            op("tab", v.tabs().get(Math.floorMod(at + step, v.tabs().size())).id()).run();
            return true;
        }
        if ((keyCode == GLFW.GLFW_KEY_UP || keyCode == GLFW.GLFW_KEY_DOWN) && !v.cards().isEmpty()) {
            // at stays -1 when sel is not listed; both Down and Up then clamp to 0, which differs
            // from -1, so the first card gets selected.
            int at = -1;
            for (int i = 0; i < v.cards().size(); i++) if (v.cards().get(i).id().equals(sel)) at = i;
            // The index is clamped and does not wrap, so at either end ni equals at and nothing
            // happens.
            int ni = Math.max(0, Math.min(v.cards().size() - 1, at + (keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            if (ni != at) {
                clickSound();
                select(v.cards().get(ni).id());
                // Seçilen kart görünür olsun diye listeyi kaydır; konum son çizimde ölçülen aralıklardan.
                if (ni < cardRows.size())
                    kit.reveal(LIST, cardRows.get(ni)[0], cardRows.get(ni)[1]);
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_B) {
            // B does nothing in the clan view; elsewhere it uses the same detail the pane shows.
            QuestViewData.Detail d = v.clan() == null ? detailOf(v) : null;
            if (d != null && d.act() != null) {
                clickSound();
                // Sends the same op and arg as clicking the action button.
                op(d.act().op(), d.id()).run();
            }
            return true;
        }
        return false;
    }

    /**
     * A fixed "closed" op with no arg is sent before the parent closes the screen.
     */
    @Override public void onClose() {
        // Sunucuya pencerenin kapandığını bildirir.
        ClientPlayNetworking.send(new QuestViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
