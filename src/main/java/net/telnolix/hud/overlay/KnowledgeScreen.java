/*
 * Client screen that shows a monster knowledge library from a KnowledgeView, in three columns:
 * level, points, bonuses and category filters on the left, a searchable and sortable monster list
 * in the middle, and a detail card for the selected monster on the right. New data arrives through
 * setView into a static field, which renderContent reads once per frame; when the object changes,
 * updateShown checks the selection again. Each frame recomputes the visible rows and measures
 * their spans, which the arrow-key shortcuts later use to scroll. User actions go to the server as
 * ActionPayload JSON through sendAction.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.overlay.KnowledgeView.Filter;
import net.telnolix.hud.overlay.KnowledgeView.MonsterRow;
import net.telnolix.hud.overlay.KnowledgeView.RankStep;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Bilgi Kütüphanesi ekranı. */
@Environment(EnvType.CLIENT)
public class KnowledgeScreen extends PanelScreen {

    /**
     * Pane ids shared by beginPane, scrollPane and ensureVisible, so the list and the detail card
     * keep separate scroll offsets.
     */
    static final String LIST = "know_list";
    static final String DETAIL = "know_detail";
    /**
     * ROW_H is the minimum list row height, ROW_GAP the space between rows, LINE_H one wrapped
     * text line and FILTER_H one category row, all in panel pixels.
     */
    static final int ROW_H = 26, ROW_GAP = 3, LINE_H = 10, FILTER_H = 18;
    /**
     * Indexed by the sort field: 0 keeps server order, 1 sorts by name, 2 by reached steps, 3 by
     * progress, matching the switch in filterRows; stepping modulo the length wraps 3 back to 0.
     */
    static final String[] SORTS = {"Sıra", "Ad", "Derece", "İlerleme"};
    /**
     * Turkish locale for lowercasing and collation, so 'I' lowercases to dotless 'ı' and search
     * matches Turkish spelling.
     */
    static final Locale TR = Locale.forLanguageTag("tr");

    /**
     * Latest data, read once into a local per frame so a single frame never mixes two views; null
     * means nothing has arrived yet and the loading text is shown.
     */
    private static volatile KnowledgeView view;

    public static void setView(KnowledgeView v) { view = v; }

    /** Sunucuya açma isteği yolla. */
    public static void openView() { sendAction("open", ""); }

    /**
     * A null arg is sent as an empty string, so the "arg" field is always present in the JSON.
     */
    static void sendAction(String op, String arg) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        o.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new ActionPayload(o.toString()));
    }

    /**
     * The view whose selection was last checked, compared by identity so updateShown runs once for
     * each new object.
     */
    private KnowledgeView shown;
    private EditBox search;
    /**
     * Index into the view's filters; 0 shows every row, and any other value keeps only rows whose
     * filter field equals it.
     */
    private int filter;
    private int sort;
    /**
     * Selection is held by name rather than index, so it survives filtering, sorting and new data
     * that still contains the same monster.
     */
    private String selectedName;
    private List<MonsterRow> visible = List.of();
    /**
     * One {start, end} pair per visible row, as offsets inside the list content; renderToolbar
     * rebuilds it every frame and arrow-key navigation reads it.
     */
    private final List<int[]> spans = new ArrayList<>();
    /**
     * Side content height measured in the previous frame and passed to the next beginPane, so its
     * scroll range lags one frame behind a change.
     */
    private int sideH;

    public KnowledgeScreen() { super(Localization.translate("Bilgi Kütüphanesi")); }

    @Override
    protected void init() {
        super.init();
        search = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal(Localization.translate("Canavar ara"))));
        search.setBordered(false);
        search.setMaxLength(32);
        search.setHint(Component.literal(Localization.translate("Canavar ara")));
        // Any edit to the search text resets the list scroll to the top; kit is null-checked
        // before use.
        search.setResponder(text -> { if (kit != null) kit.scrollPane(LIST, 0, true); });
    }

    @Override protected int getPanelWidth()   { return 600; }
    @Override protected int getPanelHeight()  { return 340; }
    @Override protected int getInnerWidth()   { return 440; }
    @Override protected int getInnerHeight()  { return 240; }

    /** Arama kutusu odaklı mı; odaklıyken kısayollar devre dışı kalır. */
    private boolean isSearchFocused() {
        return search != null && search.isFocused();
    }

    /**
     * While the search box has focus no pane is reported as main; otherwise the list is.
     */
    @Override protected String getMainPane() { return isSearchFocused() ? null : LIST; }

    /**
     * A null step list counts as zero reached steps.
     */
    private static int countReachedSteps(MonsterRow r) {
        int n = 0;
        if (r.steps() != null) for (RankStep s : r.steps()) if (s.reached()) n++;
        return n;
    }

    private List<MonsterRow> filterRows(KnowledgeView v) {
        // The query is trimmed and lowercased with TR, and a row matches when its lowercased name
        // contains it; an empty query keeps every row.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(TR);
        List<MonsterRow> rows = new ArrayList<>();
        for (MonsterRow r : v.rows()) {
            if (filter > 0 && r.filter() != filter) continue;
            if (!query.isEmpty() && !r.name().toLowerCase(TR).contains(query)) continue;
            rows.add(r);
        }
        // List.sort is stable, so rows with equal keys keep server order. Case 2 puts more reached
        // steps first and breaks ties by higher progress. Case 3 gives rows with 4 or more reached
        // steps the key 2.0 instead of their progress; for example, progress 0.9 with 4 steps
        // sorts ahead of 0.95 with 3.
        switch (sort) {
            case 1 -> rows.sort(Comparator.comparing((MonsterRow r) -> r.name().toLowerCase(TR), Collator.getInstance(TR)));
            case 2 -> rows.sort(Comparator.comparingInt((MonsterRow r) -> -countReachedSteps(r))
                    .thenComparingDouble(r -> -r.progress()));
            case 3 -> rows.sort(Comparator.comparingDouble((MonsterRow r) ->
                    -(countReachedSteps(r) >= 4 ? 2.0 : r.progress())));
            default -> {}
        }
        return rows;
    }

    /** Veri değişince seçimi doğrula; seçili satır artık yoksa ilk satırı seç. */
    private void updateShown(KnowledgeView next) {
        // Membership is checked against all rows, not the filtered list, so a row hidden by filter
        // or search stays selected; only a vanished name falls back to the first row, or to null
        // when there are no rows.
        if (selectedName == null || next.rows().stream().noneMatch(r -> r.name().equals(selectedName))) {
            selectedName = next.rows().isEmpty() ? null : next.rows().getFirst().name();
        }
        shown = next;
    }

    private MonsterRow getSelectedRow() {
        // When the selected name is filtered out, the first visible row is returned without
        // changing selectedName, so the detail card shows it until the selection is visible again.
        for (MonsterRow r : visible) if (r.name().equals(selectedName)) return r;
        return visible.isEmpty() ? null : visible.getFirst();
    }

    private void select(String name) {
        // Picking the current row does nothing; a real change resets the detail scroll and snaps
        // the "pick" animation that renderDetail turns into an offset.
        if (name == null || name.equals(selectedName)) return;
        selectedName = name;
        if (kit != null) {
            kit.scrollPane(DETAIL, 0, true);
            kit.snapAnim("pick", 1f);
        }
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        KnowledgeView v = view;
        r.drawCloseButton(this::onClose);
        // Hidden on every frame and shown again only by renderToolbar, so the box stays hidden
        // while the view is null.
        if (search != null) search.setVisible(false);
        if (v == null) {
            r.drawHeader(Localization.translate("BİLGİ KÜTÜPHANESİ"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2,
                    Localization.translate("Bilgi kütüphanesi yükleniyor"), null);
            return;
        }
        // Veri değiştiyse seçimi yenile
        if (v != shown) updateShown(v);

        r.drawHeader(v.title(), null);
        int top = 36, bottom = r.getHeight() - 14;
        // A quarter of the width, clamped to 120..150; a width of 600 gives 150, and 440 gives
        // 110, which is raised to 120.
        int sideW = Math.max(120, Math.min(150, r.getWidth() / 4));

        // Sol panel: seviye/filtre listesi
        int ioff = r.beginPane("know_side", 14, top, sideW, bottom - top, sideH);
        // Content is drawn at top - ioff so it scrolls; subtracting that same start from the
        // returned bottom y gives the height stored for the next frame.
        sideH = renderInfoPanel(r, v, 14, top - ioff, sideW) - (top - ioff);
        r.endPane();

        // Sağ detay sütunu taşmayacak kadar kalan genişlik
        int midX = 14 + sideW + 10, rightX = r.getWidth() - 14;
        // The list takes 48% of the gap between midX and rightX, clamped to 150..230, and the
        // detail column gets the rest; width 440 with sideW 120 gives 282 × 0.48 = 135, which
        // becomes 150, so detail starts at x 308.
        int midW = Math.max(150, Math.min(230, (int) ((rightX - midX) * 0.48)));
        // Must be recomputed before renderToolbar and renderDetail, which both read visible.
        visible = filterRows(v);

        renderToolbar(r, v, midX, top, midW, bottom);
        renderDetail(r, midX + midW + 14, top, rightX, bottom);
    }

    /** Sol panel: seviye/puan başlığı, aktif bonuslar, kategori filtreleri. İçerik yüksekliğini döndürür. */
    private int renderInfoPanel(HudPanelRenderer r, KnowledgeView v, int x, int y, int w) {
        List<String> pointLines = r.wrapText(v.points(), w - 14, false);
        // 30 pixels for the level line and bar, plus 10 per wrapped points line; two lines give
        // 50.
        int h = 30 + pointLines.size() * LINE_H;
        r.drawPanel(x, y, w, h, true);
        r.drawShadowedText(x + 7, y + 6, v.level(), -994157, true);
        r.drawProgressBar("level", x + 7, y + 19, w - 14, 4, v.progress(), 0xE0B456);
        int ty = y + 27;
        for (String pl : pointLines) {
            r.drawText(x + 7, ty, pl, -5728902, false);
            ty += LINE_H;
        }
        r.addTooltip(x, y, w, h, v.level() + "\n" + v.points() + "\n" +
                Localization.translate("Bir canavarda yeni dereceye ulaştıkça bilgi puanı kazanırsın."));

        ty = y + h + 8;
        r.drawLabelWithRule(x + 2, ty, w - 2, Localization.translate("AKTİF BONUSLAR"));
        ty += 13;
        for (String b : v.bonuses()) {
            // Split on the first '|' only; a bonus with no '|' shows its whole text as the key
            // with an empty value.
            String[] kv = b.split("\\|", 2);
            r.drawKeyValue(x + 2, ty, w - 4, kv[0], kv.length > 1 ? kv[1] : "", -6567061);
            ty += LINE_H + 1;
        }
        ty += 7;

        r.drawLabelWithRule(x + 2, ty, w - 2, Localization.translate("KATEGORİLER"));
        ty += 13;
        for (int i = 0; i < v.filters().size(); i++) {
            Filter f = v.filters().get(i);
            int idx = i;
            boolean sel = filter == idx;
            // The selected filter gets no click action; any other filter switches to itself and
            // resets the list scroll.
            r.drawRow("filter:" + idx, x, ty, w, FILTER_H, sel, sel ? null : () -> {
                filter = idx;
                kit.scrollPane(LIST, 0, true);
            });
            String count = String.valueOf(countFilter(v, idx));
            // Room left for the label after the count and paddings; a selected label uses the true
            // text flag only when its width with that flag still fits.
            int maxLabel = w - 16 - r.textWidth(count, false) - 6;
            r.drawText(x + 8, ty + 5, f.label(),
                    sel ? -994157 : -1385536,
                    sel && r.textWidth(f.label(), true) <= maxLabel);
            r.drawTextRight(x + w - 7, ty + 5, count,
                    -5728902, false);
            // The tooltip uses the server's Filter.count, and only the first nine filters get a
            // key hint, matching shortcut keys 1 to 9.
            r.addTooltip(x, ty, w, FILTER_H, Localization.translate("{0}: {1} canavar", f.label(), f.count())
                    + (idx < 9 ? "\n" + Localization.translate("Kısayol: {0}", idx + 1) : ""));
            ty += FILTER_H + 3;
        }
        return ty;
    }

    private static int countFilter(KnowledgeView v, int idx) {
        // Index 0 counts every row. Other indexes count matching rows; when none match and the
        // filter exists, its server count is shown instead, so no loaded rows for a filter with
        // count 12 still shows 12.
        if (idx == 0) return v.rows().size();
        int n = 0;
        for (MonsterRow row : v.rows()) if (row.filter() == idx) n++;
        return n == 0 && v.filters().size() > idx ? v.filters().get(idx).count() : n;
    }

    /** Orta panel: arama çubuğu + sıralama düğmesi ve satırları. */
    private void renderToolbar(HudPanelRenderer r, KnowledgeView v, int x, int y, int w, int listBottom) {
        String sortLabel = Localization.translate("Sırala: {0}", Localization.translate(SORTS[sort]));
        // The sort button is sized to its label plus 18; the search slot takes the rest minus a
        // 6-pixel gap.
        int ddW = r.textWidth(sortLabel, false) + 18;

        int searchW = w - ddW - 6;
        r.drawSlot(x, y - 2, searchW, 16, isSearchFocused());
        if (search != null) {
            // The EditBox lives in screen coordinates, so panel positions are converted and its
            // size is multiplied by the renderer scale, with a minimum of 10 wide and 8 high.
            search.setX(r.toScreenX(x + 4));
            search.setY(r.toScreenY(y + 2));
            search.setWidth(Math.max(10, Math.round((searchW - 8) * r.getScale())));
            search.setHeight(Math.max(8, Math.round(9.0F * r.getScale())));
            search.setVisible(true);
        }
        r.addTooltip(x, y - 2, searchW, 16, Localization.translate("Ada göre ara (F)"));

        r.drawButton("sort", x + w - ddW, y - 2, ddW, 16, sortLabel, 0, false, () -> {
            sort = (sort + 1) % SORTS.length;
            kit.scrollPane(LIST, 0, true);
        });
        r.addTooltip(x + w - ddW, y - 2, ddW, 16, Localization.translate("Sıralamayı değiştir (S): {0}", String.join(" / ",
                Arrays.stream(SORTS).map(s -> Localization.translate(s)).toList())));

        int listTop = y + 20, listH = listBottom - listTop;
        r.drawPanel(x - 3, listTop - 3, w + 6, listH + 6, false);

        // Satırları bir kez ölç (kaydırma için toplam içerik yüksekliği gerekir)
        spans.clear();
        // Each row starts where the previous one ended plus ROW_GAP; heights 26, 36, 26 give spans
        // {0,26}, {29,65}, {68,94} and total 97, and the pane gets 94 after the trailing gap is
        // removed, or 0 for an empty list.
        int total = 0;
        for (MonsterRow row : visible) {
            int h = rowHeight(r, row, w);
            spans.add(new int[]{total, total + h});
            total += h + ROW_GAP;
        }
        int roff = r.beginPane(LIST, x, listTop, w, listH, Math.max(0, total - ROW_GAP));

        for (int i = 0; i < visible.size(); i++) {
            int ry = listTop - roff + spans.get(i)[0];
            int h = spans.get(i)[1] - spans.get(i)[0];
            // Rows wholly above or below the viewport are skipped, while the pane's content height
            // still covers every row.
            if (ry + h < listTop || ry > listTop + listH) continue; // Görünür alanın dışında
            renderRow(r, visible.get(i), x, ry, w, h);
        }
        r.endPane();
        if (visible.isEmpty()) {
            // Blank search text selects the empty-category message; otherwise the no-match message
            // is shown with a hint.
            boolean searching = search != null && !search.getValue().isBlank();
            r.drawTitledLine(x + w / 2, listTop + listH / 2,
                    searching ? Localization.translate("Aramaya uyan canavar yok") : Localization.translate("Bu kategoride canavar yok"),
                    searching ? Localization.translate("Aramayı değiştir") : null);
        }
    }

    private List<String> wrapName(HudPanelRenderer r, MonsterRow row, int w) {
        // Name text width excludes 26 + 16 + 11 = 53 pixels for the icon and the rank badge.
        return r.wrapText(row.name(), w - 26 - 16 - 11, false); // simge ve derece rozeti için ayrılmış alan
    }

    private int rowHeight(HudPanelRenderer r, MonsterRow row, int w) {
        // 12 extra pixels hold the kills line under the name; one name line gives max(26, 26) =
        // 26, two lines give 36 and three give 46.
        return Math.max(ROW_H, 4 + wrapName(r, row, w).size() * LINE_H + 12);
    }

    private void renderRow(HudPanelRenderer r, MonsterRow row, int x, int y, int w, int h) {
        boolean sel = row.name().equals(selectedName);
        // Row ids include the name, so each row keeps its own state; the selected row gets no
        // click action.
        r.drawRow("mon:" + row.name(), x, y, w, h, sel, sel ? null : () -> select(row.name()));

        // The icon is centred vertically, and a null icon falls back to the zombie head item.
        r.drawItemSimple(x + 5, y + (h - 16) / 2, row.icon() != null ? row.icon() : "minecraft:zombie_head");
        if (row.locked()) r.fillRect(x + 5, y + (h - 16) / 2, 16, 16, 0x90120E0B); // Kilitli soluklaşır

        // Sağdaki derece rozeti
        int badgeW = 16, badgeX = x + w - badgeW - 5, badgeY = y + (h - 16) / 2;
        // Rank colors are used as RGB, and OR-ing 0xFF000000 makes them opaque; the inner square
        // blends a dark base with the rank color at 0.18, leaving a one-pixel outline.
        r.fillRect(badgeX, badgeY, badgeW, 16, 0xFF000000 | row.rankColor());
        r.fillRect(badgeX + 1, badgeY + 1, badgeW - 2, 14,
                HudPanelRenderer.blendColor(-15593973, 0xFF000000 | row.rankColor(), 0.18f));
        r.drawTextCenter(badgeX + badgeW / 2 + 1, badgeY + 4, row.rank(),
                0xFF000000 | row.rankColor(), true);

        // tw is the width from the text start to the badge, shared by the kills text and the
        // progress bar.
        int tx = x + 26, tw = badgeX - 6 - tx, ty = y + 4;
        for (String line : wrapName(r, row, w)) {
            // Locked rows take their color first, then selected rows, then all others.
            r.drawText(tx, ty, line, row.locked() ? -9543604 : (sel ? -994157 : -1385536), false);
            ty += LINE_H;
        }
        int kw = r.textWidth(row.kills(), false);
        r.drawText(tx, ty + 1, row.kills(), row.locked() ? -9543604 : -5728902, false);
        // The bar after the kills text is drawn only when more than 12 pixels remain, and rank
        // color 0x6E604C is replaced by 0x5A4734 for it.
        if (tw - kw - 6 > 12) {
            r.drawProgressBar("mon:" + row.name(), tx + kw + 6, ty + 3, tw - kw - 6, 3, row.progress(),
                    row.rankColor() == 0x6E604C ? 0x5A4734 : row.rankColor());
        }
        r.addTooltip(x, y, w, h, row.tooltip());
    }

    private void renderDetail(HudPanelRenderer r, int x, int top, int rightX, int bottom) {
        int w = rightX - x - 8;
        MonsterRow row = getSelectedRow();
        r.drawPanel(x - 3, top - 5, w + 6, bottom - top + 8, true);
        if (row == null) {
            r.drawTitledLine(x + w / 2, (top + bottom) / 2, Localization.translate("Canavar seçilmedi"), null);
            return;
        }
        // The first pass draws nothing at origin 0 and only measures; its height sets the scroll
        // range before the second pass draws, so both passes must share the same arithmetic.
        int total = layoutDetail(r, row, x, 0, w, false);
        int ioff = r.beginPane(DETAIL, x, top - 2, w, bottom - top + 2, total);
        // The "pick" animation value times 5, rounded, shifts the card down briefly after select
        // snaps it.
        int pop = Math.round(r.animate("pick", 0, 7) * 5); // Seçimde kısa bir zıplama
        layoutDetail(r, row, x, top - 2 - ioff + pop, w, true);
        r.endPane();
    }

    /** Detay kartını ölçer; draw true ise aynı hesapla çizer. İçerik yüksekliğini döndürür. */
    private int layoutDetail(HudPanelRenderer r, MonsterRow row, int x, int oy, int w, boolean draw) {
        int tx = x + 6, tw = w - 12, y = oy + 6;

        if (draw) {
            r.drawSquareFrame(tx, y, 26, 0f);
            r.drawItemSimple(tx + 5, y + 5, row.icon() != null ? row.icon() : "minecraft:zombie_head");
        }
        List<String> nameLines = r.wrapText(row.name(), tw - 32, true);
        // A single-line name moves down 2 pixels to sit better beside the 26-pixel frame.
        int ty = y + (nameLines.size() == 1 ? 2 : 0);
        for (String line : nameLines) {
            if (draw) r.drawShadowedText(tx + 32, ty, line, 0xFFF0C766, true);
            ty += 11;
        }
        if (row.category() != null) {
            int catW = r.textWidth(row.category(), false) + 10;
            // The category tag sits right of the icon, but when it is wider than tw - 32 it drops
            // to at least y + 28, below the icon, and starts at tx.
            if (catW > tw - 32) ty = Math.max(ty, y + 28); // Etiket sığmazsa simgenin altına geç
            if (draw) r.drawTag(catW > tw - 32 ? tx : tx + 32, ty, row.category(), 0xA8957A, false);
            ty += 15;
        }
        // Text below the header starts at least 30 pixels below the card top to clear the icon
        // frame, plus 4 for spacing.
        ty = Math.max(y + 30, ty) + 4;

        if (row.lore() != null && !row.lore().isBlank()) {
            for (String line : r.wrapText(row.lore(), tw, false)) {
                if (draw) r.drawText(tx, ty, line, -5728902, false);
                ty += LINE_H;
            }
            ty += 6;
        }

        if (draw) r.drawLabelWithRule(tx, ty, tw, Localization.translate("İLERLEME"));
        ty += 13;
        if (draw) {
            r.drawText(tx, ty, Localization.translate("Derece"), -5728902, false);
            r.drawTextRight(tx + tw, ty, row.rank(), 0xFF000000 | row.rankColor(), true);
        }
        ty += LINE_H + 1;
        if (draw) {
            r.drawText(tx, ty, Localization.translate("Kesim"), -5728902, false);
            r.drawTextRight(tx + tw, ty, row.kills(), -1385536, false);
        }
        ty += LINE_H + 1;
        // Rank color 0x6E604C is replaced by 0xE0B456 for this bar.
        if (draw) r.drawProgressBar("det:" + row.name(), tx, ty, tw, 4, row.progress(),
                row.rankColor() == 0x6E604C ? 0xE0B456 : row.rankColor());
        ty += LINE_H;

        if (row.steps() != null && !row.steps().isEmpty()) {
            if (draw) r.drawLabelWithRule(tx, ty, tw, Localization.translate("DERECELER"));
            ty += 13;
            for (RankStep s : row.steps()) {
                if (draw) {
                    int badgeColor = 0xFF000000 | s.color();
                    r.fillRect(tx, ty, 14, 14, s.reached() ? badgeColor : HudPanelRenderer.blendColor(-12964316, badgeColor, 0.35f));
                    r.fillRect(tx + 1, ty + 1, 12, 12, s.reached() ? HudPanelRenderer.blendColor(-15593973, badgeColor, 0.35f) : -15593973);
                    r.drawTextCenter(tx + 8, ty + 3, s.rank(), s.reached() ? badgeColor : -9543604, true);

                    // Kill thresholds are grouped with the Turkish locale's digit separator.
                    String killText = Localization.translate("{0} kesim", String.format(TR, "%,d", s.kills()));
                    r.drawText(tx + 20, ty + 3, killText,
                            s.reached() ? -1385536 : -5728902, false);
                    String meta = Localization.translate("+{0} puan", s.points()) + (s.reached() ? " ✔" : "");
                    // The points text is drawn only if it fits beside the kill text with 26 pixels
                    // to spare; the tooltip always includes it.
                    if (r.textWidth(killText, false) + r.textWidth(meta, false) + 26 <= tw) {
                        r.drawTextRight(tx + tw, ty + 3, meta,
                                s.reached() ? -6567061 : -9543604, false);
                    }
                    r.addTooltip(tx, ty, tw, 14, Localization.translate("{0} derecesi: {1}, +{2} bilgi puanı",
                            s.rank(), killText, s.points()) + (s.reached() ? "\n" + Localization.translate("Ulaşıldı") : ""));
                }
                // Each step advances 17 pixels in both passes, keeping the measured height equal
                // to the drawn one.
                ty += 14 + 3;
            }
        }
        // Content height from the origin, plus 4 pixels of bottom padding.
        return ty - oy + 4;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Arama odaklıyken Esc/Enter ekranı kapatmaz, yalnızca aramadan çıkar
        if (isSearchFocused() && (event.key() == InputConstants.KEY_ESCAPE ||
                event.key() == InputConstants.KEY_RETURN || event.key() == InputConstants.KEY_NUMPADENTER)) {
            // Escape and Enter are consumed here, clearing focus on both the box and the screen,
            // so they never reach super.keyPressed while searching.
            search.setFocused(false);
            setFocused(null);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    protected boolean handleKeyShortcut(int key, int scan) {
        KnowledgeView v = view;
        // Shortcuts are off while typing, so letters and digits reach the search box.
        if (v == null || isSearchFocused()) return false;
        // Keys 1–9 map to filters 0–8; an index out of range or the current filter is still
        // consumed but changes nothing.
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_9) {
            int i = key - GLFW.GLFW_KEY_1;
            if (i < v.filters().size() && filter != i) {
                playClickSound();
                filter = i;
                kit.scrollPane(LIST, 0, true);
            }
            return true;
        }
        if (key == GLFW.GLFW_KEY_F && search != null) {
            setFocused(search);
            search.setFocused(true);
            return true;
        }
        if (key == GLFW.GLFW_KEY_S) {
            playClickSound();
            sort = (sort + 1) % SORTS.length;
            kit.scrollPane(LIST, 0, true);
            return true;
        }
        if ((key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) && !visible.isEmpty()) {
            int idx = -1;
            for (int i = 0; i < visible.size(); i++) if (visible.get(i).name().equals(selectedName)) idx = i;
            // idx stays -1 when the selection isn't visible, so Down gives 0 and Up clamps -2 to
            // 0, both selecting the first row; at either end next equals idx and nothing changes.
            int next = Math.max(0, Math.min(visible.size() - 1, idx + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1)));
            if (next != idx) {
                select(visible.get(next).name());
                // The bounds check guards the spans read before the row's span is scrolled into
                // view.
                if (next < spans.size()) kit.ensureVisible(LIST, spans.get(next)[0], spans.get(next)[1]);
            }
            return true;
        }
        return false;
    }
}
