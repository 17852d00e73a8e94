/*
 * Draws the client-side equipment vendor screen as a split panel, with a filterable and sortable
 * item list on the left and a scrolling detail card above a fixed buy strip on the right. The
 * server supplies the content through the static view that setView replaces and clearView empties.
 * Each frame re-reads that view, filters and sorts its rows, and lays them out. Clicks and key
 * shortcuts never change the view locally; they send "view" JSON requests (tab, pick, BUY) and
 * wait for the server to push a new view.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Ekipman satıcısı ekranı — {@link PanelScreen} üzerine kurulu dikey bölünmüş panel
 * (sol eşya listesi + sağ detay/satın al paneli).
 *
 * <p>Veri {@link EquipmentView} olarak verilir; etkileşimler sunucuya "view" eylemleri
 * olarak gönderilir.
 */
@Environment(EnvType.CLIENT)
public class EquipmentShopScreen extends PanelScreen {

    /**
     * Pane keys that link beginPane, scrollPane and ensureVisible calls to the same scroll state.
     */
    static final String LIST = "equip_list";
    static final String DETAIL = "equip_detail";
    static final int ROW_H = 24;
    static final int ROW_GAP = 3;
    /**
     * Labels for the sort modes, indexed by the sort field: 0 keeps server order, 1 and 2 sort by
     * parsed price, and 3 sorts by name.
     */
    static final String[] SORTS = {
            "Sıra: Varsayılan", "Fiyat: Artan", "Fiyat: Azalan", "İsim: A-Z"};
    /**
     * Shared by all instances and volatile, so a view written by setView on another thread becomes
     * visible to the render thread; readers copy it into a local once per call.
     */
    private static volatile EquipmentView view;

    /**
     * Created in init, so code that runs before init must null-check it.
     */
    private EditBox search;
    /**
     * Index into SORTS; it is advanced modulo SORTS.length, so it stays within 0..3.
     */
    private int sort = 0;
    private boolean affordableOnly = false;
    /** Görünür kaydırılmış son seçili eşyanın kimliği. */
    private String revealed = "";

    /** Satır içi altın metin rengi (koyu tonu). */
    static final int GOLD_DK_TEXT = 0xFFC9A04A;

    public EquipmentShopScreen() {
        super(Localization.translate("Ekipman Satıcısı"));
    }

    public static void setView(EquipmentView v) {
        view = v;
    }

    public static void clearView() {
        view = null;
    }

    // ===== PanelScreen kancaları =====
    @Override protected int getPanelWidth() { return 580; }
    @Override protected int getPanelHeight() { return 330; }
    @Override protected int getInnerWidth() { return 464; }
    @Override protected int getInnerHeight() { return 254; }
    @Override protected String getMainPane() { return LIST; }

    @Override
    protected void init() {
        super.init();
        // Arama girdisi — görünürlüğü çizimde yönetilir.
        this.search = addRenderableWidget(new EditBox(this.font, 0, 0, 10, 10,
                Component.literal(Localization.translate("Ara"))));
        this.search.setMaxLength(32);
        this.search.setBordered(false);
        this.search.setHint(Component.literal(Localization.translate("Eşya ara")));
        this.search.setVisible(false);
        // Any text change scrolls the list back to the top, because the filtered row set may
        // shrink below the current offset.
        this.search.setResponder(s -> {
            if (kit != null) {
                kit.scrollPane(LIST, 0, true);
            }
        });
    }

    // ===== VIEW eylemleri =====
    private Runnable viewAction(String op, String arg) {
        // Returns a deferred action rather than sending immediately, so it can be passed as a
        // widget callback; a null arg becomes "" so the JSON always has all three keys.
        return () -> {
            JsonObject o = new JsonObject();
            o.addProperty("action", "view");
            o.addProperty("op", op);
            o.addProperty("arg", arg == null ? "" : arg);
            ClientPlayNetworking.send(new EquipmentShopPayload(o.toString()));
        };
    }

    private List<EquipmentView.EquipmentRow> filterRows(EquipmentView v) {
        String q = this.search == null ? "" : this.search.getValue().trim().toLowerCase(Locale.forLanguageTag("tr"));
        List<EquipmentView.EquipmentRow> rows = new ArrayList<>();
        for (EquipmentView.EquipmentRow r : v.rows()) {
            if (this.affordableOnly && !r.affordable()) continue;
            if (!q.isEmpty() && !r.name().toLowerCase(Locale.forLanguageTag("tr")).contains(q)) continue;
            rows.add(r);
        }
        switch (this.sort) {
            // Prices are text such as "201K"; parsePrice turns that into 201000 so it sorts
            // numerically, and text it cannot parse counts as 0.
            case 1 -> rows.sort(Comparator.comparingDouble(r -> ShopFormat.parsePrice(r.price())));
            case 2 -> rows.sort(Comparator.comparingDouble((EquipmentView.EquipmentRow r) ->
                    ShopFormat.parsePrice(r.price())).reversed());
            // Names are lowercased first and then ordered with a Turkish Collator, so letters such
            // as Ç and Ş sort next to C and S rather than after Z.
            case 3 -> rows.sort(Comparator.comparing(r -> r.name().toLowerCase(Locale.forLanguageTag("tr")),
                    Collator.getInstance(Locale.forLanguageTag("tr"))));
            default -> { /* gelen sıra korunur */ }
        }
        return rows;
    }

    // ===== Çizim =====
    @Override
    protected void renderContent(HudPanelRenderer r) {
        // Read the volatile view once, so a concurrent clearView cannot change it partway through
        // the frame.
        EquipmentView v = view;
        // Hide the search box every frame; positionSearchBox shows it again only when the list
        // panel is drawn, so it stays hidden while the vendor is loading.
        this.search.setVisible(false);
        r.drawCloseButton(this::onClose);
        if (v == null) {
            r.drawHeader(Localization.translate("EKİPMAN SATICISI"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2,
                    Localization.translate("Satıcı yükleniyor"), null);
            return;
        }
        r.drawHeader(v.title(), null);
        ShopFormat.drawBalance(r, v.balance());

        int top = 36;
        int bottom = r.getHeight() - 14;
        int left = 14;
        int right = r.getWidth() - 14;
        // The list takes 44% of the inner width, clamped to 186..250. For example, a width of 436
        // gives 191, a width of 300 gives 186, and a width of 700 gives 250.
        int listW = Math.max(186, Math.min(250, (right - left) * 44 / 100));
        renderListPanel(r, v, left, top, left + listW, bottom);
        renderDetailPanel(r, v, left + listW + 18, top, right, bottom);
    }

    private void renderListPanel(HudPanelRenderer r, EquipmentView v, int x, int top, int right, int bottom) {
        int w = right - x;
        int y = top;
        // 1) Sekmeler; her sekmeye kısayolunu gösteren bir ipucu eklenir.
        List<String> tabNames = List.of(Localization.translate(EquipmentView.TABS[0]),
                Localization.translate(EquipmentView.TABS[1]), Localization.translate(EquipmentView.TABS[2]));
        r.drawTabs("eqtabs", x, y, tabNames, v.tab(), t -> {
            playClickSound();
            viewAction("tab", String.valueOf(t)).run();
            kit.scrollPane(LIST, 0, true);
        });
        for (int ti = 0; ti < 3; ti++) {
            int tx = x;
            // Each tooltip's x is the sum of the earlier tab widths, taken as text width plus 16,
            // so the hover areas line up with tabs drawn side by side.
            for (int k = 0; k < ti; k++) tx += r.textWidth(tabNames.get(k), true) + 16;
            r.addTooltip(tx, y, r.textWidth(tabNames.get(ti), true) + 16, 16,
                    Localization.translate("{0} (kısayol: {1})", tabNames.get(ti), ti + 1));
        }
        y += 21;

        // 2) Arama (gerçek TextField + büyüteç).
        boolean sf = this.search.isFocused();
        r.drawSlot(x, y, w, 16, sf);
        positionSearchBox(r, this.search, x + 14, y, w - 18, 16);
        r.drawText(x + 4, y + 4, "⌕", sf ? 0xFFF0C766 : 0xFF6E604C, false);
        r.addTooltip(x, y, w, 16, Localization.translate("Listeyi isimle süz (Ctrl+F)"));
        y += 20;

        // 3) Sıralama + Alınabilir filtresi.
        String sortTag = Localization.translate(SORTS[this.sort]);
        int sortW = r.textWidth(sortTag, false) + 16;
        r.drawButton("eqsort", x, y, sortW, 14, sortTag, 4, false, () -> {
            this.sort = (this.sort + 1) % SORTS.length;
            kit.scrollPane(LIST, 0, true);
        });
        r.addTooltip(x, y, sortW, 14, Localization.translate("Sıralamayı değiştir (S)"));
        int afxW = x + sortW + 8;
        String afxLabel = Localization.translate("Alınabilir");
        // The checkbox is drawn only if its 12px box, 5px gap and label fit before the right edge;
        // on a narrow list the filter is left out.
        if (afxW + 12 + 5 + r.textWidth(afxLabel, false) <= right) {
            r.drawCheckbox(afxW, y + 1, this.affordableOnly, afxLabel,
                    () -> this.affordableOnly = !this.affordableOnly);
            r.addTooltip(afxW, y, 17 + r.textWidth(afxLabel, false), 14,
                    Localization.translate("Sadece bakiyenin yettiği eşyalar"));
        }
        y += 20;

        // 4) Kaydırmalı eşya listesi; satır yüksekliği sarılan ad satırlarına göre büyür.
        int listH = bottom - y;
        List<EquipmentView.EquipmentRow> rows = filterRows(v);
        int rw = w - 8; // kaydırma çubuğuna pay
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (EquipmentView.EquipmentRow e : rows) {
            // Rows grow with their wrapped name: one line gives max(24, 16) = 24, and three lines
            // give 36. The same wrapRowName call in renderRow keeps the measured and drawn heights
            // equal.
            int h = Math.max(ROW_H, wrapRowName(r, e, rw).size() * 10 + 6);
            heights.add(h);
            total += h + ROW_GAP;
        }
        // Removes the gap after the last row; an empty list gives max(0, -3) = 0.
        total = Math.max(0, total - ROW_GAP);
        r.drawPanel(x - 3, y - 3, w + 6, listH + 6, false);
        // Subtracting the value beginPane returns from the pane top gives the on-screen y of the
        // first row, so cy tracks scrolled screen positions while contentY tracks offsets inside
        // the pane.
        int cy = y - r.beginPane(LIST, x, y, rw, listH, total);
        int contentY = 0;
        for (int i = 0; i < rows.size(); i++) {
            EquipmentView.EquipmentRow e = rows.get(i);
            int h = heights.get(i);
            // Only rows that overlap the visible band are drawn; rows outside it still advance cy
            // and contentY.
            if (cy + h >= y && cy <= y + listH) renderRow(r, e, x, cy, rw, h);
            // Yeni seçilen satırı pane içi ofsetiyle görünür kaydır.
            if (e.selected() && !e.id().equals(this.revealed)) {
                this.revealed = e.id();
                r.ensureVisible(LIST, contentY, contentY + h);
            }
            cy += h + ROW_GAP;
            contentY += h + ROW_GAP;
        }
        r.endPane();
        if (rows.isEmpty()) {
            // Picks the empty-state message: a search text or the affordable filter means the rows
            // were filtered away, and otherwise the tab itself has no items.
            boolean any = !this.search.getValue().isBlank() || this.affordableOnly;
            r.drawTitledLine(x + w / 2, y + listH / 2,
                    any ? Localization.translate("Eşleşen eşya yok") : Localization.translate("Bu sekmede eşya yok"),
                    any ? Localization.translate("Süzgeci temizle") : null);
        }
    }

    /** Bir satırın sarılmış ad satırları; simge ve fiyat alanı genişlikten düşülür. */
    private List<String> wrapRowName(HudPanelRenderer r, EquipmentView.EquipmentRow e, int rw) {
        // Available name width is the row width minus the 32px icon area, the price text plus
        // 11px, and a 10px margin.
        return r.wrapText(e.name(), rw - 32 - (r.textWidth(e.price(), false) + 11) - 10,
                e.selected());
    }

    private void renderRow(HudPanelRenderer r, EquipmentView.EquipmentRow e, int x, int y, int rw, int h) {
        // A selected row gets no click action, so clicking it again sends no duplicate pick
        // request.
        r.drawRow("eq:" + e.id(), x, y, rw, h, e.selected(), e.selected() ? null : () -> {
            playClickSound();
            viewAction("pick", e.id()).run();
        });
        boolean hot = r.isHovered(x, y, rw, h);
        // İtem kutusu.
        r.drawSquareFrame(x + 4, y + (h - 20) / 2, 20, hot || e.selected() ? 1f : 0f);
        r.drawItemSimple(x + 6, y + (h - 20) / 2 + 2, e.icon());
        // Eşya adı (katlamalı).
        List<String> nameLines = wrapRowName(r, e, rw);
        // Vertically centres the wrapped name block in the row; with h 36 and 3 lines, ty = y + 3
        // + 1.
        int ty = y + (h - nameLines.size() * 10) / 2 + 1;
        for (String l : nameLines) {
            r.drawText(x + 30, ty, l, e.selected() ? 0xFFF0D493 : 0xFFEADBC0, e.selected());
            ty += 10;
        }
        // The price is right-aligned 6px inside the row, and it turns red when the row is not
        // affordable.
        int px = rw - 6;
        r.drawCoinLabelRight(x + px, y + (h - 8) / 2 + 1, e.price(),
                e.affordable() ? 0xFFF0C766 : 0xFFE0715A, false);
        r.addTooltip(x, y, rw, h, e.tooltip() + (e.selected() ? "" : "\n" + Localization.translate("Tıkla: incele")));
    }

    private void renderDetailPanel(HudPanelRenderer r, EquipmentView v, int x, int top, int right, int bottom) {
        EquipmentView.EquipmentDetail d = v.detail();
        int dh = bottom - top;
        int dw = right - x;
        r.drawPanel(x - 4, top - 2, dw + 8, dh + 4, true);
        if (d == null) {
            r.drawTitledLine(x + dw / 2, (top + bottom) / 2,
                    Localization.translate("Bu sekmede eşya yok"),
                    Localization.translate("Başka bir sekme seç (1-3)"));
            return;
        }
        // Sabit alt kısım: durum notu + fiyat etiketi + SATIN AL butonu.
        String btnLabel = Localization.translate("SATIN AL");
        // The button is at least 96 wide, and wider when the label plus 24px padding needs more.
        int btnW = Math.max(96, r.textWidth(btnLabel, true) + 24);
        List<String> note = r.wrapText(d.note(), dw, false);
        int noteH = note.size() * 10 + 2;
        // The footer is the 20px button, a 6px gap and the wrapped status note. The scroll area
        // above ends 6px before it.
        int footerH = 20 + 6 + noteH;
        int footerY = bottom - footerH;

        // Kaydırmalı içerik: başlık kartı (rozet + ad + tür) + özellikler + notlar + açıklama.
        int sy = top + 4;
        int sh = footerY - 6 - sy;
        int sw = dw - 12;
        int hx = 48; // ad metni rozetin sağında
        List<String> dnameL = r.wrapText(d.name(), sw - hx, true);
        List<String> dkindL = r.wrapText(d.kind(), sw - hx, false);
        // The header card is at least 40 tall, which fits the 38px badge frame. Two name lines and
        // one kind line give 4+22+10+4 = 40.
        int headH = Math.max(40, 4 + dnameL.size() * 11 + dkindL.size() * 10 + 4);
        List<String> descL = r.wrapText(String.join(" ", d.description()), sw, false);
        // Toplam içerik: özellikler bölümü + etiket, notlar (başlık+madde), açıklama.
        int totalH = headH + 8;
        if (!d.stats().isEmpty()) totalH += 14 + d.stats().size() * 12 + 6;
        List<List<String>> notesWrapped = new ArrayList<>();
        for (String n : d.notes()) {
            notesWrapped.add(r.wrapText(n, sw - 10, false));
        }
        for (List<String> nw : notesWrapped) totalH += nw.size() * 10 + 2;
        if (!notesWrapped.isEmpty()) totalH += 18;
        // The description section is skipped when its first wrapped line is empty, and the drawing
        // code below uses the same test.
        if (!descL.isEmpty() && !descL.get(0).isEmpty()) totalH += 14 + descL.size() * 10;

        int dy = sy - r.beginPane(DETAIL, x, sy, sw, sh, totalH);

        // Başlık: rozet + ad + tür.
        r.drawSquareFrame(x, dy + 2, 38, 1f);
        // When drawItemOrIcon reports that it drew nothing, the plain item renderer is used at an
        // offset of 8px into the badge.
        if (!r.drawItemOrIcon(x + 3, dy + 5, d.icon(), true, -1)) {
            r.drawItemSimple(x + 3 + 8, dy + 5 + 8, d.icon());
        }
        int ny = dy + 6;
        for (String l : dnameL) {
            r.drawShadowedText(x + hx, ny, l, 0xFFF0D493, true);
            ny += 11;
        }
        for (String l : dkindL) {
            r.drawText(x + hx, ny, l, 0xFFA8957A, false);
            ny += 10;
        }
        dy += headH + 8;

        // Özellikler: "etiket|değer" satırları; AP/DP/HP değerleri ayrı renkte.
        if (!d.stats().isEmpty()) {
            r.drawLabelWithRule(x, dy, sw, Localization.translate("ÖZELLİKLER"));
            dy += 14;
            for (String s : d.stats()) {
                // Splitting with limit 2 keeps any further '|' inside the value. A stat with no
                // '|' shows its whole text as the label and an empty value.
                String[] sp = s.split("\\|", 2);
                int vc = sp[0].contains("AP") || sp[0].contains("DP") || sp[0].contains("HP")
                        ? 0xFF9BCB6B : 0xFFEADBC0;
                r.drawKeyValue(x, dy, sw, sp[0], sp.length > 1 ? sp[1] : "", vc);
                dy += 12;
            }
            dy += 6;
        }

        // Notlar — altın madde işareti + metin.
        if (!notesWrapped.isEmpty()) {
            r.drawLabelWithRule(x, dy, sw, Localization.translate("NOTLAR"));
            dy += 14;
            for (List<String> nw : notesWrapped) {
                r.drawText(x, dy, "•", 0xFFC9A04A, false);
                for (String l : nw) {
                    r.drawText(x + 10, dy, l, 0xFFA8957A, false);
                    dy += 10;
                }
                dy += 2;
            }
            dy += 4;
        }

        // Açıklama.
        if (!descL.isEmpty() && !descL.get(0).isEmpty()) {
            r.drawLabelWithRule(x, dy, sw, Localization.translate("AÇIKLAMA"));
            dy += 14;
            for (String l : descL) {
                r.drawText(x, dy, l, 0xFFEADBC0, false);
                dy += 10;
            }
        }
        r.endPane();

        // Sabit satın alma şeridi: durum notu, altında fiyat etiketi + buton.
        r.drawFadingLine(x, right, footerY - 4);
        int ny2 = footerY + 2;
        for (String l : note) {
            r.drawText(x, ny2, l, d.canBuy() ? 0xFF6E604C : 0xFFE0715A, false);
            ny2 += 10;
        }
        // The buy strip is pinned to the panel bottom and does not scroll with the pane.
        int by = bottom - 20;
        String priceLabel = Localization.translate("Fiyat");
        r.drawText(x, by + 6, priceLabel, 0xFFA8957A, false);
        r.drawCoinLabel(x + r.textWidth(priceLabel, false) + 6, by + 6, d.price(),
                d.canBuy() ? 0xFFF0C766 : 0xFFE0715A, true);
        // When buying is disabled, the button gets style 3, is disabled, and has a null action, so
        // it sends nothing.
        r.drawButton("eqbuy", right - btnW, by, btnW, 20,
                btnLabel, d.canBuy() ? 1 : 3, d.canBuy(),
                d.canBuy() ? viewAction("BUY", "") : null);
        r.addTooltip(right - btnW, by, btnW, 20,
                d.name() + " · " + d.price() + "\n" + d.note()
                        + (d.canBuy() ? "\n" + Localization.translate("Kısayol: Enter") : ""));
    }

    // ===== MC widget yerleşimi =====
    private void positionSearchBox(HudPanelRenderer r, EditBox box, int gx, int gy, int gw, int gh) {
        // Panel coordinates are converted to screen coordinates and the size is scaled, with a
        // minimum of 10 wide and 8 tall; the text is centred on an 8px line inside the slot.
        box.setX(r.toScreenX(gx));
        box.setY(r.toScreenY(gy + (gh - 8) / 2));
        box.setWidth(Math.max(10, Math.round(gw * r.getScale())));
        box.setHeight(Math.max(8, Math.round(9 * r.getScale())));
        box.setVisible(true);
    }

    // ===== Navigasyon / kısayollar =====

    /** Listede seçimi oynatır ve yeni seçimi sunucuya bildirir. */
    private void moveSelection(int delta) {
        EquipmentView v = view;
        if (v == null) return;
        List<EquipmentView.EquipmentRow> rows = filterRows(v);
        if (rows.isEmpty()) return;
        // The last selected row in the filtered list sets idx. When no row is selected, the first
        // row is picked.
        int idx = -1;
        for (int i = 0; i < rows.size(); i++) if (rows.get(i).selected()) idx = i;
        // The new index is clamped to the list. With 5 rows and row 4 selected, +1 gives 4 again
        // and no request is sent.
        int next = idx < 0 ? 0 : Math.max(0, Math.min(rows.size() - 1, idx + delta));
        if (next != idx) viewAction("pick", rows.get(next).id()).run();
    }

    @Override
    protected boolean handleKeyShortcut(int key, int mods) {
        EquipmentView v = view;
        if (v == null) return false;
        boolean searching = this.search.isFocused();
        // Ok tuşları listede seçimi oynatır.
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP || key == org.lwjgl.glfw.GLFW.GLFW_KEY_DOWN) {
            // Arrow keys are checked before the search-focus test, so they move the selection even
            // while the user is typing.
            moveSelection(key == org.lwjgl.glfw.GLFW.GLFW_KEY_UP ? -1 : 1);
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER || key == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER) {
            // While searching, Enter only leaves the box; it never triggers a purchase.
            if (searching) {
                this.search.setFocused(false);
                setFocused(null);
                return true;
            }
            if (v.detail() != null && v.detail().canBuy()) {
                playClickSound();
                viewAction("BUY", "").run();
            }
            return true;
        }
        if (searching) {
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
                this.search.setFocused(false);
                setFocused(null);
                return true;
            }
            // Other keys return false while searching, so they reach the EditBox as text input.
            return false;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_F && (mods & org.lwjgl.glfw.GLFW.GLFW_MOD_CONTROL) != 0) {
            setFocused(this.search);
            this.search.setFocused(true);
            return true;
        }
        if (key >= org.lwjgl.glfw.GLFW.GLFW_KEY_1 && key <= org.lwjgl.glfw.GLFW.GLFW_KEY_3) {
            // Keys 1..3 map to tabs 0..2. Pressing the current tab's key is consumed without
            // sending a request.
            int t = key - org.lwjgl.glfw.GLFW.GLFW_KEY_1;
            if (t != v.tab()) {
                playClickSound();
                viewAction("tab", String.valueOf(t)).run();
                kit.scrollPane(LIST, 0, true);
            }
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_TAB) {
            int dir = (mods & org.lwjgl.glfw.GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
            playClickSound();
            // floorMod wraps in both directions: Shift+Tab on tab 0 gives floorMod(-1, 3) = 2.
            viewAction("tab", String.valueOf(Math.floorMod(v.tab() + dir, 3))).run();
            kit.scrollPane(LIST, 0, true);
            return true;
        }
        if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_S) {
            // Unlike the sort button, this shortcut does not reset the list scroll.
            this.sort = (this.sort + 1) % SORTS.length;
            playClickSound();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // A click outside the visible, focused search box removes focus before the base handling
        // runs, so later key presses go back to the shortcuts.
        if (this.search != null && this.search.isVisible()
                && !this.search.isMouseOver(event.x(), event.y()) && this.search.isFocused()) {
            this.search.setFocused(false);
            setFocused(null);
        }
        return super.mouseClicked(event, doubled);
    }
}
