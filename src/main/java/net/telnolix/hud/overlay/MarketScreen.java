/*
 * Draws the market panel from one shared MarketView snapshot and turns every click, Enter press
 * and shortcut into a JSON "VIEW" message with an op and an arg, sent through
 * ClientPlayNetworking. The screen changes no market state itself: it waits for the next view to
 * arrive through setView. Each frame, renderContent copies the static view, hides every EditBox
 * and picks a drawing method by the view's name; only the boxes laid out that frame become visible
 * and focusable again. Between frames the client keeps only the search debounce, the column sort,
 * the catalog from the last BROWSE view and a static cache of hover descriptions fetched on
 * demand.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Ana Pazar ekranı: sunucudan gelen görünümü çizer, her tıklamayı sunucuya "VIEW" eylemi
 * olarak yollar.
 */
@Environment(EnvType.CLIENT)
public class MarketScreen extends PanelScreen {

    /**
     * Pane keys passed to beginPane, scrollPane and ensureVisible; getMainPane also returns one
     * of them, so each key has to stay unique.
     */
    static final String TABLE = "mk_table";
    static final String SIDE = "mk_side";
    static final String BOOK = "mk_book";
    static final String ROWS = "mk_rows";
    static final String LEVELS = "mk_levels";
    static final String LORE = "mk_lore";
    static final String BAG = "mk_bag";

    static final int BUY_COLOR = 0xFF6EC6E0;
    static final int SELL_COLOR = 0xFF9BCB6B;

    /** Tablo sütun başlıkları (soldan sağa). */
    static final String[] COLS = {"EŞYA", "TABAN FİYAT", "STOK", "İŞLEM"};

    /** Sütun başlığı; "İŞLEM" için "İŞLEM (pazar)" çevirisi varsa o kullanılır. */
    static String columnLabel(int i) {
        // Every column other than İŞLEM is translated directly from its header text.
        if (!"İŞLEM".equals(COLS[i])) return Localization.translate(COLS[i]);
        String x = Localization.translate("İŞLEM (pazar)");
        // If the lookup returns the key text unchanged, that is taken to mean no entry exists, and
        // the plain column name is translated instead.
        return "İŞLEM (pazar)".equals(x) ? Localization.translate(COLS[i]) : x;
    }

    /** Her çizimin okuduğu görünüm. */
    private static volatile MarketView view;

    /**
     * All five boxes are created again on every init and start hidden. renderContent hides them
     * each frame, and layoutInputBox shows only those the current view draws.
     */
    private EditBox searchField;
    private EditBox qtyField;
    private EditBox buyQtyField;
    private EditBox priceField;
    private EditBox amountField;
    /** Giriş kutusu -> Enter ile gönderilen eylem. */
    private final Map<EditBox, String> fieldOps = new HashMap<>();

    /** Son BROWSE görünümünden alınan katalog (yan panelde gösterilir). */
    private List<MarketView.MarketRow> catalog = List.of();
    /**
     * Holds the view object that refreshViewState last handled. It is compared by identity, so
     * per-view setup runs once for each view object installed rather than once per frame.
     */
    private MarketView seen;
    /** Sunucuya gönderilmiş son arama. */
    private String sentSearch = "";
    /**
     * Holds the time of the last edit to the search box, written by its responder. renderContent
     * waits until 350 ms have passed since then before sending the search.
     */
    private long searchChanged;
    /** Set by the '/' shortcut; the '/' character that key press types next is not put in the box. */
    private boolean dropSlash;
    /** İstemci içi sıralama durumu. */
    private int sortCol = -1;
    /**
     * Only meaningful while sortCol is 0 to 3. With sortCol at -1 the rows keep the order they
     * arrived in.
     */
    private boolean sortAsc = true;

    /** Anahtar -> açıklama metni; boş metin = sunucuda yok (tekrar sorulmaz). */
    private static final Map<String, String> ABOUT = new ConcurrentHashMap<>();
    /** Anahtar başına son sorgu zamanı. */
    private static final Map<String, Long> ASKED = new ConcurrentHashMap<>();
    /**
     * Holds the language and description epoch that the ABOUT cache belongs to, joined as
     * lang|tipEpoch. A built scope always contains '|', so the first view always differs from the
     * initial value and clears the cache.
     */
    private static volatile String aboutScope = "";
    /**
     * This is the minimum gap between repeated requests for the same description key while the
     * mouse stays on it and no answer has been cached.
     */
    static final long ASK_AGAIN_MS = 5000L;

    /** Satırın boş olmayan bir rozeti var mı. */
    static boolean hasBadge(MarketView.MarketRow row) {
        return row.badge() != null && !row.badge().isEmpty();
    }

    /**
     * Holds the key of the last tier row scrolled into view, built as "rev:" + op + index.
     * drawPriceTiers calls ensureVisible only when the selected row's key differs from it, so
     * after that single jump the player can scroll the tier list freely.
     */
    private String revealedTier = "";

    public MarketScreen() {
        super(Localization.translate("Merkez Pazar"));
    }

    public static void setView(MarketView view) {
        // Installing a new object, even one with equal content, makes refreshViewState run on the
        // next frame, because seen is compared by identity.
        MarketScreen.view = view;
    }

    /** Sunucudan gelen tek anahtarlı açıklama yanıtını önbelleğe yazar. */
    public static void cacheAboutText(JsonObject m) {
        // Messages without an id are ignored, because there is no key to store the text under.
        if (m == null || !m.has("id")) return;
        String id = m.get("id").getAsString();
        // A missing or JSON-null tip is stored as an empty string. aboutTooltip reads that as "no
        // description exists" and does not ask again until the scope changes.
        String tip = m.has("tip") && !m.get("tip").isJsonNull()
                ? m.get("tip").getAsString() : "";
        ABOUT.put(id, tip);
        // Once an answer is cached, aboutTooltip returns from the cache before it ever looks at
        // the request time.
        ASKED.remove(id);
    }

    /** Dil veya açıklama sürümü değişince önbellek temizlenir. */
    private static void resetAboutCacheIfScopeChanged(MarketView v) {
        // For example, language "tr" with epoch 3 gives the scope "tr|3". A change in either part
        // empties the cache.
        String scope = v.lang() + "|" + v.tipEpoch();
        if (scope.equals(aboutScope)) return;
        aboutScope = scope;
        // Both maps are cleared together, so every key can be requested again in the new language
        // or epoch.
        ABOUT.clear();
        ASKED.clear();
    }

    /** Açıklamayı önbellekten verir; yoksa üzerine gelindiğinde sunucudan ister ve null döner. */
    private String aboutTooltip(HudPanelRenderer r, String key, int x, int y, int w, int h) {
        if (key == null || key.isEmpty()) return null;
        String t = ABOUT.get(key);
        // A cached empty string means the server has no description, so this returns no tooltip
        // and sends no new request.
        if (t != null) return t.isEmpty() ? null : t;
        // Requests go out only while the area is hovered, so descriptions are fetched lazily, and
        // only for what the player points at.
        if (r.isHovered(x, y, w, h)) {
            long now = System.currentTimeMillis();
            Long last = ASKED.get(key);
            // Example: if a key was asked at t=1000 and is still hovered, nothing is sent at
            // t=5500, and a new request goes out at t=6001.
            if (last == null || now - last > ASK_AGAIN_MS) {
                ASKED.put(key, now);
                sendViewAction("about", key);
            }
        }
        // This returns null even right after sending. The answer arrives through cacheAboutText
        // and shows on a later frame.
        return null;
    }

    /** Satır ipucu: açıklama varsa onunla birleştirilmiş, yoksa düz ipucu. */
    private void drawRowTooltip(HudPanelRenderer r, int x, int y, int w, int h,
                                 MarketView.MarketRow row) {
        String lore = aboutTooltip(r, row.about(), x, y, w, h);
        if (lore == null) {
            r.addTooltip(x, y, w, h, row.tooltip());
            return;
        }
        // buildTooltip gets a wrapper at 190 px width, the description, the row's own tooltip and
        // three colours. Its two results become the tooltip body and footer.
        String[] split = TooltipFormatter.buildTooltip(
                line -> r.wrapText(line, 190, false),
                lore, row.tooltip(),
                0xFFA8957A, 0xFFEADBC0, 0xFF6E604C);
        r.drawTooltipWithFooter(x, y, w, h, split[0], split[1]);
    }

    @Override
    protected int getPanelWidth() {
        return 640;
    }

    @Override
    protected int getPanelHeight() {
        return 360;
    }

    @Override
    protected int getInnerWidth() {
        return 464;
    }

    @Override
    protected int getInnerHeight() {
        return 254;
    }

    @Override
    protected String getMainPane() {
        // The view is read once, so a concurrent setView cannot swap it between the null check and
        // the switch.
        MarketView v = view;
        if (v == null) return TABLE;
        // GEAR, LISTINGS, STATUS and any unknown view name fall through to ROWS. With no view yet,
        // the table key is used.
        switch (v.view()) {
            case "ITEM":
                return BOOK;
            case "BUY":
                return LORE;
            case "SELL":
                return BAG;
            case "BROWSE":
                return TABLE;
            default:
                return ROWS;
        }
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        // Only the very next typed character is checked. The flag is cleared whatever that
        // character is, so any later '/' types normally.
        boolean drop = dropSlash && input.codepoint() == '/';
        dropSlash = false;
        // Returning true for a dropped slash consumes it without passing it to the box.
        return drop || super.charTyped(input);
    }

    @Override
    protected void init() {
        super.init();
        // The text is read before the box is replaced, so a repeated init keeps the typed search.
        // searchField is null only on the first init.
        String query = searchField == null ? "" : searchField.getValue();
        // Entries for the previous boxes are dropped, because new boxes replace them below.
        fieldOps.clear();
        searchField = addInputBox(32, Localization.translate("Eşya ara"), "search", false);
        // setValue runs before setResponder, so restoring the text neither stamps searchChanged
        // nor resets the table scroll.
        searchField.setValue(query);
        // Arama sunucuya yazma durduktan sonra renderContent içinde gönderilir.
        searchField.setResponder(v -> {
            searchChanged = System.currentTimeMillis();
            // Each edit jumps the table back to its top, because the filtered row list changes
            // with every keystroke.
            if (kit != null) kit.scrollPane(TABLE, 0, true);
        });
        qtyField = addInputBox(6, "1", "qty", true);
        buyQtyField = addInputBox(6, "1", "buyqty", true);
        priceField = addInputBox(20, "2.5m", "price", false);
        amountField = addInputBox(6, "1", "amount", true);
    }

    private EditBox addInputBox(int max, String hint, String op, boolean integerOnly) {
        // The real position and size are set by layoutInputBox on each frame the box is shown.
        EditBox b = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal(hint)));
        b.setMaxLength(max);
        // No border is drawn, because layoutInputBox draws a slot under the box.
        b.setBordered(false);
        b.setHint(Component.literal(hint));
        // The box stays hidden until a view lays it out, which keeps it out of focus and click
        // handling.
        b.setVisible(false);
        // Non-digit characters are stripped after each edit, so typing "1a2" leaves "12". setValue
        // fires the responder again, but the cleaned text is already digits only, so it stops
        // there.
        if (integerOnly) b.setResponder(v -> {
            String d = v.replaceAll("[^0-9]", "");
            if (!d.equals(v)) b.setValue(d);
        });
        // The op recorded here is what handleKeyShortcut sends, together with the box's text, when
        // Enter is pressed in this box.
        fieldOps.put(b, op);
        return b;
    }

    private List<EditBox> inputBoxes() {
        // The order is fixed. List.of throws on null elements, so this can only be called after
        // init has created every box.
        return List.of(searchField, qtyField, buyQtyField, priceField, amountField);
    }

    private EditBox focusedInputBox() {
        // Hidden boxes are skipped, so a box left focused from an earlier view does not block
        // keyboard shortcuts.
        for (EditBox b : inputBoxes()) if (b != null && b.isVisible() && b.isFocused()) return b;
        return null;
    }

    private void sendViewAction(String op, String arg) {
        JsonObject m = new JsonObject();
        m.addProperty("action", "VIEW");
        m.addProperty("op", op);
        // A null arg is sent as an empty string, so every message carries all three fields, for
        // example {"action":"VIEW","op":"tab","arg":"1"}.
        m.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new MarketActionPayload(m.toString()));
    }

    private Runnable viewActionRunnable(String op, String arg) {
        return () -> {
            clearInputFocus();
            sendViewAction(op, arg);
        };
    }

    private Runnable clearFocusAndSendAction(String op, String arg) {
        return () -> {
            // Almost every clickable control and every keyboard action goes through this. Each one
            // plays a click, drops text focus and sends exactly one message.
            playClickSound();
            clearInputFocus();
            sendViewAction(op, arg);
        };
    }

    private void clearInputFocus() {
        // Both the boxes' own focus flags and the screen's focused child are cleared. If either
        // were left set, key input could keep reaching a box.
        for (EditBox b : inputBoxes()) if (b != null) b.setFocused(false);
        setFocused(null);
    }

    private void layoutInputBox(HudPanelRenderer r, EditBox b, int x, int y, int w, int h,
                                String value) {
        // The slot is drawn in panel coordinates first, and the EditBox is placed over it.
        r.drawSlot(x, y, w, h, b.isFocused());
        // EditBox lives in screen coordinates, so the panel position is converted. The 4 px inset
        // and (h-8)/2 put the text inside the slot and centre it vertically.
        b.setX(r.toScreenX(x + 4));
        b.setY(r.toScreenY(y + (h - 8) / 2));
        // Width is scaled the same way and is never below 10. For example, w=44 at scale 1.5 gives
        // round(36*1.5)=54.
        b.setWidth(Math.max(10, Math.round((w - 8) * r.getScale())));
        b.setHeight(Math.max(8, Math.round(9 * r.getScale())));
        // The server's value is pushed into the box only while the player is not editing it, so
        // keystrokes are not overwritten every frame. A null value, as for the search box, is
        // never pushed.
        if (!b.isFocused() && value != null && !b.getValue().equals(value)) {
            b.setValue(value);
            // The cursor goes back to the start, so a long value shows from its beginning.
            b.moveCursorToStart(false);
        }
        // Only boxes laid out during this frame become visible again. focusedInputBox and
        // mouseClicked depend on that.
        b.setVisible(true);
    }

    /** "2.5m" / "750k" / düz sayı yazısı -> sayı. */
    static double parsePriceAmount(String text) {
        if (text == null) return 0;
        // Inner spaces are removed too, so "1 250k" is read as "1250k".
        String s = text.trim().replace(" ", "");
        if (s.isEmpty()) return 0;
        double mult = 1;
        // The suffix is upper-cased, so "k" and "K" both multiply by a thousand.
        char last = Character.toUpperCase(s.charAt(s.length() - 1));
        switch (last) {
            case 'K' -> mult = 1e3;
            case 'M' -> mult = 1e6;
            case 'B' -> mult = 1e9;
            case 'T' -> mult = 1e12;
            default -> {}
        }
        // The suffix is removed only when one matched. Otherwise the last character is part of the
        // number.
        if (mult != 1) s = s.substring(0, s.length() - 1);
        // Anything other than digits, dots and minus is dropped. "2.5m" becomes 2.5 × 1e6 =
        // 2500000, and "1,5k" becomes "15" × 1e3 = 15000.
        s = s.replaceAll("[^0-9.\\-]", "");
        try {
            return Double.parseDouble(s) * mult;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Yazıdaki rakamları tek bir sayı olarak okur (sıralama anahtarı). */
    static long parseDigitsToLong(String text) {
        // All digits are joined into one number, so "1.234 adet" reads as 1234 and "3/10" reads as
        // 310.
        String s = text == null ? "" : text.replaceAll("[^0-9]", "");
        try {
            return s.isEmpty() ? 0 : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Arama her dilde Türkçe küçük harf kurallarıyla yapılır. */
    static String toLowerTurkish(String s) {
        // The Turkish locale is used for every language, so 'İ' becomes 'i' and 'I' becomes 'ı'.
        // The query and the names are lowered the same way, so matching stays symmetric.
        return s == null ? "" : s.toLowerCase(Locale.forLanguageTag("tr"));
    }

    /** Aktif aramayı ve sütun sıralamasını satırların bir kopyasına uygular. */
    private List<MarketView.MarketRow> filterAndSortRows(List<MarketView.MarketRow> src) {
        // The query is trimmed before lowering, and each row matches when its lowered name
        // contains the query as a substring.
        String q = toLowerTurkish(searchField.getValue().trim());
        List<MarketView.MarketRow> rows = new ArrayList<>();
        for (MarketView.MarketRow r : src) {
            // An empty query keeps every row.
            if (q.isEmpty() || toLowerTurkish(r.name()).contains(q)) rows.add(r);
        }
        Comparator<MarketView.MarketRow> cmp = switch (sortCol) {
            // Names are compared after lowering, in Turkish collation order.
            case 0 -> Comparator.comparing(r -> toLowerTurkish(r.name()), Collator.getInstance(Locale.forLanguageTag("tr")));
            // Fiyat metin değil sayı olarak karşılaştırılır.
            case 1 -> Comparator.comparingDouble(r -> parsePriceAmount(r.c1()));
            // Stock and action cells compare by their digits only, so "1.200" sorts as 1200 (see
            // parseDigitsToLong).
            case 2 -> Comparator.comparingLong(r -> parseDigitsToLong(r.c2()));
            case 3 -> Comparator.comparingLong(r -> parseDigitsToLong(r.c3()));
            // With no sort column the comparator is null, and rows keep the order they arrived in.
            default -> null;
        };
        // List.sort is stable, so rows that compare equal keep their arrival order in either
        // direction.
        if (cmp != null) rows.sort(sortAsc ? cmp : cmp.reversed());
        // A new list is returned on each call, and src is never modified.
        return rows;
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        // One snapshot of the view is used for the whole frame.
        MarketView v = view;
        // Every box starts hidden each frame; the drawing methods below show the ones they use
        // through layoutInputBox.
        for (EditBox b : inputBoxes()) b.setVisible(false);
        r.drawCloseButton(this::onClose);
        // Before the first view arrives, only the header and a loading line are drawn.
        if (v == null) {
            r.drawHeader(Localization.translate("MERKEZ PAZAR"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2,
                    Localization.translate("Pazar yükleniyor"), null);
            return;
        }
        // Per-view setup runs only when a new view object has arrived.
        if (v != seen) refreshViewState(r, v);

        r.drawHeader(v.title(), null);
        // The tab strip starts after the title, leaving 16 px of padding on each side of the title
        // text.
        int headerRight = 16 + r.textWidth(v.title(), true) + 16;
        // Sekme ipuçları 1/2/3 kısayollarını gösterir.
        List<String> tabLabels = List.of(Localization.translate(MarketView.TABS[0]),
                Localization.translate(MarketView.TABS[1]),
                Localization.translate(MarketView.TABS[2]));
        int tx = headerRight;
        for (int i = 0; i < tabLabels.size(); i++) {
            int tw = r.textWidth(tabLabels.get(i), true) + 16;
            // Tooltip areas are laid out with text width + 16 for each tab, starting at
            // headerRight, and tab i names key i+1 as its shortcut.
            r.addTooltip(tx, 7, tw, 16,
                    Localization.translate("{0} (kısayol: {1})", tabLabels.get(i), (i + 1)));
            tx += tw;
        }
        r.drawTabs("mktabs", headerRight, 7, tabLabels, v.tab(),
                i -> clearFocusAndSendAction("tab", String.valueOf(i)).run());
        drawBalance(r, v.balance());

        int x = 14;
        int right = r.getWidth() - 14;
        int top = 36;
        int bottom = r.getHeight() - 14;
        switch (v.view()) {
            // The four detail views share the optional catalog column on the left.
            case "ITEM", "GEAR", "LISTINGS", "BUY" -> {
                // Geniş ekranda katalog solda yan panel olarak gösterilir.
                int bodyX = x;
                // The catalog is shown only once a BROWSE view has filled it and the panel is at
                // least 540 px wide.
                if (!catalog.isEmpty() && r.getWidth() >= 540) {
                    // The list takes a quarter of the width, clamped to 140-170 px. For example,
                    // 436 px available gives 109, raised to 140.
                    int listW = Math.min(170, Math.max(140, (right - x) / 4));
                    drawCatalog(r, v, x, top, listW, bottom);
                    // The detail body then starts after the list plus a 16 px gap.
                    bodyX = x + listW + 16;
                }
                switch (v.view()) {
                    case "ITEM" -> drawItemView(r, v, bodyX, top, right, bottom);
                    case "GEAR" -> drawGearView(r, v, bodyX, top, right, bottom);
                    case "LISTINGS" -> drawListingsView(r, v, bodyX, top, right, bottom);
                    default -> drawBuyView(r, v, bodyX, top, right, bottom);
                }
            }
            case "SELL" -> drawSellView(r, v, x, top, right, bottom);
            case "STATUS" -> drawStatusView(r, v, x, top, right, bottom);
            // BROWSE, along with any unknown view name, draws the category and table layout.
            default -> drawCategoryPanel(r, v, x, top, right, bottom);
        }

        // Yazma 350 ms durduğunda arama sunucuya gönderilir.
        if ("BROWSE".equals(v.view()) && !searchField.getValue().trim().equals(sentSearch)
                && System.currentTimeMillis() - searchChanged > 350) {
            // Recording the sent text first stops later frames from sending the same search again.
            sentSearch = searchField.getValue().trim();
            sendViewAction("search", sentSearch);
        }
    }

    private void refreshViewState(HudPanelRenderer r, MarketView v) {
        // A new view may carry a new language or epoch, which empties the description cache.
        resetAboutCacheIfScopeChanged(v);
        // Katalog BROWSE görünümünden alınır; BROWSE'a ilk girişte arama kutusu
        // sunucunun bildirdiği aramayla doldurulur.
        if ("BROWSE".equals(v.view())) {
            // The catalog is replaced by every BROWSE view, including search results, so the side
            // list in detail views shows the latest rows the server listed.
            catalog = v.rows();
            // The search text is copied from the server only when entering BROWSE from another
            // view or at the very first view, not on each BROWSE update.
            if (seen == null || !"BROWSE".equals(seen.view())) {
                sentSearch = v.search();
                // The box is left alone while focused, so text being typed is not replaced.
                if (!searchField.isFocused()) searchField.setValue(v.search());
            }
        }
        // Görünüm değişince kaydırma sıfırlanır.
        if (seen != null && !seen.view().equals(v.view())) {
            r.scrollPane(ROWS, 0, true);
            r.scrollPane(LORE, 0, true);
        }
        // Set last, so the checks above can still compare against the previous view.
        seen = v;
    }

    private void drawBalance(HudPanelRenderer r, String balance) {
        String label = Localization.translate("Bakiye");
        int labelW = r.textWidth(label + " ", false);
        int valueW = r.textWidth(balance, true);
        // The pill width adds 5 px left padding, the label with a trailing space, the value, and 2
        // + 9 + 6 px. For example, label 40 and value 30 give a width of 92.
        int pillW = 5 + labelW + valueW + 2 + 9 + 6;
        // The pill's right edge sits 38 px inside the panel's right edge.
        int pillX = r.getWidth() - 14 - 16 - 8 - pillW;
        int pillY = 8;
        r.fillRect(pillX, pillY, pillW, 13,
                HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A, 0.45f));
        r.fillRect(pillX + 1, pillY + 1, pillW - 2, 11, 0xFF1A140E);
        r.drawText(pillX + 5, pillY + 3, label, 0xFFA8957A, false);
        int coinX = pillX + 5 + labelW;
        r.drawCoinLabel(coinX, pillY + 3, balance, 0xFFF0C766, true);
        r.addTooltip(pillX, pillY, pillW, 13, Localization.translate("Bakiyen: {0}", balance));
    }

    // ---------- Kategoriler ve ürün tablosu ----------

    private void drawCategoryPanel(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom) {
        // The category column widens from 94 to 112 px once the panel is at least 560 px wide.
        int catWidth = r.getWidth() >= 560 ? 112 : 94;
        r.drawText(x + 2, y, Localization.translate("KATEGORİLER"), 0xFF6E604C, false);
        int cy = y + 12;
        for (var c : v.categories()) {
            // Uzun etiketler satırlara bölünür, kutu yüksekliği buna göre büyür.
            List<String> labels = r.wrapText(c.label(), catWidth - 14, c.on());
            // Each line adds 10 px plus 8 of padding, with a minimum of 18. Two lines give 28 px
            // and one line gives 18 px.
            int bh = Math.max(18, labels.size() * 10 + 8);
            // Only inactive categories react to hover.
            boolean hov = !c.on() && r.isHovered(x, cy, catWidth, bh);
            // The hover glow animates per category key toward 1 while hovered and toward 0
            // otherwise.
            float flash = r.animate("cat:" + c.key(), hov ? 1f : 0f, 14f);
            r.drawAccentPanel(x, cy, catWidth, bh,
                    c.on() ? 0xF0C766 : 0x6E5A40, flash, c.on());
            // This centres the label block vertically in the box.
            int ly = cy + (bh - labels.size() * 10) / 2 + 1;
            for (String line : labels) {
                r.drawText(x + 8, ly, line,
                        c.on() ? 0xFFF0D493
                                : HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, flash), c.on());
                ly += 10;
            }
            // The active category gets no hit zone, so clicking it sends nothing.
            if (!c.on()) {
                r.addHitZone(x, cy, catWidth, bh,
                        clearFocusAndSendAction("cat", c.key()));
            }
            r.addTooltip(x, cy, catWidth, bh,
                    c.label() + "\n" + Localization.translate("Kısayol: Tab / Shift+Tab"));
            // Boxes are stacked with a 3 px gap.
            cy += bh + 3;
        }

        int fieldX = x + catWidth + 12;
        int fieldW = right - fieldX;
        // The sort button takes a third of the field width, at most 150 px. The search slot fills
        // the rest minus an 8 px gap.
        int sortW = Math.min(150, fieldW / 3);
        // The box starts 12 px into the slot, which leaves room for the search glyph drawn at +4.
        layoutInputBox(r, searchField, fieldX + 12, y, fieldW - sortW - 8 - 12, 16, null);
        r.drawSlot(fieldX, y, fieldW - sortW - 8, 16, searchField.isFocused());
        r.drawText(fieldX + 4, y + 4, "\u2315",
                searchField.isFocused() ? 0xFFF0C766 : 0xFF6E604C, false);
        r.addTooltip(fieldX, y, fieldW - sortW - 8, 16,
                Localization.translate("İsimle ara: yazarken süzülür (Ctrl+F)"));
        // Sıralama düğmesi her tıklamada sıradaki moda geçer (kısayol S).
        String sortMode = sortCol < 0 ? null : columnLabel(sortCol);
        // Stock descending has its own label. Every other sort shows the header with only its
        // first letter kept and the rest lowered in the client language, plus an arrow, for
        // example "TABAN FİYAT" becomes "Taban fiyat ▲" in Turkish.
        String sortLabel = sortMode == null
                ? Localization.translate("Sıra: Standart")
                : sortCol == 2 && !sortAsc ? Localization.translate("Stoğu olanlar")
                        : sortMode.charAt(0) + sortMode.substring(1)
                                .toLowerCase(Locale.forLanguageTag(Localization.getCode()))
                                + (sortAsc ? " ▲" : " ▼");
        r.drawButton("mksort", right - sortW, y, sortW, 16, sortLabel,
                0, false, () -> cycleSortMode());
        r.addTooltip(right - sortW, y, sortW, 16,
                Localization.translate("Sıralamayı değiştir (S)\nSütun başlığına tıklayarak da sıralanır"));

        // The columns are laid out from the right edge inward. For example, fieldX=120 and
        // fieldW=330 give valEnd=436, stokEnd=386, priceEnd=340, chartX=260 and nameX=148.
        int headerY = y + 22;
        int lanesW = fieldW - 8;
        int valEnd = fieldX + lanesW - 6;
        int stokEnd = valEnd - 50;
        int priceEnd = stokEnd - 46;
        int chartX = priceEnd - 80;
        int nameX = fieldX + 28;
        String[] headers = new String[COLS.length];
        for (int i = 0; i < COLS.length; i++) headers[i] = columnLabel(i);
        // hx holds each header's hit-zone start and hEnd its end.
        int[] hx = {nameX, chartX, stokEnd - 40, valEnd - 44};
        int[] hEnd = {chartX - 2, priceEnd, stokEnd, valEnd};
        for (int i = 0; i < 4; i++) {
            String label = headers[i] + (sortCol == i ? (sortAsc ? " ▲" : " ▼") : "");
            boolean hovered = r.isHovered(hx[i], headerY - 2, hEnd[i] - hx[i], 12);
            int color = sortCol == i ? 0xFFF0C766
                    : hovered ? 0xFFEADBC0 : 0xFF6E604C;
            // The name header is left-aligned; the other headers are right-aligned to hEnd,
            // matching their cells.
            if (i == 0) r.drawText(hx[i], headerY, label, color, false);
            else r.drawTextRight(hEnd[i], headerY, label, color, false);
            final int col = i;
            // The index is copied into a final local so each lambda sorts its own column.
            r.addHitZone(hx[i], headerY - 2, hEnd[i] - hx[i], 12, () -> toggleSortColumn(col));
            r.addTooltip(hx[i], headerY - 2, hEnd[i] - hx[i], 12,
                    Localization.translate("{0} sütununa göre sırala", headers[i]));
        }

        int top = headerY + 12;
        // 14 px are kept below the list for the count and hint footer.
        int listH = bottom - top - 14;
        // The same filter and sort is applied here and by the Enter shortcut, so Enter opens the
        // first row actually shown.
        List<MarketView.MarketRow> shown = filterAndSortRows(v.rows());
        // Satır yüksekliği, satırlara bölünmüş ad ve rozete göre hesaplanır.
        int nameW = chartX - 6 - nameX;
        List<Integer> rowHeights = new ArrayList<>(shown.size());
        int totalRowsH = 0;
        for (MarketView.MarketRow row : shown) {
            // Rows are 10 px per name line, plus one line for a badge, plus 6 px, and at least 22
            // px. Two name lines with a badge give 36 px; one plain line gives 22 px.
            int rh = Math.max(22, (r.wrapText(row.name(), nameW, false).size()
                    + (hasBadge(row) ? 1 : 0)) * 10 + 6);
            rowHeights.add(rh);
            totalRowsH += rh + 2;
        }
        // The total content height drops the gap after the last row and never goes below 0.
        int pMax = Math.max(0, totalRowsH - 2);
        r.drawPanel(fieldX - 3, top - 3, fieldW + 6, listH + 6, false);
        // The value beginPane returns is subtracted from the pane top, so every row below is
        // shifted up by it.
        int baseY = top - r.beginPane(TABLE, fieldX, top, lanesW, listH, pMax);
        int sy = baseY;
        for (int ri = 0; ri < shown.size(); ri++) {
            var row = shown.get(ri);
            int rh = rowHeights.get(ri);
            // Rows entirely outside the pane are not drawn, but sy still advances past them so
            // later rows stay in place.
            if (sy + rh >= top && sy <= top + listH) {
                r.drawRow("t:" + row.arg(), fieldX, sy, lanesW, rh, false,
                        clearFocusAndSendAction(row.action(), row.arg()));
                // The icon frame lights up while the row is hovered.
                r.drawSquareFrame(fieldX + 4, sy + (rh - 20) / 2, 20,
                        r.isHovered(fieldX, sy, lanesW, rh) ? 1f : 0f);
                r.drawItemSimple(fieldX + 6, sy + (rh - 20) / 2 + 2, row.icon());
                List<String> lines = r.wrapText(row.name(), nameW, false);
                // The name lines and badge are centred vertically as one block.
                int lineY = sy + (rh - (lines.size() + (hasBadge(row) ? 1 : 0)) * 10) / 2 + 1;
                for (String line : lines) {
                    r.drawText(nameX, lineY, line, HudPanelRenderer.opaque(row.nameColor()), false);
                    lineY += 10;
                }
                if (hasBadge(row)) r.drawText(nameX, lineY, row.badge(), 0xFFF0C766, false);
                int valueY = sy + (rh - 8) / 2 + 1;
                r.drawCoinLabelRight(priceEnd, valueY, row.c1(), 0xFFF0C766, false);
                r.drawTextRight(stokEnd, valueY, row.c2(),
                        "0".equals(row.c2()) ? 0xFF6E604C : 0xFFEADBC0, false);
                r.drawTextRight(valEnd, valueY, row.c3(),
                        "0".equals(row.c3()) ? 0xFF6E604C : 0xFFA8957A, false);
                drawRowTooltip(r, fieldX, sy, lanesW, rh, row);
            }
            sy += rh + 2;
        }
        r.endPane();
        // The empty message depends on whether a search is active, so it points either to the
        // category or to the query.
        if (shown.isEmpty()) {
            String q = searchField.getValue().trim();
            r.drawTitledLine(fieldX + fieldW / 2, top + listH / 2,
                    q.isEmpty() ? Localization.translate("Bu kategoride ürün yok")
                            : Localization.translate("\"{0}\" ile eşleşen ürün yok", q),
                    q.isEmpty() ? Localization.translate("Başka bir kategori seç") : Localization.translate("Aramayı değiştir ya da temizle"));
        }
        // The count is of filtered rows, not of every row the server sent.
        r.drawText(fieldX, bottom - 8, Localization.translate("{0} ürün", shown.size()), 0xFF6E604C, false);
        r.drawTextRight(right, bottom - 8, Localization.translate("Enter: ilk ürünü aç"), 0xFF6E604C, false);
    }

    /** Sütun başlığına tıklama: aynı sütunda önce yön çevrilir, sonra sıralama kapanır. */
    private void toggleSortColumn(int col) {
        // A header click on the active column flips ascending to descending, and then turns
        // sorting off. Columns 2 and 3 start descending, so their second click turns sorting off
        // directly.
        if (sortCol == col) {
            if (!sortAsc) {
                sortCol = -1;
            } else {
                sortAsc = false;
            }
        } else {
            sortCol = col;
            // Ad ve fiyat artan, stok ve işlem azalan başlar.
            sortAsc = col == 0 || col == 1;
        }
        playClickSound();
        // The table returns to its top so the newly sorted first rows are visible.
        if (kit != null) kit.scrollPane(TABLE, 0, true);
    }

    /** Döngü: Standart → Fiyat ▲ → Fiyat ▼ → İşlem ▼ → Stok ▼ → Ad ▲ → Standart. */
    private void cycleSortMode() {
        // States reached through header clicks join this cycle by column alone: column 3 ascending
        // still moves on to column 2 descending, and column 0 in either direction goes back to
        // standard.
        if (sortCol < 0) { sortCol = 1; sortAsc = true; }
        else if (sortCol == 1 && sortAsc) { sortAsc = false; }
        else if (sortCol == 1) { sortCol = 3; sortAsc = false; }
        else if (sortCol == 3) { sortCol = 2; sortAsc = false; }
        else if (sortCol == 2) { sortCol = 0; sortAsc = true; }
        else { sortCol = -1; }
        playClickSound();
        if (kit != null) kit.scrollPane(TABLE, 0, true);
    }

    // ---------- Katalog yan paneli ----------

    private void drawCatalog(HudPanelRenderer r, MarketView v, int x, int y, int w, int bottom) {
        r.drawText(x + 2, y, Localization.translate("KATALOG"), 0xFF6E604C, false);
        int top = y + 12;
        int listH = bottom - top;
        int lanesW = w - 8;
        // The catalog is filtered and sorted by the same search text and sort state as the table.
        List<MarketView.MarketRow> cat = filterAndSortRows(catalog);
        // Açık eşya, başlığındaki adla eşleşen satır olarak vurgulanır.
        String selected = v.header() == null ? "" : v.header().title();
        List<Integer> heights = new ArrayList<>(cat.size());
        int totalH = 0;
        for (MarketView.MarketRow row : cat) {
            // Names wrap 28 px short of the lane width to leave room for the icon, and in the
            // selected style, so the row height matches what is drawn below.
            int rh = Math.max(20, r.wrapText(row.name(), lanesW - 28, row.name().equals(selected)).size() * 10 + 4);
            heights.add(rh);
            totalH += rh + 2;
        }
        r.drawPanel(x - 3, top - 3, w + 6, listH + 6, false);
        // The catalog uses its own pane key, so its scroll is separate from the table's.
        int baseY = top - r.beginPane(SIDE, x, top, lanesW, listH, Math.max(0, totalH - 2));
        int sy = baseY;
        for (int ri = 0; ri < cat.size(); ri++) {
            var row = cat.get(ri);
            int rh = heights.get(ri);
            boolean selectedRow = row.name().equals(selected);
            if (sy + rh >= top && sy <= top + listH) {
                r.drawRow("c:" + row.arg(), x, sy, lanesW, rh, selectedRow,
                        selectedRow ? null : clearFocusAndSendAction(row.action(), row.arg()));
                r.drawItemSimple(x + 4, sy + (rh - 16) / 2, row.icon());
                int lineY = sy + (rh - r.wrapText(row.name(), lanesW - 28, selectedRow).size() * 10) / 2 + 1;
                for (String line : r.wrapText(row.name(), lanesW - 28, selectedRow)) {
                    r.drawText(x + 24, lineY, line,
                            selectedRow ? 0xFFF0D493 : 0xFFEADBC0, selectedRow);
                    lineY += 10;
                }
                drawRowTooltip(r, x, sy, lanesW, rh, row);
            }
            sy += rh + 2;
        }
        r.endPane();
    }

    /** Geri düğmesi ve eşya başlığı; başlık yüksekliğini döner. */
    private int drawBackButton(HudPanelRenderer r, MarketView v, int x, int y, int right) {
        var header = v.header();
        String back = Localization.translate("◀ GERİ");
        int backWidth = r.textWidth(back, false) + 16;
        r.drawButton("mkback", x, y, backWidth, 18, back, 0, false,
                clearFocusAndSendAction("back", ""));
        r.addTooltip(x, y, backWidth, 18, Localization.translate("Geri dön (Backspace)"));
        // Without a header, only the back button is drawn and 24 px is reported as used.
        if (header == null) return 24;
        int sideWidth = 0;
        // The side button is drawn only when the header names one; it is right-aligned, and its
        // width is kept clear of the title.
        if (header.side() != null) {
            sideWidth = r.textWidth(header.side(), false) + 16;
            r.drawButton("mkside", right - sideWidth, y, sideWidth, 18, header.side(), 0, false,
                    clearFocusAndSendAction(header.sideAction(), ""));
            r.addTooltip(right - sideWidth, y, sideWidth, 18, Localization.translate("Bu eşyanın tekil ilanları"));
        }
        int iconX = x + backWidth + 8;
        r.drawSquareFrame(iconX, y - 1, 20, 1f);
        r.drawItemSimple(iconX + 2, y + 1, header.icon());
        int textX = iconX + 26;
        // The title gets the space between the icon and the side button, including an 8 px gap
        // when that button exists.
        int textW = right - (sideWidth > 0 ? sideWidth + 8 : 0) - textX;
        List<String> nameLines = r.wrapText(header.title(), textW, true);
        // A one-line title is moved down 5 px to sit level with the 18 px buttons.
        int ty = nameLines.size() == 1 ? y + 5 : y;
        for (String line : nameLines) {
            r.drawShadowedText(textX, ty, line, 0xFFF0D493, true);
            ty += 10;
        }
        // The height is the drawn lines plus 4 px, and at least 24. Two lines give 24 px and three
        // lines give 34 px.
        int titleH = Math.max(24, ty - y + 4);
        // The description hover covers the icon and the title area together.
        String bbTip = aboutTooltip(r, header.about(), iconX, y - 1,
                textX + textW - iconX, titleH);
        if (bbTip != null) {
            r.drawTooltipWithFooter(iconX, y - 1, textX + textW - iconX, titleH, bbTip, null);
        }
        return titleH;
    }

    // ---------- Eşya + fiyat kademeleri ----------

    private void drawItemView(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom) {
        // Everything below starts under the back row plus a 2 px gap.
        y += drawBackButton(r, v, x, y, right) + 2;
        // The tier list takes half of the width after a 14 px gap, and at least 170 px.
        int chartW = Math.max(170, (right - x - 14) / 2);
        int rightX = x + chartW + 14;
        int rightW = right - rightX;

        drawPriceTiers(r, v.tiers(), x, y, chartW, bottom, "tier", Localization.translate("Bu fiyatı seç"));

        int infoY = y;
        for (String info : v.info()) {
            // Each info line is split at its first '|' into key and value, so a value may itself
            // contain '|'. A line without '|' gets an empty value.
            String[] parts = info.split("\\|", 2);
            infoY = drawKeyValueRow(r, rightX, infoY, rightW, parts[0],
                    parts.length > 1 ? parts[1] : "",
                    parts[0].startsWith("Taban") || parts[0].startsWith("Base")
                            ? 0xFFF0C766 : 0xFFEADBC0);
        }

        var g = v.panel();
        // Not, adet kontrolünün yanına sığıyorsa orada, sığmıyorsa alttaki satırlarda gösterilir.
        int panelBase = 56;
        // noteX is the offset where the quantity control with its MAKS button ends: 85 plus the
        // MAKS button width (text + 14). The note fits beside the control when that offset plus 6
        // plus the note width stays within rightW.
        int noteX = 85 + r.textWidth(Localization.translate("MAKS"), false) + 14;
        boolean noteInCol = g != null && noteX + 6 + r.textWidth(g.note(), false) <= rightW;
        List<String> lines = new ArrayList<>();
        if (g != null && !noteInCol) {
            lines.addAll(r.wrapText(g.note(), rightW, false));
        }
        if (g != null) {
            lines.addAll(r.wrapText(g.tooltip(), rightW, false));
        }
        // The order panel is 56 px plus 10 px per wrapped line plus 2 px. Two lines give 78 px.
        int panelH = panelBase + (lines.size() * 10 + 2);
        int graphY = infoY + 6;
        // drawPriceChart draws its caption 11 px above the chart box, so 12 px more are removed
        // along with the panel and a 6 px gap.
        int graphH = bottom - panelH - 6 - graphY - 12;
        // The chart is skipped when less than 24 px remains for it.
        if (graphH >= 24) drawPriceChart(r, v.graph(), rightX, graphY, rightW, graphH);
        // Without an order panel, nothing is drawn below the chart.
        if (g == null) return;

        int panelY = bottom - panelH;
        r.drawFadingLine(rightX, right, panelY - 3);
        // The minus and plus buttons send qty+ with -1 or 1, and MAKS sends qty with 1000.
        int afterQty = drawQuantityControl(r, "q", rightX, panelY + 2, qtyField, g.qty(),
                "qty+", "1000", "qty");
        if (noteInCol) {
            // The note is drawn in red while ordering is disabled.
            r.drawText(afterQty + 6, panelY + 6, g.note(),
                    g.enabled() ? 0xFF6E604C : 0xFFE0715A, false);
        }
        String totalLabel = Localization.translate("Toplam");
        r.drawText(rightX, panelY + 24, totalLabel, 0xFFA8957A, false);
        int totalW = r.textWidth(totalLabel, false);
        r.drawCoinLabel(rightX + totalW + 6, panelY + 24,
                g.total(),
                g.enabled() ? 0xFFF0C766 : 0xFFE0715A, true);
        int lineY = panelY + 36;
        for (String raw : lines) { r.drawText(rightX, lineY, raw, 0xFF6E604C, false); lineY += 10; }
        int buyWidth = Math.max(100, r.textWidth(g.button(), true) + 24);
        // The order button uses kind 1 when enabled and kind 3 with no action when disabled.
        r.drawButton("mkorder", right - buyWidth, bottom - 20, buyWidth, 20,
                g.button(),
                g.enabled() ? 1 : 3, g.enabled(),
                g.enabled() ? clearFocusAndSendAction("ORDER_BUY", "") : null);
        r.addTooltip(right - buyWidth, bottom - 20, buyWidth, 20,
                g.tooltip() + "\n" + g.note()
                        + (g.enabled() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    /** Anahtar/değer satırı; sığmazsa değer alt satıra sağa yaslı yazılır. Sonraki y'yi döner. */
    private int drawKeyValueRow(HudPanelRenderer r, int x, int y, int w, String key, String value, int valColor) {
        // The pair stays on one line when key, value and a 12 px gap fit in the width, which
        // advances y by 11. Otherwise it takes two lines and 21 px.
        if (r.textWidth(key, false) + r.textWidth(value, false) + 12 <= w) {
            r.drawKeyValue(x, y, w, key, value, valColor);
            return y + 11;
        }
        r.drawText(x, y, key, 0xFFA8957A, false);
        // A wrapped value goes on the next line, right-aligned to the row's edge.
        r.drawTextRight(x + w, y + 10, value, valColor, false);
        return y + 21;
    }

    /** Fiyat kademeleri: solda satıştaki adet, ortada fiyat, sağda ön sipariş adedi. */
    private void drawPriceTiers(HudPanelRenderer r, List<MarketView.MarketTier> tiers, int x, int y, int w, int bottom, String op, String tip) {
        int hok = 16;
        r.drawText(x + 4, y, Localization.translate("SATIŞTA"), 0xFF9BCB6B, false);
        r.drawTextCenter(x + w / 2, y, Localization.translate("FİYAT"), 0xFF6E604C, false);
        r.drawTextRight(x + w - 12, y, Localization.translate("ÖN SİPARİŞ"), 0xFF6EC6E0, false);
        int listY = y + 12;
        int height = bottom - listY;
        int cardsW = w - 8;
        // Both maxima start at 1, so the bar ratios below never divide by zero. A count of 0 draws
        // no bar because of the > 0 checks.
        int maxSell = 1;
        int maxBuy = 1;
        for (var tier : tiers) {
            maxSell = Math.max(maxSell, tier.sell());
            maxBuy = Math.max(maxBuy, tier.buy());
        }
        r.drawPanel(x - 3, listY - 3, w + 6, height + 6, false);
        // Each tier is 16 px plus a 1 px gap, so the content height is count × 17 - 1. Five tiers
        // give 84 px.
        int baseY = listY - r.beginPane(BOOK, x, listY, cardsW, height, Math.max(0, tiers.size() * (hok + 1) - 1));
        int sy = baseY;
        for (int i = 0; i < tiers.size(); i++) {
            var tier = tiers.get(i);
            // Tiers outside the pane are not drawn, but the loop still runs for them so the reveal
            // check below sees every tier.
            if (sy + hok >= listY && sy <= listY + height) {
                r.drawRow("tier:" + op + i, x, sy, cardsW, hok, tier.selected(),
                        tier.selected() ? null : clearFocusAndSendAction(op, String.valueOf(i)));
                // The sell bar grows from the left edge and the buy bar from the right edge, each
                // up to cardsW/2 - 30 px. A width of 200 gives 70 px.
                int bar = cardsW / 2 - 30;
                // The bars animate toward their share of the largest count. Sell 30 with a maximum
                // of 60 gives 0.5, or 35 px at a bar width of 70.
                float sellGoal = r.animate("ds:" + op + i, tier.sell() / (float) maxSell, 8f);
                float buyGoal = r.animate("db:" + op + i, tier.buy() / (float) maxBuy, 8f);
                // Any non-zero count shows a bar at least 2 px wide.
                if (tier.sell() > 0) r.fillRect(x + 1, sy + 1, Math.max(2, Math.round(bar * sellGoal)), hok - 2, 0x3A9BCB6B);
                if (tier.buy() > 0) {
                    int width = Math.max(2, Math.round(bar * buyGoal));
                    r.fillRect(x + cardsW - 1 - width, sy + 1, width, hok - 2, 0x3A6EC6E0);
                }
                r.drawText(x + 6, sy + 4, String.valueOf(tier.sell()),
                        tier.sell() > 0 ? 0xFF9BCB6B : 0xFF6E604C, false);
                r.drawTextCenter(x + cardsW / 2, sy + 4, tier.price(),
                        tier.selected() ? 0xFFF0D493 : tier.base() ? 0xFFEADBC0 : 0xFFA8957A,
                        tier.base() || tier.selected());
                // A dot left of the price marks the base tier, unless that tier is already
                // highlighted as selected.
                if (tier.base() && !tier.selected()) {
                    int tw = r.textWidth(tier.price(), true);
                    r.fillRect(x + cardsW / 2 - (tw / 2) - 7, sy + 7, 3, 3, 0xFFF0C766);
                }
                r.drawTextRight(x + cardsW - 6, sy + 4, String.valueOf(tier.buy()),
                        tier.buy() > 0 ? 0xFF6EC6E0 : 0xFF6E604C, false);
                r.addTooltip(x, sy, cardsW, hok, tier.tooltip() + "\n"
                        + Localization.translate("Yukarı / Aşağı ok: kademe değiştir"));
            }
            // Seçili kademe bir kez görünür alana kaydırılır.
            if (tier.selected() && !("rev:" + op + i).equals(revealedTier)) {
                revealedTier = "rev:" + op + i;
                // The range passed covers exactly the selected row: from i × 17 to i × 17 + 16.
                r.ensureVisible(BOOK, i * (hok + 1), i * (hok + 1) + hok);
            }
            sy += hok + 1;
        }
        r.endPane();
        // An empty tier list shows a message instead of rows.
        if (tiers.isEmpty()) {
            r.drawTitledLine(x + w / 2, listY + height / 2,
                    Localization.translate("Fiyat kademesi yok"), null);
        }
    }

    /** Fiyat geçmişi grafiği; negatif değerler boşluk olarak atlanır. */
    private void drawPriceChart(HudPanelRenderer r, MarketView.MarketGraph g, int x, int y, int w, int h) {
        // A null graph draws nothing, not even the caption.
        if (g == null) return;
        r.drawText(x, y, g.caption(), 0xFF6E604C, false);
        if (!g.ys().isEmpty()) {
            // The low~high range is shown only when data exists and it fits beside the caption.
            String extra = g.low() + " ~ " + g.high();
            // Aralık yalnız başlığın yanına sığarsa yazılır.
            if (r.textWidth(g.caption(), false) + 8 + r.textWidth(extra, false) <= w) {
                r.drawTextRight(x + w, y, extra, 0xFF6E604C, false);
            }
        }
        int chartY = y + 11;
        int chartH = h;
        r.drawPanel(x, chartY, w, chartH, false);
        List<Integer> ys = g.ys();
        if (ys.isEmpty()) {
            r.drawTextCenter(x + w / 2, chartY + chartH / 2 - 4,
                    Localization.translate("Veri toplanıyor"), 0xFF6E604C, false);
            return;
        }
        int n = ys.size();
        // Points are spread evenly across the inner width. w=204 with 50 points gives 4 px per
        // point.
        double stepX = (double) (w - 4) / n;
        // A value of 0 sits at the top, at chartY+2, and 46 lands chartH-4 below that. chartH=50
        // gives 1 px per unit.
        double scaleY = (chartH - 4) / 46.0;
        int prevX = -1;
        int prevY = -1;
        for (int i = 0; i < n; i++) {
            int v = ys.get(i);
            // A negative value leaves a gap and breaks the line, so the next point gets no
            // connector.
            if (v < 0) {
                prevX = -1;
            } else {
                int px = x + 2 + (int) Math.round(i * stepX);
                int py = chartY + 2 + (int) Math.round(v * scaleY);
                // Cell width is the difference of two rounded positions, so neighbouring cells
                // tile without gaps or overlap, and each is at least 1 px.
                int cellW = Math.max(1, (int) Math.round((i + 1) * stepX) - (int) Math.round(i * stepX));
                // A faint column is filled from just below the line down to the bottom of the
                // chart.
                r.fillRect(px, py + 1, cellW, chartY + chartH - 2 - py - 1, 0x22C9A04A);
                // A vertical connector joins this point to the previous one only when a previous
                // point exists and its height differs.
                if (prevX >= 0 && prevY != py) {
                    r.fillRect(px, Math.min(prevY, py), 1, Math.abs(prevY - py) + 1, 0xFFF0C766);
                }
                r.fillRect(px, py, cellW, 1, 0xFFF0C766);
                prevX = px;
                prevY = py;
            }
        }
        // Son dolu noktaya yanıp sönen bir işaret konur.
        for (int i = n - 1; i >= 0; i--) {
            if (ys.get(i) >= 0) {
                r.fillRect(x + 2 + (int) Math.round(i * stepX) - 1,
                        chartY + 2 + (int) Math.round(ys.get(i) * scaleY) - 1, 3, 3,
                        HudPanelRenderer.blendColor(0xFFF0C766, 0xFFFFF1C8, r.pulse(1.4f)));
                break;
            }
        }
        r.addTooltip(x, chartY, w, chartH, g.caption() + "\n"
                + Localization.translate("En yüksek: {0}", g.high()) + "\n"
                + Localization.translate("En düşük: {0}", g.low()));
    }

    /** -/adet/+ kontrolü (isteğe bağlı MAKS düğmesiyle); kontrolün bittiği x'i döner. */
    private int drawQuantityControl(HudPanelRenderer r, String id, int x, int y, EditBox field, String value, String stepOp, String maxArg, String maxOp) {
        // The button ids come from id, so two controls on one screen stay distinct. The step
        // buttons send stepOp with -1 or 1.
        r.drawButton(id + "-", x, y, 16, 16, "-", 0, false, clearFocusAndSendAction(stepOp, "-1"));
        r.addTooltip(x, y, 16, 16, Localization.translate("Bir azalt (-)"));
        layoutInputBox(r, field, x + 19, y, 44, 16, value);
        r.addTooltip(x + 19, y, 44, 16, Localization.translate("Adedi yaz ve Enter"));
        r.drawButton(id + "+", x + 66, y, 16, 16, "+", 0, false, clearFocusAndSendAction(stepOp, "1"));
        r.addTooltip(x + 66, y, 16, 16, Localization.translate("Bir artır (+)"));
        // Without a max argument, no MAKS button is drawn, and the control ends at the plus
        // button.
        if (maxArg == null) return x + 82;
        String maxLabel = Localization.translate("MAKS");
        int maxWidth = r.textWidth(maxLabel, false) + 14;
        // MAKS sends maxOp with maxArg as its argument.
        r.drawButton(id + "m", x + 85, y, maxWidth, 16, maxLabel, 0, false, clearFocusAndSendAction(maxOp, maxArg));
        r.addTooltip(x + 85, y, maxWidth, 16, Localization.translate("En fazla"));
        return x + 85 + maxWidth;
    }

    private void drawGearView(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom) {
        y += drawBackButton(r, v, x, y, right) + 2;
        // The level column takes 36% of the width, clamped to 140-190 px.
        int levelW = Math.max(140, Math.min(190, (right - x) * 36 / 100));
        r.drawText(x + 2, y, Localization.translate("GÜÇLENDİRME"), 0xFF6E604C, false);
        r.drawTextRight(x + levelW - 10, y, Localization.translate("EN DÜŞÜK"), 0xFF6E604C, false);
        int levelY = y + 12;
        // 20 px are kept at the bottom for the pager when there is more than one level page.
        int levelH = bottom - levelY - (v.levelPages() > 1 ? 20 : 0);
        int lanesW = levelW - 8;
        r.drawPanel(x - 3, levelY - 3, levelW + 6, levelH + 6, false);
        // Level rows are 24 px plus a 1 px gap, so the content height is count × 25 - 1.
        int baseY = levelY - r.beginPane(LEVELS, x, levelY, lanesW, levelH, Math.max(0, v.levels().size() * 25 - 1));
        int sy = baseY;
        for (var level : v.levels()) {
            if (sy + 24 >= levelY && sy <= levelY + levelH) {
                r.drawRow("lv:" + level.arg(), x, sy, lanesW, 24, level.selected(),
                        level.selected() ? null : clearFocusAndSendAction(level.action(), level.arg()));
                // Adın yalnız ilk sözcüğü gösterilir.
                String tier = level.name().contains(" ")
                        ? level.name().substring(0, level.name().indexOf(' ')) : level.name();
                r.drawText(x + 8, sy + 4, tier,
                        level.selected() ? 0xFFF0D493 : 0xFFEADBC0, true);
                // A badged level gets a star after its shortened name.
                if (hasBadge(level)) {
                    int dw = r.textWidth(tier, true);
                    r.drawText(x + 8 + dw + 5, sy + 4, "★", 0xFFF0C766, false);
                }
                r.drawText(x + 8, sy + 14, level.c1(), 0xFFA8957A, false);
                // The second value is drawn as a coin amount, right-aligned and centred vertically
                // in the row.
                r.drawCoinLabelRight(x + lanesW - 6, sy + 9, level.c2(), 0xFFF0C766, false);
                drawRowTooltip(r, x, sy, lanesW, 24, level);
            }
            sy += 25;
        }
        r.endPane();
        if (v.levelPages() > 1) {
            // The level pager sends lpage with the target page.
            drawPager(r, "lp", x, bottom - 16, levelW, v.levelPage(), v.levelPages(), "lpage");
        }

        int rightX = x + levelW + 14;
        // The first info line, if any, is shown right-aligned beside the listings title.
        String firstInfo = v.info().isEmpty() ? "" : v.info().get(0);
        r.drawText(rightX, y, Localization.translate("İLANLAR"), 0xFF6E604C, false);
        if (!firstInfo.isEmpty()) {
            r.drawTextRight(right, y, firstInfo, 0xFFA8957A, false);
        }
        // Listings here are drawn without item icons.
        drawRows(r, v, rightX, y + 12, right, bottom, false, Localization.translate("Bu seviyede ilan yok"));
    }

    private void drawListingsView(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom) {
        // The rows start below the back button row plus a 2 px gap.
        drawRows(r, v, x, y + drawBackButton(r, v, x, y, right) + 2, right, bottom, true,
                Localization.translate("Şu an satışta ilan yok"));
    }

    /** Kaydırılabilir satır listesi; her satır kendi ad ve düğmelerine göre yükseklik alır. */
    private void drawRows(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom, boolean itemIcons, String noItems) {
        int width = right - x;
        // 20 px are kept at the bottom for the pager when there are several pages.
        int height = bottom - y - (v.pages() > 1 ? 20 : 0);
        int cardsW = width - 8;
        List<MarketView.MarketRow> rows = v.rows();
        List<Integer> heights = new ArrayList<>(rows.size());
        int totalH = 0;
        for (MarketView.MarketRow row : rows) {
            // Text width uses the same formula as the drawing pass below: a 28 px icon inset or an
            // 8 px margin, the button widths, and 12 px. That keeps the measured height in line
            // with the drawn text.
            int textW = cardsW - (itemIcons && !row.icon().isEmpty() ? 28 : 8) - buttonsWidth(r, row) - 12;
            // Each row is 10 px per wrapped line plus 6, and at least 24 px.
            int rh = Math.max(24, wrapRowText(r, row, textW).size() * 10 + 6);
            heights.add(rh);
            totalH += rh + 2;
        }
        r.drawPanel(x - 3, y - 3, width + 6, height + 6, false);
        int pageY = y - r.beginPane(ROWS, x, y, cardsW, height, Math.max(0, totalH - 2));
        int sy = pageY;
        for (int ri = 0; ri < rows.size(); ri++) {
            MarketView.MarketRow row = rows.get(ri);
            int rh = heights.get(ri);
            if (sy + rh >= y && sy <= y + height) {
                boolean hov = r.isHovered(x, sy, cardsW, rh);
                // The hover animation key includes the index, so rows sharing an arg do not share
                // an animation.
                float p = r.animate("r:" + row.arg() + ri, hov ? 1f : 0f, 14f);
                // The accent colour is the row's name colour with its alpha bits removed.
                r.drawAccentPanel(x, sy, cardsW, rh, row.nameColor() & 0xFFFFFF, p, false);
                int contentX = x + 8;
                if (itemIcons && !row.icon().isEmpty()) {
                    r.drawItemSimple(x + 7, sy + (rh - 16) / 2, row.icon());
                    contentX = x + 28;
                }
                int btnW = buttonsWidth(r, row);
                int rowTextW = cardsW - (contentX - x) - btnW - 12;
                List<String> lines = wrapRowText(r, row, rowTextW);
                // Name lines are counted again at the same width, so the loop knows which wrapped
                // lines belong to the name and which line is the badge.
                int nameRows = row.name().isEmpty() ? 0 : r.wrapText(row.name(), rowTextW, false).size();
                int lineY = sy + (rh - lines.size() * 10) / 2 + 1;
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i);
                    boolean isName = i < nameRows;
                    boolean isBadge = hasBadge(row) && i == nameRows;
                    r.drawText(contentX, lineY, line,
                            isName ? HudPanelRenderer.opaque(row.nameColor())
                                    : isBadge ? 0xFFF0C766
                                    : i == lines.size() - 1 && !row.c2().isEmpty()
                                            ? 0xFFA8957A : 0xFFF0C766, false);
                    lineY += 10;
                }
                // İpucu alanı düğmelerin soluyla sınırlıdır.
                drawRowTooltip(r, x, sy, cardsW - btnW - 8, rh, row);
                // Buttons are placed leftward from 6 px inside the right edge.
                int buttonX = x + cardsW - 6;
                if (row.button() != null) {
                    int bw = r.textWidth(row.button(), row.buttonKind() == 1) + 20;
                    buttonX -= bw;
                    r.drawButton("rb:" + row.arg(), buttonX, sy + (rh - 16) / 2, bw, 16,
                            row.button(), row.buttonKind(), false,
                            row.action() != null && row.buttonKind() != 3
                                    ? clearFocusAndSendAction(row.action(), row.arg()) : null);
                    r.addTooltip(buttonX, sy + (rh - 16) / 2, bw, 16, row.tooltip());
                }
                if (row.alt() != null && row.alt().label() != null) {
                    var b = row.alt();
                    int bw = r.textWidth(b.label(), b.kind() == 1) + 20;
                    // The alternate button sits 4 px left of the main button, or against the right
                    // edge when there is no main button.
                    int bx = buttonX - (bw + 4);
                    r.drawButton("ra:" + row.arg(), bx, sy + (rh - 16) / 2, bw, 16,
                            b.label(), b.kind(), false,
                            b.action() != null && b.kind() != 3
                                    ? clearFocusAndSendAction(b.action(), b.arg()) : null);
                    r.addTooltip(bx, sy + (rh - 16) / 2, bw, 16, b.tooltip());
                }
            }
            sy += rh + 2;
        }
        r.endPane();
        if (rows.isEmpty()) r.drawTitledLine(x + width / 2, y + height / 2, noItems, null);
        if (v.pages() > 1) drawPager(r, "pg", x, bottom - 16, width, v.page(), v.pages(), "page");
    }

    private static int buttonsWidth(HudPanelRenderer r, MarketView.MarketRow row) {
        // The widths here mirror drawRows exactly: text plus 20 for each button, and 4 more for
        // the gap before the alternate button.
        int w = row.button() == null ? 0 : r.textWidth(row.button(), row.buttonKind() == 1) + 20;
        if (row.alt() != null && row.alt().label() != null)
            w += r.textWidth(row.alt().label(), row.alt().kind() == 1) + 20 + 4;
        return w;
    }

    /** Satır metni: ad satırları, varsa rozet, sonra c1 ve c2 hücreleri. */
    private List<String> wrapRowText(HudPanelRenderer r, MarketView.MarketRow row, int wrapW) {
        List<String> lines = new ArrayList<>();
        if (!row.name().isEmpty()) lines.addAll(r.wrapText(row.name(), wrapW, false));
        if (hasBadge(row)) lines.add(row.badge());
        // The two cells are joined with three spaces and wrapped as one text. For example, "2.5m"
        // and "x3" give "2.5m   x3".
        String cell = row.c1() + (row.c2().isEmpty() ? "" : "   " + row.c2());
        // A blank cell text adds no line, so such rows are sized by the name and badge alone.
        if (!cell.isBlank()) lines.addAll(r.wrapText(cell, wrapW, false));
        return lines;
    }

    private void drawPager(HudPanelRenderer r, String op, int x, int y, int w, int page, int pages, String offsetOp) {
        int mid = x + w / 2;
        // Pages are counted from 0. On page 0 of 3, the previous button is disabled and the label
        // reads "1 / 3".
        boolean prevOn = page > 0;
        boolean nextOn = page < pages - 1;
        r.drawButton(op + "<", mid - 46, y, 18, 16, "◀", prevOn ? 0 : 3, false,
                prevOn ? clearFocusAndSendAction(offsetOp, String.valueOf(page - 1)) : null);
        r.drawTextCenter(mid, y + 4, (page + 1) + " / " + pages, 0xFFA8957A, false);
        r.drawButton(op + ">", mid + 28, y, 18, 16, "▶", nextOn ? 0 : 3, false,
                nextOn ? clearFocusAndSendAction(offsetOp, String.valueOf(page + 1)) : null);
        // One tooltip covers both arrows and the label, 92 px wide.
        r.addTooltip(mid - 46, y, 92, 16, Localization.translate("Sayfa {0} / {1} (Page Up / Page Down)", page + 1, pages));
    }

    // ---------- İlan satın alma ----------

    private void drawBuyView(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom) {
        int backH = drawBackButton(r, v, x, y, right);
        var card = v.card();
        var g = v.panel();
        // Without card or panel data, only the back row is drawn.
        if (card == null || g == null) return;

        int cardY = y + backH + 2;
        // The item card takes 52% of the width after a 14 px gap, and at least 180 px.
        int cardW = Math.max(180, (right - x - 14) * 52 / 100);
        int rightX = x + cardW + 14;
        int rightW = right - rightX;
        r.drawPanel(x - 3, cardY - 3, cardW + 6, bottom - cardY + 6, true);
        r.drawSquareFrame(x + 4, cardY + 4, 38, 1f);
        String icon = v.header() == null ? null : v.header().icon();
        // When drawItemOrIcon draws nothing, a plain item is drawn instead, moved 8 px inward to
        // sit in the middle of the 38 px frame.
        if (!r.drawItemOrIcon(x + 7, cardY + 7, icon, true, -1)) {
            r.drawItemSimple(x + 15, cardY + 15, icon);
        }
        int textX = x + 50;
        int textW = cardW - 54;
        List<String> itemNameLines = r.wrapText(card.name(), textW, true);
        List<String> subLines = r.wrapText(card.sub(), textW, false);
        int ty = cardY + 6;
        for (String line : itemNameLines) {
            r.drawShadowedText(textX, ty, line, HudPanelRenderer.opaque(card.nameColor()), true);
            ty += 11;
        }
        for (String line : subLines) { r.drawText(textX, ty, line, 0xFFA8957A, false); ty += 10; }

        // The lore starts below the 38 px icon frame or below the name text, whichever is lower.
        int loreY = Math.max(cardY + 48, ty + 6);
        int loreH = bottom - loreY - 4;
        int loreW = cardW - 14;
        List<String> loreLines = new ArrayList<>();
        for (String line : card.lore()) loreLines.addAll(r.wrapText(line, loreW - 4, false));
        r.drawLabelWithRule(x + 4, loreY, loreW, Localization.translate("ÖZELLİKLER"));
        // The lore pane starts 13 px under its label, and its content height is 10 px per wrapped
        // line.
        int baseY = loreY + 13 - r.beginPane(LORE, x + 4, loreY + 13, loreW, loreH - 13, loreLines.size() * 10);
        int ly = baseY;
        for (String line : loreLines) { r.drawText(x + 4, ly, line, 0xFFEADBC0, false); ly += 10; }
        r.endPane();
        if (loreLines.isEmpty()) r.drawText(x + 4, loreY + 14, Localization.translate("Ek özellik yok"), 0xFF6E604C, false);

        r.drawLabelWithRule(rightX, cardY, rightW, Localization.translate("SATIN ALMA ÖZETİ"));
        int sy = cardY + 14;
        for (int i = 0; i < card.summary().size(); i++) {
            var entry = card.summary().get(i);
            // A divider is drawn before the fourth summary entry.
            if (i == 3) {
                r.fillRect(rightX, sy + 1, rightW, 1, 0xFF3A2E24);
                sy += 5;
            }
            // Yığılabilir eşyada adet satırı bir adet kontrolüdür.
            if (("Adet".equals(entry[0]) || i == 1) && card.stackable()) {
                r.drawText(rightX, sy + 4, entry[0], 0xFFA8957A, false);
                // The quantity control is right-aligned in an 82 px slot without a MAKS button,
                // and its steps send buyqty+.
                drawQuantityControl(r, "bq", right - 82, sy, buyQtyField, g.qty(), "buyqty+", null, null);
                r.addTooltip(rightX, sy, rightW - 86, 16, entry[1]);
                sy += 19;
            } else {
                // The third value is drawn in gold. The fifth is green or red depending on
                // afterOk, and the rest are drawn in the light colour.
                int vc = i == 2 ? 0xFFF0C766 : i == 4 ? (card.afterOk() ? 0xFF9BCB6B : 0xFFE0715A) : 0xFFEADBC0;
                sy = drawKeyValueRow(r, rightX, sy, rightW, entry[0], entry[1], vc) + 2;
            }
        }

        if (!g.note().isEmpty()) {
            for (String line : r.wrapText(g.note(), rightW, false)) {
                r.drawText(rightX, sy + 2, line, 0xFFE0715A, false);
                sy += 10;
            }
        }

        String cancel = Localization.translate("VAZGEÇ");
        int cancelWidth = r.textWidth(cancel, false) + 20;
        int buyWidth = Math.max(90, r.textWidth(g.button(), true) + 24);
        // When cancel and buy do not both fit with a 6 px gap, the buy button shrinks to the space
        // left.
        if (cancelWidth + buyWidth + 6 > rightW) buyWidth = rightW - cancelWidth - 6;
        r.drawButton("mkcancel", rightX, bottom - 20, cancelWidth, 20, cancel, 0, false,
                clearFocusAndSendAction("back", ""));
        r.addTooltip(rightX, bottom - 20, cancelWidth, 20, Localization.translate("Vazgeç ve ilanlara dön (Backspace)"));
        r.drawButton("mkbuy", right - buyWidth, bottom - 20, buyWidth, 20, g.button(),
                g.enabled() ? 1 : 3, g.enabled(),
                g.enabled() ? clearFocusAndSendAction("BUY_LISTING", "") : null);
        r.addTooltip(right - buyWidth, bottom - 20, buyWidth, 20,
                g.tooltip() + (g.enabled() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    // ---------- Satış ----------

    private void drawSellView(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom) {
        // The bag list takes 40% of the width, clamped to 170-230 px.
        int listW = Math.max(170, Math.min(230, (right - x) * 40 / 100));
        r.drawText(x + 2, y, Localization.translate("ÇANTANDAKİ EŞYALAR"), 0xFF6E604C, false);
        int listY = y + 12;
        int listH = bottom - listY;
        int lanesW = listW - 8;
        List<Integer> heights = new ArrayList<>(v.rows().size());
        int totalH = 0;
        for (MarketView.MarketRow row : v.rows()) {
            // Names wrap after the 30 px icon area and short of the right-hand c1 text plus 10 px,
            // in the selected style when selected.
            int rh = Math.max(22, r.wrapText(row.name(), lanesW - 30 -
                    r.textWidth(row.c1(), false) - 10, row.selected()).size() * 10 + 6);
            heights.add(rh);
            totalH += rh + 2;
        }
        r.drawPanel(x - 3, listY - 3, listW + 6, listH + 6, false);
        // The bag list has its own pane key, so its scroll is separate.
        int baseY = listY - r.beginPane(BAG, x, listY, lanesW, listH, Math.max(0, totalH - 2));
        int sy = baseY;
        for (int ri = 0; ri < v.rows().size(); ri++) {
            MarketView.MarketRow row = v.rows().get(ri);
            int rh = heights.get(ri);
            if (sy + rh >= listY && sy <= listY + listH) {
                r.drawRow("s:" + row.arg(), x, sy, lanesW, rh, row.selected(),
                        row.selected() ? null : clearFocusAndSendAction(row.action(), row.arg()));
                r.drawSquareFrame(x + 4, sy + (rh - 20) / 2, 20, row.selected() ? 1f : 0f);
                r.drawItemSimple(x + 6, sy + (rh - 20) / 2 + 2, row.icon());
                List<String> lines = r.wrapText(row.name(), lanesW - 30 - r.textWidth(row.c1(), false) - 10, row.selected());
                int ny = sy + (rh - lines.size() * 10) / 2 + 1;
                for (String line : lines) {
                    r.drawText(x + 30, ny, line, row.selected() ? 0xFFF0D493 : 0xFFEADBC0, row.selected());
                    ny += 10;
                }
                r.drawTextRight(x + lanesW - 6, sy + (rh - 8) / 2 + 1, row.c1(),
                        0xFFA8957A, false);
                drawRowTooltip(r, x, sy, lanesW, rh, row);
            }
            sy += rh + 2;
        }
        r.endPane();
        if (v.rows().isEmpty()) {
            r.drawTitledLine(x + listW / 2, listY + listH / 2,
                    Localization.translate("Satılabilir eşya yok"), Localization.translate("Pazarda satılan eşyalar burada görünür"));
        }

        int panelX = x + listW + 14;
        int panelW = right - panelX;
        var s = v.sell();
        // Without sell data, only the bag list is drawn.
        if (s == null) return;
        r.drawPanel(panelX - 4, y - 2, panelW + 8, bottom - y + 4, true);
        // Lock text is wrapped once here and reused by each branch below.
        List<String> lockLines = (s.lock() != null && !s.lock().isEmpty())
                ? r.wrapText(s.lock(), panelW, false) : List.of();
        // With no item chosen, the lock lines come first, then the message, placed at least 20 px
        // below them.
        if (s.name() == null) {
            int ey = y + 4;
            for (String line : lockLines) { r.drawText(panelX, ey, line, 0xFFE0715A, false); ey += 10; }
            r.drawTitledLine(panelX + panelW / 2, Math.max((y + bottom) / 2, ey + 20), s.note(), s.slots());
            return;
        }
        MarketView.MarketPanel g = v.panel();
        List<String> itemNameLines = r.wrapText(s.name(), panelW, true);
        int ny = y + 2;
        for (String line : itemNameLines) { r.drawShadowedText(panelX, ny, line, 0xFFF0D493, true); ny += 11; }
        // Emtia satışında kilit satırları başlığın hemen altında gösterilir.
        if (!lockLines.isEmpty() && s.commodity()) {
            ny += 2;
            for (String line : lockLines) { r.drawText(panelX, ny, line, 0xFFE0715A, false); ny += 10; }
            ny += 2;
        }

        // Without a panel, only the item name (and lock lines) are shown.
        if (g == null) return;
        int buyWidth = Math.max(100, r.textWidth(g.button(), true) + 24);

        // The panel's note text serves as the label in front of the total.
        String am = g.note() + ": ";
        if (s.commodity()) {
            // Commodity sells place the tier list above a 58 px bottom area holding the amount and
            // the total.
            int tierH = 58;
            drawPriceTiers(r, v.tiers(), panelX, ny + 2, panelW, bottom - tierH - 4, "stier", Localization.translate("Bu fiyattan sat"));
            int ay = bottom - tierH;
            String qtyLabel = Localization.translate("Adet");
            r.drawText(panelX, ay + 4, qtyLabel, 0xFFA8957A, false);
            // The amount's MAKS button sends amount with 99999.
            drawQuantityControl(r, "sa", panelX + r.textWidth(qtyLabel, false) + 8, ay, amountField, g.qty(), "amount+", "99999", "amount");
            r.drawText(panelX, ay + 22, am, 0xFFA8957A, false);
            r.drawCoinLabel(panelX + r.textWidth(am, false), ay + 22, g.total(), 0xFF9BCB6B, true);
            r.drawTextRight(panelX + panelW, ay + 22, s.slots(), 0xFF6E604C, false);
        } else {
            int py = ny + 4;
            for (String raw : r.wrapText(s.range(), panelW, false)) {
                r.drawText(panelX, py, raw, 0xFFA8957A, false); py += 10;
            }
            py += 4;
            r.drawText(panelX, py, Localization.translate("Birim fiyat"), 0xFF6E604C, false); py += 11;
            // The price box is refilled from the server price only while it is not focused.
            layoutInputBox(r, priceField, panelX, py, panelW, 16, s.price());
            r.addTooltip(panelX, py, panelW, 16, Localization.translate("Fiyatı yaz ve Enter (2.5m, 750k gibi yazılabilir)"));
            py += 22;
            String ml = Localization.translate("Adet");
            r.drawText(panelX, py + 4, ml, 0xFFA8957A, false);
            drawQuantityControl(r, "sa", panelX + r.textWidth(ml, false) + 8, py, amountField, g.qty(), "amount+", "99999", "amount");
            py += 22;
            r.drawText(panelX, py, am, 0xFFA8957A, false);
            r.drawCoinLabel(panelX + r.textWidth(am, false), py, g.total(), 0xFF9BCB6B, true);
            py += 12;
            // When lock lines exist, they are shown in place of the note.
            if (!lockLines.isEmpty()) {
                for (String line : lockLines) { r.drawText(panelX, py, line, 0xFFE0715A, false); py += 10; }
            } else {
                for (String raw : r.wrapText(s.note(), panelW, false)) {
                    r.drawText(panelX, py, raw, g.enabled() ? 0xFF6E604C : 0xFFE0715A, false);
                    py += 10;
                }
            }
            // Slot bilgisi düğmenin yanına sığmıyorsa üstüne yazılır.
            int rlh = r.textWidth(s.slots(), false);
            // The slot text goes on the button's row when it fits beside the button with 8 px to
            // spare; otherwise it moves 20 px higher.
            int sy2 = (rlh + buyWidth + 8 <= panelW) ? bottom - 14 : bottom - 34;
            r.drawText(panelX, sy2, s.slots(), 0xFF6E604C, false);
        }

        int btnY = bottom - 20;
        // The sell button is enabled (kind 1) or disabled without an action (kind 3), as with the
        // other confirm buttons.
        r.drawButton("mksell", right - buyWidth, btnY, buyWidth, 20, g.button(),
                g.enabled() ? 1 : 3, g.enabled(),
                g.enabled() ? clearFocusAndSendAction("SELL_GO", "") : null);
        r.addTooltip(right - buyWidth, btnY, buyWidth, 20,
                g.tooltip() + (g.enabled() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    // ---------- Durum ----------

    private void drawStatusView(HudPanelRenderer r, MarketView v, int x, int y, int right, int bottom) {
        var st = v.status();
        if (st == null) return;
        String gelir = Localization.translate("GELİRİ TOPLA");
        String esyalar = Localization.translate("EŞYALARI TOPLA");
        int gelirW = r.textWidth(gelir, true) + 20;
        int itemsW = r.textWidth(esyalar, true) + 20;
        // The funds button sits left of the items button with a 6 px gap; both are right-aligned
        // and clickable only when their flag allows it.
        r.drawButton("mkfunds", right - itemsW - 6 - gelirW, y, gelirW, 18, gelir,
                st.canClaimFunds() ? 1 : 3, st.canClaimFunds(),
                st.canClaimFunds() ? clearFocusAndSendAction("CLAIM_FUNDS", "") : null);
        r.addTooltip(right - itemsW - 6 - gelirW, y, gelirW, 18, Localization.translate("Satışlardan gelen parayı bakiyene aktar"));
        r.drawButton("mkitems", right - itemsW, y, itemsW, 18, esyalar,
                st.canClaimItems() ? 1 : 3, st.canClaimItems(),
                st.canClaimItems() ? clearFocusAndSendAction("CLAIM_ITEMS", "") : null);
        r.addTooltip(right - itemsW, y, itemsW, 18, Localization.translate("Eşleşen ön siparişlerin eşyalarını ve iadeleri al"));

        // Income text wraps in the space left of both buttons.
        List<String> incomeLines = r.wrapText(st.income(), right - itemsW - gelirW - 12 - x, false);
        // It is centred vertically against the 18 px button height.
        int iy = y + (18 - incomeLines.size() * 10) / 2 + 1;
        for (String line : incomeLines) { r.drawText(x, iy, line, 0xFFF0C766, false); iy += 10; }
        if (st.feature() != null && !st.feature().isEmpty()) {
            // Feature text starts no higher than 20 px below the top, clear of the buttons.
            iy = Math.max(iy, y + 20);
            for (String line : r.wrapText(st.feature(), right - x, false)) {
                r.drawText(x, iy, line, 0xFFA8957A, false);
                iy += 10;
            }
        }
        List<String> subLabels = List.of(Localization.translate(MarketView.STATUS_TABS[0]),
                Localization.translate(MarketView.STATUS_TABS[1]), Localization.translate(MarketView.STATUS_TABS[2]));
        // The sub-tabs sit at least 24 px down, and 4 px below any text above them.
        int subY = Math.max(y + 24, iy + 4);
        r.drawTabs("mksub", x, subY, subLabels, st.sub(),
                i -> clearFocusAndSendAction("sub", String.valueOf(i)).run());
        String ey;
        // The empty-list message follows the chosen sub-tab; index 0 and anything unknown use the
        // first message.
        switch (st.sub()) {
            case 1 -> ey = Localization.translate("Bekleyen ön siparişin yok");
            case 2 -> ey = Localization.translate("Toplanmayı bekleyen satış yok");
            default -> ey = Localization.translate("Satışta eşyan yok");
        }
        // The status list shares the ROWS pane and pager with the listings view.
        drawRows(r, v, x, subY + 22, right, bottom, true, ey);
    }

    // ---------- Klavye (1-3, Tab, Enter, Esc, PgUp/Dn, oklar, +/-, /, Ctrl+F, Backspace, S) ----------

    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        MarketView v = view;
        // Both the main Enter key (257) and the keypad Enter (335) count.
        boolean enter = keyCode == 257 || keyCode == 335;

        // Odaklı bir giriş kutusu varken kısayollar çalışmaz; Enter değeri gönderir, Esc odağı bırakır.
        if (focusedInputBox() != null) {
            if (enter) {
                EditBox src = focusedInputBox();
                clearInputFocus();
                // Enter in the search box sends at once and records the text, so the debounce in
                // renderContent does not send it again.
                if (src == searchField) { sentSearch = src.getValue().trim(); sendViewAction("search", sentSearch); }
                else sendViewAction(fieldOps.get(src), src.getValue());
                return true;
            }
            // Escape (256) only leaves the box.
            if (keyCode == 256) { clearInputFocus(); return true; }
            // Returning false lets the focused box receive the key itself.
            return false;
        }
        if (v == null) return false;

        // These codes are the keys 1, 2 and 3.
        if (keyCode >= 49 && keyCode <= 51) {
            int idx = keyCode - 49;
            // The tab is resent only when it differs from the current one, or while in a detail
            // view. Pressing the current tab's key on its own list is consumed and sends nothing.
            if (idx != v.tab() || !List.of("BROWSE", "SELL", "STATUS").contains(v.view()))
                clearFocusAndSendAction("tab", String.valueOf(idx)).run();
            return true;
        }
        // Backspace (259) goes back only in the four detail views.
        if (keyCode == 259 && List.of("ITEM", "GEAR", "LISTINGS", "BUY").contains(v.view())) {
            clearFocusAndSendAction("back", "").run();
            return true;
        }
        // Page Up / Page Down sayfalı listelerde sayfa değiştirir.
        if ((keyCode == 266 || keyCode == 267) && v.pages() > 1 && !"BROWSE".equals(v.view())) {
            // Page Up (266) moves back and Page Down (267) forward. A target outside the page
            // range sends nothing, but the key is still consumed.
            int np = v.page() + (keyCode == 266 ? -1 : 1);
            if (np >= 0 && np < v.pages()) clearFocusAndSendAction("page", String.valueOf(np)).run();
            return true;
        }

        switch (v.view()) {
            case "BROWSE" -> {
                // The test reads as (F with Ctrl) or '/'; bit 2 of the modifiers is Ctrl.
                if (keyCode == 'F' && (modifiers & 2) != 0 || keyCode == '/') {
                    // After '/', the slash it types next is dropped by charTyped, so it does not
                    // land in the search box.
                    dropSlash = keyCode == '/';
                    setFocused(searchField); searchField.setFocused(true); return true;
                }
                if (keyCode == 258 && !v.categories().isEmpty()) {
                    // Tab sonraki, Shift+Tab önceki kategoriye geçer.
                    int cur = 0;
                    // The last category marked on is taken as current; if none is marked, the
                    // first is used.
                    for (int i = 0; i < v.categories().size(); i++) if (v.categories().get(i).on()) cur = i;
                    // Shift (bit 1) steps backwards and wraps around. With 4 categories, Shift+Tab
                    // from index 0 gives floorMod(-1, 4) = 3.
                    int nxt = Math.floorMod(cur + ((modifiers & 1) != 0 ? -1 : 1), v.categories().size());
                    clearFocusAndSendAction("cat", v.categories().get(nxt).key()).run();
                    return true;
                }
                // Code 83 is the S key.
                if (keyCode == 83) { cycleSortMode(); return true; }
                if (enter) {
                    List<MarketView.MarketRow> shown = filterAndSortRows(v.rows());
                    // Enter opens the first row of the list as filtered and sorted on screen.
                    if (!shown.isEmpty()) clearFocusAndSendAction(shown.get(0).action(), shown.get(0).arg()).run();
                    return true;
                }
            }
            case "ITEM" -> {
                // Up (265) moves to the previous tier and Down (264) to the next.
                if (keyCode == 265 || keyCode == 264) {
                    stepTier(v, "tier", keyCode == 265 ? -1 : 1);
                    return true;
                }
                // The '=' key (61) and keypad plus (334) add one; '-' (45) and keypad minus (333)
                // remove one.
                if (keyCode == 61 || keyCode == 334) { clearFocusAndSendAction("qty+", "1").run(); return true; }
                if (keyCode == 45 || keyCode == 333) { clearFocusAndSendAction("qty+", "-1").run(); return true; }
                if (enter) {
                    // Enter orders only when the panel allows it, but the key is consumed either
                    // way.
                    if (v.panel() != null && v.panel().enabled()) clearFocusAndSendAction("ORDER_BUY", "").run();
                    return true;
                }
            }
            case "BUY" -> {
                if (keyCode == 61 || keyCode == 334) { clearFocusAndSendAction("buyqty+", "1").run(); return true; }
                if (keyCode == 45 || keyCode == 333) { clearFocusAndSendAction("buyqty+", "-1").run(); return true; }
                if (enter) {
                    if (v.panel() != null && v.panel().enabled()) clearFocusAndSendAction("BUY_LISTING", "").run();
                    return true;
                }
            }
            case "SELL" -> {
                var s = v.sell();
                // The arrow keys step through tiers only for commodity sells, the only case that
                // shows a tier list.
                if (s != null && s.commodity() && (keyCode == 265 || keyCode == 264)) {
                    stepTier(v, "stier", keyCode == 265 ? -1 : 1);
                    return true;
                }
                if (keyCode == 61 || keyCode == 334) { clearFocusAndSendAction("amount+", "1").run(); return true; }
                if (keyCode == 45 || keyCode == 333) { clearFocusAndSendAction("amount+", "-1").run(); return true; }
                if (enter) {
                    if (v.panel() != null && v.panel().enabled()) clearFocusAndSendAction("SELL_GO", "").run();
                    return true;
                }
            }
            default -> { }
        }
        // Tab is reported as handled in every view, even when nothing used it.
        return keyCode == 258;
    }

    /** Seçili fiyat kademesini dir kadar kaydırır. */
    private void stepTier(MarketView v, String op, int dir) {
        int cur = -1;
        // The last selected tier is taken as current; with none selected, cur stays -1.
        for (int i = 0; i < v.tiers().size(); i++) if (v.tiers().get(i).selected()) cur = i;
        // The target is clamped to the list. With nothing selected, either direction gives 0; from
        // the last tier, Down stays put.
        int want = Math.max(0, Math.min(v.tiers().size() - 1, cur + dir));
        // Nothing is sent when the clamp leaves the selection unchanged or the list is empty.
        if (want != cur && !v.tiers().isEmpty())
            clearFocusAndSendAction(op, String.valueOf(want)).run();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent button, boolean doubleClick) {
        // Only the left button changes text focus.
        if (button.button() == 0) {
            EditBox target = null;
            for (EditBox box : inputBoxes()) {
                // Of the visible boxes under the cursor, the last one in list order wins.
                if (box != null && box.isVisible() && box.isMouseOver(button.x(), button.y())) {
                    target = box;
                }
            }
            for (EditBox box : inputBoxes()) {
                // Every other focused box loses focus, so only one box ever holds the cursor.
                if (box != null && box != target && box.isFocused()) box.setFocused(false);
            }
            if (target != null) {
                setFocused(target);
                target.setFocused(true);
                // The normal handling runs first so the box can place its cursor at the click.
                super.mouseClicked(button, doubleClick);
                // Sayı kutularında tıklamada tüm içerik seçilir.
                if (target != searchField) {
                    // Numeric boxes then get their whole text selected, from the end back to
                    // position 0, so typing replaces the old value.
                    target.moveCursorToEnd(false);
                    target.setHighlightPos(0);
                }
                return true;
            }
            // A click outside every box drops screen focus before the normal handling runs.
            setFocused(null);
        }
        return super.mouseClicked(button, doubleClick);
    }
}
