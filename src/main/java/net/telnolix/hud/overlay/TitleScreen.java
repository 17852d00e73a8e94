/*
 * Builds the client-side titles panel from the static TitleViewModel snapshot that setView stores,
 * redrawing it from scratch each frame: a category column with an optional collection-bonus strip,
 * a filterable and searchable list of title cards, and a detail column with one main action
 * button. renderContent takes one read of the snapshot and passes it through trackStates,
 * visibleCards and selectedCard, then to the three column renderers. Selection, category and
 * filter live only in this screen's fields and survive view updates. Every change is requested
 * from the server as a small JSON operation through sendOp ("open", "toggle" or "unequip"), never
 * applied locally. The card heights and preview rectangle measured while drawing are reused later
 * by keyboard scrolling and by extractExtraContent.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.MouseButtonEvent;
import org.lwjgl.glfw.GLFW;

/**
 * Unvanlar paneli: solda kategori listesi ve isteğe bağlı koleksiyon bonusu şeridi, ortada
 * filtrelenebilir ve aranabilir unvan kartları, sağda seçili unvanın ayrıntısı ve ana aksiyon düğmesi.
 */
@Environment(EnvType.CLIENT)
public class TitleScreen extends PanelScreen {
    /**
     * Latest panel snapshot, replaced as a whole by setView; volatile so a write made on another
     * thread is seen by the render thread, which copies it into a local once per frame.
     */
    private static volatile TitleViewModel view;

    /**
     * Pane identifier passed to beginPane, scrollPane and ensureVisible for the scrolling card
     * list.
     */
    static final String LIST = "titles";
    /**
     * Width of the category column; the bonus strip and the tooltips use it as well.
     */
    static final int SIDE_W = 104;
    /**
     * Height assumed for a card that has not been measured yet; it equals the minimum height
     * renderCardList gives a card.
     */
    static final int ROW_H = 24;
    /**
     * Must match the 3 px gap renderCardList leaves between cards, or keyboard scrolling drifts
     * from the drawn positions.
     */
    static final int ROW_GAP = 3;
    /** Filtre sekmeleri (Tümü / Açık / Kilitli). */
    static final String[] FILTERS = {"Tümü", "Açık", "Kilitli"};
    /** Koleksiyon bonusunu açıklayan ortak ipucu. */
    static final String BONUS_TIP = "Her açılan unvan +2 HP, +1 AP ve +1 DP verir.";

    /**
     * Last snapshot handled by trackStates; it is null until the first view arrives, which is how
     * trackStates recognises the first view.
     */
    private TitleViewModel shown;
    /**
     * Index into the view's tabs; 0 disables the category test in visibleCards and in the filter
     * counts, so tab 0 shows every category.
     */
    private int category;
    /**
     * Index into FILTERS: 0 shows everything, 1 keeps states other than 0 (unlocked or equipped),
     * 2 keeps only state 0 (locked).
     */
    private int filter;
    /**
     * Id of the selected card; it may point to a card that is currently filtered out, in which
     * case selectedCard falls back to the first visible card.
     */
    private String selectedId;
    private EditBox search;
    /** Son görülen görünümdeki unvan başına durum; değişen unvanlar parlatılır. */
    private final Map<String, Integer> lastState = new HashMap<>();
    /** Son çizimdeki görünür kartların yükseklikleri. */
    private List<Integer> cardHeights = List.of();

    // Ön izleme modelinin çizileceği alan; renderDetail()'de hesaplanır,
    // extractExtraContent()'te kullanılır.
    private int pvX;
    private int pvY;
    private int pvW;
    private int pvH;

    /**
     * Uses the separate key "Açık (unvan)" for the word "Açık" so its translation can differ from
     * other uses of the same word; if the lookup returns that qualified key itself, the plain key
     * is shown instead of the text with the suffix.
     */
    static String localize(String key) {
        if (!"Açık".equals(key)) return Localization.translate(key);
        String s = Localization.translate("Açık (unvan)");
        return "Açık (unvan)".equals(s) ? key : s;
    }

    public TitleScreen() {
        super(Localization.translate("Unvanlar"));
    }

    /** Gösterilecek panel görünümünü ayarlar. */
    public static void setView(TitleViewModel newView) {
        view = newView;
    }

    /** Sunucudan panelin açılmasını ister. */
    public static void openTitles() {
        // An empty argument is sent; the panel appears only once the server replies and setView
        // supplies a view.
        sendOp("open", "");
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Panel yerleşimi
    // ---------------------------------------------------------------------------------------------------------------

    @Override
    protected int getPanelWidth() { return 600; }

    @Override
    protected int getPanelHeight() { return 330; }

    @Override
    protected String getMainPane() { return LIST; }

    @Override
    protected void init() {
        super.init();
        // The search box is added once per init; renderContent hides it at the start of every
        // frame, so it stays hidden while no view has arrived.
        search = addRenderableWidget(TextUtils.createSearchBox(font, Localization.translate("Unvan ara"), 32));
        // Arama değişince liste başa kaydırılır.
        search.setResponder(q -> { if (kit != null) kit.scrollPane(LIST, 0, true); });
    }

    /**
     * Builds a JSON object with "op" and "arg", turning a null argument into an empty string, and
     * sends its text in a TitleViewActionPayload.
     */
    static void sendOp(String op, String arg) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new TitleViewActionPayload(o.toString()));
    }

    /**
     * Wraps sendOp so that buttons and hit zones send the operation only when clicked, not while
     * the frame is being drawn.
     */
    private Runnable opAction(String op, String arg) {
        return () -> sendOp(op, arg);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Görünür kartlar
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Etkin kategoriye, durum filtresine ve aramaya uyan kartlar; önce kuşanılı, sonra açık,
     * en son kilitli unvanlar gelir.
     */
    private List<TitleViewModel.CardInfo> visibleCards(TitleViewModel v) {
        // The search text is read live from the box each time, so a query takes effect on the next
        // frame without any stored state.
        List<TitleViewModel.CardInfo> out = new ArrayList<>();
        String q = search == null ? "" : search.getValue();
        for (TitleViewModel.CardInfo c : v.cards()) {
            if (category != 0 && c.cat() != category) continue;
            if (filter == 1 && c.state() == 0) continue; // Açık
            if (filter == 2 && c.state() != 0) continue; // Kilitli
            // Matches against the name plus the description, with a null description treated as
            // empty.
            if (!TextUtils.matchesSearch(q, c.name() + " " + (c.desc() == null ? "" : c.desc()))) continue;
            out.add(c);
        }
        // Ranks state 2 as 0, state 0 as 2 and anything else as 1, so equipped cards come first,
        // then unlocked, then locked; List.sort is stable, so cards in the same group keep the
        // order the server sent.
        out.sort(Comparator.comparingInt(c -> c.state() == 2 ? 0 : c.state() == 0 ? 2 : 1));
        return out;
    }

    /** Seçili kartı döndürür; listede yoksa ilk kartı. */
    private TitleViewModel.CardInfo selectedCard(TitleViewModel v, List<TitleViewModel.CardInfo> visible) {
        // Falls back to the first visible card when the selected id is hidden by the category,
        // filter or search; renderContent then stores that card's id, so the selection moves.
        for (TitleViewModel.CardInfo c : visible) if (c.id().equals(selectedId)) return c;
        return visible.isEmpty() ? null : visible.get(0);
    }

    /** Durumu değişen kartlar için parlama animasyonunu başlatır. */
    private void trackStates(HudPanelRenderer p, TitleViewModel v) {
        for (TitleViewModel.CardInfo c : v.cards()) {
            // put returns the state stored for this id earlier, so one pass both records the new
            // states and finds the changes; cards seen for the first time have no earlier state
            // and do not flash.
            Integer prev = lastState.put(c.id(), c.state());
            if (prev != null && prev != c.state()) p.snapAnim("flash:" + c.id(), 1f);
        }
        // İlk görünümde kuşanılı unvan seçili başlar.
        if (shown == null) {
            for (TitleViewModel.CardInfo c : v.cards()) {
                // The loop keeps going after a match, so if several cards were in state 2 the last
                // one would be selected.
                if (c.state() == 2) selectedId = c.id();
            }
        }
        shown = v;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Çizim
    // ---------------------------------------------------------------------------------------------------------------

    @Override
    protected void renderContent(HudPanelRenderer p) {
        // One read of the volatile field, so the whole frame uses a single snapshot even if
        // setView runs meanwhile.
        TitleViewModel v = view;
        // Only the wide layout in renderDetail sets a positive width again, so a frame without
        // room for a preview leaves extractExtraContent with nothing to draw.
        pvW = 0; // ön izleme alanı her karede yeniden hesaplanır
        if (search != null) search.setVisible(false);
        p.drawCloseButton(this::onClose);

        if (v == null) {
            p.drawHeader(Localization.translate("UNVANLAR"), null);
            p.drawTitledLine(p.getWidth() / 2, p.getHeight() / 2, Localization.translate("Unvanlar yükleniyor"), null);
            return;
        }
        // Checks reference identity, so change tracking and flashes run once for each new snapshot
        // and not on every frame.
        if (v != shown) trackStates(p, v);

        // Başlık ve özetin ilk parçası; kalan parça koleksiyon bonusu şeridine gider.
        String[] head = v.summary().split(" · ", 2);
        p.drawHeader(v.title(), head[0]);
        // The tooltip spans the title and the summary fragment: the two text widths plus 12 px,
        // starting at x 14.
        p.addTooltip(14, 6, p.textWidth(v.title(), true) + 12 + p.textWidth(head[0], false), 18,
                v.summary() + "\n" + Localization.translate(BONUS_TIP));

        int x = 14, y0 = 36, y1 = p.getHeight() - 14;
        renderCategories(p, v, x, y0, y1, head.length > 1 ? head[1] : null);

        // Ayrıntı sütunu kalan genişliğin 2/5'i kadardır (130–184 px).
        int rx = 128, cw = p.getWidth() - 14 - rx;
        int detailW = Math.max(130, Math.min(184, cw * 2 / 5));
        List<TitleViewModel.CardInfo> visible = visibleCards(v);
        TitleViewModel.CardInfo sel = selectedCard(v, visible);
        if (sel != null) selectedId = sel.id();
        // The card list ends 18 px before the detail column, leaving room for its own panel border
        // and the detail panel's 3 px border.
        renderCardList(p, v, visible, sel, rx, y0, rx + cw - detailW - 18, y1);
        renderDetail(p, v, sel, rx + cw - detailW, y0, detailW, y1);
    }

    // ---- kategori listesi + koleksiyon bonus şeridi ----------------

    private void renderCategories(HudPanelRenderer p, TitleViewModel v, int x, int y0, int y1, String bonus) {
        p.drawLabelWithRule(x + 2, y0, SIDE_W - 4, Localization.translate("KATEGORİLER"));
        int y = y0 + 12;

        int n = v.tabs().size();
        // Removes a leading "koleksiyon " from the bonus text, since the strip already has its own
        // caption, and wraps the rest to the strip's inner width.
        List<String> bonusLines = bonus == null ? List.of() : TextUtils.wrapText(p, bonus.replaceFirst("^koleksiyon ", ""), SIDE_W - 14, false);
        // The strip needs 22 px for the caption and padding plus 10 px for each wrapped line.
        int stripH = bonus != null ? 22 + bonusLines.size() * 10 : 0;
        int space = y1 - y - (stripH > 0 ? stripH + 6 : 0);
        // Row height is the share of space per tab minus the 2 px gap, kept between 14 and 20; for
        // example 200 px over 8 tabs gives 23, clamped to 20, while 15 tabs give 11, raised to 14.
        int h = Math.max(14, Math.min(20, space / Math.max(1, n) - 2));
        // When even 14 px rows overflow, for example 15 tabs × 16 px = 240 > 200, the strip is
        // dropped so the rows can use its space.
        if ((h + 2) * n > space) stripH = 0; // satırlar sığmıyorsa şerit gösterilmez.

        for (int i = 0; i < n; i++) {
            TitleViewModel.TabInfo t = v.tabs().get(i);
            boolean sel = i == category;
            final int idx = i;
            // A click on the selected row does nothing, because no action is given for it.
            p.drawRow("cat:" + i, x, y, SIDE_W, h, sel, sel ? null : () -> setCategory(idx));
            p.drawText(x + 8, y + (h - 8) / 2, t.label(), sel ? 0xFFF0D493 : 0xFFEADBC0, sel);
            // Tamamlanan kategori yeşil gösterilir.
            int prog = t.total() > 0 && t.unlocked() == t.total() ? 0xFF9BCB6B : sel ? 0xFFF0C766 : 0xFFA8957A;
            p.drawTextRight(x + SIDE_W - 6, y + (h - 8) / 2, t.unlocked() + "/" + t.total(), prog, false);
            // A category with no titles gets an empty bar instead of a division by zero; the mask
            // drops the alpha byte from the text colour.
            p.drawProgressBar("cat:" + i, x + 6, y + h - 3, SIDE_W - 12, 1,
                    t.total() == 0 ? 0 : (double) t.unlocked() / t.total(), prog & 0xFFFFFF);
            // İlk on kategori için 1–9 ve 0 kısayolu.
            String ck = i < 9 ? String.valueOf(i + 1) : i == 9 ? "0" : null;
            p.addTooltip(x, y, SIDE_W, h, Localization.translate("{0}: {1} / {2} açık", t.label(), t.unlocked(), t.total())
                    + (ck != null ? "\n" + Localization.translate("Kısayol: {0}", ck) : "")
                    + "\n" + Localization.translate("Tab: sonraki kategori"));
            y += h + 2;
        }

        if (stripH > 0) {
            // The strip sits at the bottom of the column, below wherever the rows end.
            int top = y1 - stripH;
            p.drawPanel(x, top, SIDE_W, stripH, true);
            p.drawText(x + 7, top + 5, Localization.translate("Koleksiyon bonusu"), 0xFFA8957A, false);
            int ly = top + 17;
            for (String ln : bonusLines) { p.drawText(x + 7, ly, ln, 0xFF9BCB6B, false); ly += 10; }
            p.addTooltip(x, top, SIDE_W, stripH, bonus + "\n" + Localization.translate(BONUS_TIP));
        }
    }

    private void setCategory(int idx) {
        category = idx;
        // Scrolls the list back to the top, because the previous scroll offset may lie beyond the
        // end of the new category's list.
        if (kit != null) kit.scrollPane(LIST, 0, true);
    }

    // ---- ad, açıklama ve durum rozetiyle filtreli kart listesi ------------------------------------

    private void renderCardList(HudPanelRenderer p, TitleViewModel v, List<TitleViewModel.CardInfo> visible,
                                TitleViewModel.CardInfo sel, int x, int y0, int x2, int y1) {
        int w = x2 - x;

        // Filtre sekmeleri (Tümü/Açık/Kilitli) ve arama kutusu.
        int[] c = new int[3];
        for (TitleViewModel.CardInfo card : v.cards()) {
            if (category != 0 && card.cat() != category) continue;
            c[0]++;
            c[card.state() == 0 ? 2 : 1]++;
        }
        int fx = x, full = 0;
        // Each tab's full width is its text plus 16 px of padding plus 3 px of spacing, which is
        // where the 19 comes from; this is the same spacing the drawing loop uses.
        for (int i = 0; i < FILTERS.length; i++) full += p.textWidth(localize(FILTERS[i]) + " " + c[i], false) + 19;
        boolean compact = full > w; // sayılar sığmıyorsa yalnızca etiket
        for (int i = 0; i < FILTERS.length; i++) {
            String label = compact ? localize(FILTERS[i]) : localize(FILTERS[i]) + " " + c[i];
            int bw = p.textWidth(label, false) + 16;
            final int idx = i;
            p.drawButton("f" + i, fx, y0 - 2, bw, 15, label, filter == i ? 0 : 4, false,
                    () -> { filter = idx; p.scrollPane(LIST, 0, true); });
            if (filter == i) p.fillRect(fx + 3, y0 + 12, bw - 6, 1, 0xFFF0C766); // etkin sekmenin alt çizgisi
            p.addTooltip(x + (fx - x), y0 - 2, bw, 15,
                    Localization.translate("Filtre: {0} · {1} unvan (F ile değiştir)", localize(FILTERS[i]), c[i]));
            fx += bw + 3;
        }
        // The search box takes whatever width is left after the tabs and a 4 px gap.
        int bx = fx + 4, bw2 = x2 - bx;
        int listTop = y0 + 18;
        if (bw2 >= 60) {
            TextUtils.renderFieldBox(p, "search", search, bx, y0 - 2, bw2, 15, Localization.translate("Ada ya da açıklamaya göre ara (Ctrl+F)"));
        } else {
            // Dar alanda arama kutusu sekmelerin altına iner.
            TextUtils.renderFieldBox(p, "search", search, x, y0 + 16, w, 15, Localization.translate("Ada ya da açıklamaya göre ara (Ctrl+F)"));
            // With the box moved under the tabs, the list starts 18 px lower to make room for it.
            listTop = y0 + 36;
        }

        // Alt şerit: kuşanılan unvan metni ve sağda ÇIKAR düğmesi.
        int eqW = v.hasEquipped() ? p.textWidth(Localization.translate("ÇIKAR"), false) + 20 : 0;
        List<String> equipped = TextUtils.wrapText(p, v.equipped(), w - eqW - 10, false);
        // The footer is at least 20 px tall and grows by 10 px for each wrapped line of the
        // equipped text.
        int footerH = Math.max(20, equipped.size() * 10 + 8);
        int listBottom = y1 - footerH - 4;

        p.drawPanel(x - 3, listTop - 3, w + 6, listBottom - listTop + 6, false);

        // Değişken yükseklikli kart düzeni.
        List<Integer> hs = new ArrayList<>();
        int contentH = 0;
        for (TitleViewModel.CardInfo card : visible) {
            int wrap = cardTextWidth(p, card, w);
            // A card's height is 6 px of padding plus 10 px per wrapped name line plus 6 px for a
            // locked card's progress bar, with a floor of 24; for example a two-line locked name
            // gives 6 + 20 + 6 = 32.
            int h = Math.max(24, 6 + TextUtils.wrapText(p, card.name(), wrap, card.state() > 0).size() * 10
                    + (card.state() == 0 ? 6 : 0));
            hs.add(h);
            contentH += h + 3;
        }
        // Saved so that moveSelection can compute scroll positions from the heights of the last
        // frame.
        cardHeights = hs;
        int py0 = listTop;
        // The content height leaves out the gap after the last card; the value returned by
        // beginPane is subtracted from the start position, so cards are drawn at scrolled
        // coordinates.
        int py = py0 - p.beginPane(LIST, x, py0, w, listBottom - py0, Math.max(0, contentH - 3));
        for (int i = 0; i < visible.size(); i++) {
            int h = hs.get(i);
            // Only cards that overlap the visible pane are drawn; the rest just advance the
            // position.
            if (py + h >= py0 && py <= listBottom) renderCard(p, visible.get(i), sel, x, py, w, h);
            py += h + 3;
        }
        p.endPane();
        if (visible.isEmpty()) {
            // The empty-list message tells "no search results" apart from "empty filter" by
            // checking whether the query has any non-blank text.
            boolean filt = search != null && !search.getValue().isBlank();
            p.drawTitledLine(x + w / 2, py0 + (listBottom - py0) / 2,
                    filt ? Localization.translate("Aramaya uyan unvan yok") : Localization.translate("Bu filtrede unvan yok"),
                    filt ? Localization.translate("Aramayı temizle ya da başka kategoriye bak") : Localization.translate("Filtreyi F ile değiştir"));
        }

        int sy2 = y1 - footerH;
        p.drawFadingLine(x, x2, sy2 - 3);
        if (v.hasEquipped()) {
            int bx2 = x2 - eqW;
            p.drawButton("unequip", bx2, sy2 + (footerH - 16) / 2 + 1, eqW, 16, Localization.translate("ÇIKAR"), 2, false, opAction("unequip", ""));
            p.addTooltip(bx2, sy2 + (footerH - 16) / 2 + 1, eqW, 16, Localization.translate("Kuşanılan unvanı çıkar (Delete)"));
        }
        // Centres the equipped text vertically in the footer; without an equipped title it is
        // drawn in the dim colour.
        int ty = sy2 + (footerH - equipped.size() * 10) / 2 + 1;
        for (String ln : equipped) { p.drawText(x + 2, ty, ln, v.hasEquipped() ? 0xFFEADBC0 : 0xFF6E604C, false); ty += 10; }
    }

    /** Liste kartında ad için kalan genişlik: dolgu, kilit simgesi ve durum rozeti düşülür. */
    private int cardTextWidth(HudPanelRenderer p, TitleViewModel.CardInfo c, int w) {
        // The name width subtracts 14 px of padding, another 8 px, the status badge or progress
        // text, and 12 px for the lock icon on a locked card; renderCardList and renderCard both
        // use it, so measured heights match drawn heights.
        return w - 14 - 8 - statusWidth(p, c) - (c.state() == 0 ? 12 : 0);
    }

    /** Kartın sağındaki durum rozetinin ya da ilerleme metninin genişliği. */
    private int statusWidth(HudPanelRenderer p, TitleViewModel.CardInfo c) {
        if (c.state() == 2) return p.textWidth(Localization.translate("KUŞANILI"), true) + 10;
        if (c.state() == 0) return p.textWidth(c.progress(), false) + 4;
        // An unlocked card shows a badge only if it is rare; otherwise no width is reserved for a
        // badge.
        return c.rare() ? p.textWidth(Localization.translate("NADİR"), false) + 10 : 0;
    }

    private void renderCard(HudPanelRenderer p, TitleViewModel.CardInfo card, TitleViewModel.CardInfo sel,
                            int x, int py, int w, int h) {
        boolean selected = sel != null && sel.id().equals(card.id());
        // A click on an unselected card only selects it; the toggle hit zone added at the end of
        // this method applies only to the selected card, so equipping by mouse takes two clicks.
        p.drawRow("t:" + card.id(), x, py, w, h, selected, selected ? null : () -> selectedId = card.id());

        // Durumu değişen kartın parlaması.
        float flash = p.animate("flash:" + card.id(), 0f, 2.2f);
        if (flash > 0.01f) p.fillRect(x + 1, py + 1, w - 2, h - 2, ((int) (96 * flash) << 24) | 0x9BCB6B);

        int tx = x + 8;
        if (card.state() == 0) {
            // The lock icon is centred in the space above the 6 px reserved for the progress bar.
            p.drawIcon("lock", tx, py + (h - 6 - 11) / 2 + 1, 9, 11, 0xB0FFFFFF);
            tx += 13;
        }
        int nameW = cardTextWidth(p, card, w);
        List<String> name = TextUtils.wrapText(p, card.name(), nameW, card.state() > 0);
        // Kilitli kartta alttaki ilerleme çubuğu için yer bırakılır.
        int ny = py + (h - (card.state() == 0 ? 6 : 0) - name.size() * 10) / 2 + 1;
        // A locked name uses a muted colour; other names use the card's own colour made fully
        // opaque.
        int nameCol = card.state() == 0 ? 0xFFA8957A : HudPanelRenderer.opaque(card.color());
        for (String ln : name) { p.drawText(tx, ny, ln, nameCol, card.state() > 0); ny += 10; }

        // Sağda durum: rozet ya da ilerleme metni ve çubuğu.
        int rx = x + w - 6;
        if (card.state() == 2) {
            p.drawTag(rx - statusWidth(p, card), py + (h - 13) / 2, Localization.translate("KUŞANILI"), 0x9BCB6B, true);
        } else if (card.state() == 0) {
            p.drawTextRight(rx, py + (h - 6 - 8) / 2 + 1, card.progress(), 0xFF6E604C, false);
            // The bar runs along the bottom 6 px that the height calculation reserved for locked
            // cards.
            p.drawProgressBar("t:" + card.id(), x + 8, py + h - 6, w - 16, 2, card.fraction(), 0xC9A04A);
        } else if (card.rare()) {
            p.drawTag(rx - statusWidth(p, card), py + (h - 13) / 2, Localization.translate("NADİR"), 0xC084FC, false);
        }
        // The tooltip adds a hint line for what clicking or Enter does in the card's state.
        p.addTooltip(x, py, w, h, card.tooltip() + "\n"
                + Localization.translate("Seçiliyken tıkla ya da Enter: {0}",
                card.state() == 2 ? Localization.translate("çıkar") : card.state() == 1 ? Localization.translate("kuşan") : Localization.translate("kilitli")));
        // Seçili ve açık kartta tıklama kuşanır ya da çıkarır.
        if (card.state() > 0 && selected) p.addHitZone(x, py, w, h, opAction("toggle", card.id()));
    }

    // ---- Seçim detayı + tek ana aksiyon -----------------------------------------------------

    private void renderDetail(HudPanelRenderer p, TitleViewModel v, TitleViewModel.CardInfo card,
                              int x, int y0, int w, int y1) {
        p.drawPanel(x - 3, y0 - 3, w + 6, y1 - y0 + 6, true);
        if (card == null) {
            p.drawTitledLine(x + w / 2, (y0 + y1) / 2, Localization.translate("Unvan seçilmedi"), Localization.translate("Soldan bir unvan seç"));
            return;
        }
        final int pad = 8;
        // contentW is the column width minus 8 px of padding on each side.
        int contentW = w - pad * 2;
        int actionH = 18;
        // The action button is pinned to the bottom of the column, and the text block is measured
        // upwards from it.
        int actionY = y1 - actionH - 4;

        // Ön izlemenin sığıp sığmadığına karar vermek için yükseklikleri önceden ölçer.
        List<String> descLines = TextUtils.wrapText(p, card.desc() == null ? "" : card.desc(), contentW, false);
        int metaH = (card.state() == 0 ? 22 : 0);
        // Total height of the text block below the preview: name lines, 4 px, a 12 px tag row,
        // description lines, 22 px of progress block for a locked card, and 6 px spare.
        int needH = TextUtils.wrapText(p, card.name(), contentW, true).size() * 10 + 4 + 12
                + descLines.size() * 10 + metaH + 6;
        int preTop = y0 + 4, preBot = actionY - 6 - needH;

        // The centred name over the preview is wrapped 8 px narrower so its dark backing fits
        // inside the column.
        List<String> nameLines = TextUtils.wrapText(p, card.name(), contentW - 8, true);
        int nameBlockH = nameLines.size() * 10 + 12;
        // The preview is used only if at least 44 px remain between the top name block and the
        // text block.
        boolean wide = preBot - preTop - nameBlockH >= 44;
        int cy;

        if (wide) {
            // Ad ve oyuncu adının altında oyuncu modeli için alan ayrılır; model extractExtraContent()'te çizilir.
            pvX = x + pad;
            pvY = preTop + nameBlockH + 2;
            pvW = contentW;
            // The preview fills the space from just under the name block down to the top of the
            // text block.
            pvH = preBot - pvY;
            // Falls back to a translated "Sen" when there is no local player.
            String who = minecraft != null && minecraft.player != null ? minecraft.player.getName().getString() : Localization.translate("Sen");
            // Ad ve oyuncu adının arkasına yarı saydam zemin.
            int backW = p.textWidth(who, false);
            for (String ln : nameLines) backW = Math.max(backW, p.textWidth(ln, true));
            // The backing is as wide as the widest line, whether name or player name, plus 8 px,
            // but never wider than the content.
            backW = Math.min(contentW, backW + 8);
            p.fillRect(x + (w - backW) / 2, preTop, backW, nameBlockH, 0x60000000);
            int ny = preTop + 2;
            for (String ln : nameLines) {
                p.drawTextCenter(x + w / 2, ny, ln, card.state() == 0 ? 0xFFA8957A : HudPanelRenderer.opaque(card.color()), true);
                ny += 10;
            }
            p.drawTextCenter(x + w / 2, ny, who, 0xFFEADBC0, false);
            // In the wide layout, the text block starts right below the preview instead of at the
            // top of the column.
            cy = preBot + 4;
        } else {
            cy = y0 + 6;
        }
        for (String ln : TextUtils.wrapText(p, card.name(), contentW, true)) {
            p.drawShadowedText(x + pad, cy, ln, card.state() == 0 ? 0xFFA8957A : HudPanelRenderer.opaque(card.color()), true);
            cy += 10;
        }
        cy += 2;
        // drawTag's return value is used as the tag's width, so each tag starts 4 px after the
        // previous one.
        int tx = x + pad + p.drawTag(x + pad, cy, card.state() == 2 ? Localization.translate("Kuşanılı") : card.state() == 1 ? localize("Açık") : Localization.translate("Kilitli"),
                card.state() == 2 ? 0x9BCB6B : card.state() == 1 ? 0xF0C766 : 0xA8957A, false) + 4;
        if (card.rare()) tx += p.drawTag(tx, cy, Localization.translate("NADİR"), 0xC084FC, false) + 4;
        // Tab 0 is the "all" tab and is never shown as a category tag; an index outside the tab
        // list is skipped, and the tag is dropped if it would run past the right padding.
        String catLabel = card.cat() > 0 && card.cat() < v.tabs().size() ? v.tabs().get(card.cat()).label() : null;
        if (catLabel != null && tx + p.textWidth(catLabel, false) + 10 <= x + w - pad) p.drawTag(tx, cy, catLabel, 0xA8957A, false);
        cy += 16;

        for (String ln : descLines) { p.drawText(x + pad, cy, ln, 0xFFEADBC0, false); cy += 10; }

        if (card.state() == 0) {
            cy += 4;
            p.drawKeyValue(x + pad, cy, contentW, Localization.translate("İlerleme"), card.progress(), 0xFFF0C766);
            p.drawProgressBar("d:" + card.id(), x + pad, cy + 11, contentW, 3, card.fraction(), 0xC9A04A);
        }

        // Tek ana aksiyon: kuşan / çıkar; kilitliyken eylemsiz.
        p.drawButton("main", x + pad, actionY, contentW, actionH,
                card.state() == 2 ? Localization.translate("ÇIKAR") : card.state() == 1 ? Localization.translate("KUŞAN") : Localization.translate("KİLİTLİ"),
                card.state() == 2 ? 2 : card.state() == 1 ? 1 : 3, card.state() == 1,
                card.state() == 0 ? null : opAction("toggle", card.id()));
        // The tooltip explains the button's effect in each state, and names Enter where Enter
        // performs it.
        p.addTooltip(x + pad, actionY, contentW, actionH,
                card.state() == 2 ? Localization.translate("Unvanı çıkar (Enter)") : card.state() == 1 ? Localization.translate("Unvanı kuşan: adının üstünde görünür (Enter)") : Localization.translate("Önce unvanı açmalısın"));
    }

    /** Oyuncu modelini, panel çiziminden sonra ayrıntı sütunundaki ön izleme alanına çizer. */
    @Override
    protected void extractExtraContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Skips drawing when renderDetail reserved no preview area this frame, or when the player
        // or kit is missing.
        if (pvW <= 0 || minecraft == null || minecraft.player == null || kit == null) return;
        // The entity size grows with the preview's on-screen height (pane height times scale),
        // divided by 2.3, with a floor of 12.
        int sz = Math.max(12, Math.round(pvH * kit.getScale() / 2.3f));
        // The preview rectangle is stored in panel coordinates and turned into screen coordinates
        // through kit before the model is drawn.
        InventoryScreen.extractEntityInInventoryFollowsMouse(graphics, kit.toScreenX(pvX), kit.toScreenY(pvY),
                kit.toScreenX(pvX + pvW), kit.toScreenY(pvY + pvH), sz,
                0.0625F, mouseX, mouseY, minecraft.player);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Klavye
    // ---------------------------------------------------------------------------------------------------------------

    /** Seçimi görünür filtreli listede bir satır kaydırır. */
    private void moveSelection(int delta) {
        TitleViewModel v = view;
        if (v == null) return;
        List<TitleViewModel.CardInfo> visible = visibleCards(v);
        if (visible.isEmpty()) return;
        int cur = -1;
        for (int i = 0; i < visible.size(); i++) if (visible.get(i).id().equals(selectedId)) cur = i;
        // Without a visible selection the first card is selected; otherwise the index is clamped
        // at both ends instead of wrapping.
        int next = cur < 0 ? 0 : Math.max(0, Math.min(visible.size() - 1, cur + delta));
        selectedId = visible.get(next).id();
        int top = 0;
        // Kart yükseklikleri değişken; kaydırma konumu son çizimdeki yüksekliklerle hesaplanır.
        for (int i = 0; i < next; i++) top += cardHeight(i) + ROW_GAP;
        // Scrolls only as far as needed to show the range from the card's top to its bottom.
        if (kit != null) kit.ensureVisible(LIST, top, top + cardHeight(next));
    }

    private int cardHeight(int i) {
        List<Integer> hs = cardHeights;
        // An index past the measured list falls back to ROW_H, which can happen before the first
        // frame after the filter changes.
        return i < hs.size() ? hs.get(i) : ROW_H;
    }

    private boolean isSearchFocused() {
        return search != null && search.isVisible() && search.isFocused();
    }

    private void unfocusSearch() {
        search.setFocused(false);
        // Also clears the screen's focused element, so later key presses reach the shortcuts
        // instead of the box.
        setFocused(null);
    }

    /**
     * Unvanlar kısayolları: yukarı/aşağı seçim, 1–9/0 ve Tab kategori, F filtre, Ctrl+F arama,
     * Enter kuşan/çıkar, Delete kuşanılan unvanı çıkar.
     */
    @Override
    protected boolean handleKeyShortcut(int key, int modifiers) {
        TitleViewModel v = view;
        if (v == null) return false;
        // Up and Down are handled before the search-focus check, so they move the selection even
        // while typing.
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) { moveSelection(key == GLFW.GLFW_KEY_UP ? -1 : 1); return true; }
        if (isSearchFocused()) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_ESCAPE) {
                unfocusSearch(); return true;
            }
            // Other keys are left unhandled while the box is focused, so they reach the search box
            // instead of firing shortcuts.
            return false;
        }
        // Checked before plain F, so Ctrl+F focuses the search box instead of cycling the filter.
        if (key == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) { setFocused(search); search.setFocused(true); return true; }
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_9) {
            // Key 1 selects index 0 and key 9 index 8, while 0 selects index 9; digits are always
            // consumed, even when no tab exists at that index.
            int cat = key == GLFW.GLFW_KEY_0 ? 9 : key - GLFW.GLFW_KEY_1;
            if (cat < v.tabs().size() && cat != category) { playClickSound(); setCategory(cat); }
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB && !v.tabs().isEmpty()) {
            int dir = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            playClickSound();
            // floorMod wraps in both directions; for example Shift+Tab on tab 0 of 5 goes to tab
            // 4.
            setCategory(Math.floorMod(category + dir, v.tabs().size()));
            return true;
        }
        if (key == GLFW.GLFW_KEY_F) { // filtreyi döngüye sokar: Tümü → Açık → Kilitli
            filter = (filter + 1) % FILTERS.length;
            kit.scrollPane(LIST, 0, true);
            playClickSound();
            return true;
        }
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            // Uses the same fallback as the drawing code, so Enter acts on the card that is
            // highlighted on screen.
            TitleViewModel.CardInfo sel = selectedCard(v, visibleCards(v));
            // Locked cards are ignored, but the key is still consumed.
            if (sel != null && sel.state() > 0) { playClickSound(); sendOp("toggle", sel.id()); }
            return true;
        }
        // Delete falls through unhandled when nothing is equipped.
        if (key == GLFW.GLFW_KEY_DELETE && v.hasEquipped()) {
            playClickSound();
            sendOp("unequip", "");
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean handled) {
        // Arama kutusunun dışına tıklamak odağı kaldırır.
        if (search != null && search.isVisible() && search.isFocused() && !search.isMouseOver(event.x(), event.y())) {
            unfocusSearch();
        }
        return super.mouseClicked(event, handled);
    }
}
