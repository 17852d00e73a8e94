/*
 * Client-side processing screen: it draws the server-supplied ProcessingViewData and turns every
 * user action into a small JSON command sent back to the server. setView stores the newest
 * snapshot in a static field. Each frame, renderContent reads that snapshot once and applies it
 * through applyView if it is a new object; that step handles the toast, the scroll reset and the
 * job flash. It then draws the tab rail, the filtered recipe list and, on the right, the running
 * job, the selected recipe detail or a placeholder. Tab, selection, amount, start, cancel and
 * refresh requests all go through sendCommand, and the displayed recipe and job data only change
 * when the server sends the next view; only the search text and the "makeable only" filter are
 * local.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.overlay.ProcessingViewData.CraftDetail;
import net.telnolix.hud.overlay.ProcessingViewData.CraftJob;
import net.telnolix.hud.overlay.ProcessingViewData.Recipe;
import net.telnolix.hud.overlay.ProcessingViewData.RecipeInput;
import net.minecraft.client.input.MouseButtonEvent;

/**
 * İşleme ekranı.
 *
 * <p>Düzen: solda kategori sekmeleri, ortada aranabilir ve "yapılabilirler" filtreli tarif listesi,
 * sağda seçilen tarifin ayrıntısı ya da süren işlem.
 */
@Environment(EnvType.CLIENT)
public class RecipeScreen extends PanelScreen {

    /**
     * Newest snapshot from setView. It is volatile so every thread reading it sees the latest
     * reference. Readers copy it into a local once, so a whole frame or key press works on one
     * consistent snapshot.
     */
    private static volatile ProcessingViewData view;

    /**
     * Pane key for the recipe list; beginPane, scrollPane and ensureVisible must all use the same
     * string to address one scroll state.
     */
    static final String LIST = "recipes";
    /**
     * Pane key for the detail body; applyView resets it together with LIST when the selected tab
     * changes.
     */
    static final String BODY = "detail";
    /**
     * Tab rail cell size; renderTabs advances each tab by RAIL_H + RAIL_GAP = 29 px.
     */
    static final int RAIL_W = 28, RAIL_H = 26, RAIL_GAP = 3;
    /**
     * Vertical gap between recipe rows, counted in both the spans offsets and the list content
     * height.
     */
    static final int ROW_GAP = 3;
    /** Tarif simgesinin yuva boyutu. */
    static final int WELL = 40;
    /**
     * Height of the output strip and the minimum height of an ingredient row; the icon frame
     * inside uses MAT_H - 2 = 18 px.
     */
    static final int MAT_H = 20;
    /** İşlem sürerken gösterilen not. */
    static final String JOB_NOTE =
            "Çıktılar envanterine, doluysa çantana, o da doluysa yere gider. " +
            "İşleme sürerken hareket edebilirsin; ilerleme aksiyon çubuğunda görünür.";

    /**
     * The panel title is translated once, at construction.
     */
    public RecipeScreen() {
        super(Localization.translate("İşleme"));
    }

    /**
     * Replaces the snapshot; the open screen notices it on the next frame because renderContent
     * compares references against shown.
     */
    public static void setView(ProcessingViewData data) { view = data; }

    @Override protected int getPanelWidth() { return 600; }
    @Override protected int getPanelHeight() { return 340; }
    @Override protected int getInnerWidth() { return 464; }
    @Override protected int getInnerHeight() { return 254; }
    protected String getScreenKey() { return "recipes"; }

    /**
     * Recipes that passed the filter on the last list render, rebuilt every frame; moveSelection
     * indexes into this same list.
     */
    private final List<Recipe> visible = new ArrayList<>();
    /** Görünür satırın {y, yükseklik} aralığı — klavyeyle seçimi kaydırmak için. */
    private final List<int[]> spans = new ArrayList<>();
    private SearchBox search;
    private SearchBox amount;
    /**
     * Local filter that keeps only state-0 recipes; it is never sent to the server.
     */
    private boolean onlyMakeable;
    /**
     * Last snapshot passed through applyView, kept so message, tab and job changes can be detected
     * against the new one.
     */
    private ProcessingViewData shown;
    /**
     * Toast text and its start time in ms; renderToast clears toast after 4.5 s.
     */
    private String toast;
    private long toastAt;
    /**
     * Time of the last "refresh" request, used by tick to throttle requests to one per second.
     */
    private long lastRefresh;

    @Override
    protected void init() {
        super.init();
        search = new SearchBox(font, Localization.translate("Tarif ara"), 32, true);
        amount = new SearchBox(font, "1", 4, false);
        // Strips non-digits as the user types, e.g. "1a2" becomes "12". If setValue calls the
        // responder again, the cleaned text passes the check, so nothing repeats.
        amount.getBox().setResponder(text -> {
            if (!text.matches("\\d*")) amount.getBox().setValue(text.replaceAll("\\D", ""));
        });
        // Both boxes are registered as widgets so they receive input. renderContent hides them at
        // the start of every frame.
        addRenderableWidget(search.getBox());
        addRenderableWidget(amount.getBox());
    }

    /**
     * While a job is running, asks the server for fresh data at most once per 1000 ms; no requests
     * are sent when there is no job or no view yet.
     */
    public void tick() {
        ProcessingViewData current = view;
        long now = System.currentTimeMillis();
        if (current != null && current.job() != null && now - lastRefresh >= 1000) {
            lastRefresh = now;
            sendCommand("refresh", "");
        }
    }

    /** Sunucuya bir komut yollar (seçim, sekme, adet, başlat/iptal…). */
    static void sendCommand(String op, String arg) {
        // Payload shape is {"op": op, "arg": arg}; a null arg is sent as an empty string, so the
        // server always gets both keys.
        JsonObject action = new JsonObject();
        action.addProperty("op", op);
        action.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new ProcessingViewActionPayload(action.toString()));
    }

    /**
     * Wraps a command as a click handler so it is sent only when the hit zone or button is
     * pressed.
     */
    private Runnable commandAction(String op, String arg) {
        return () -> sendCommand(op, arg);
    }

    /** Yeni veriyi uygular: yeni mesajı toast'a çevirir, sekme değiştiyse kaydırmayı sıfırlar, işlem başladıysa parlatır. */
    private void applyView(HudPanelRenderer hud, ProcessingViewData data) {
        // A toast appears only when the message differs from the previous snapshot's message. The
        // first snapshot that carries a message also toasts, because shown is still null; a
        // repeated identical message does not.
        if (data.message() != null && (shown == null || !data.message().equals(shown.message()))) {
            toast = data.message();
            toastAt = System.currentTimeMillis();
            // Resets the slide-in animation to 0 so renderToast animates it back toward 1.
            hud.snapAnim("toastin", 0.0F);
        }
        // Tab changes are detected by selected index; both panes jump to the top so a new tab
        // never opens mid-scroll. On the very first snapshot shown is null, so nothing is reset.
        if (shown != null && selectedTabIndex(shown) != selectedTabIndex(data)) {
            hud.scrollPane(LIST, 0, true);
            hud.scrollPane(BODY, 0, true);
        }
        // Only the transition from no job to a job snaps the flash to full; renderJob then lets it
        // decay toward 0.
        if (shown != null && shown.job() == null && data.job() != null) {
            hud.snapAnim("jobflash", 1.0F);
        }
        shown = data;
    }

    /**
     * Returns the first selected tab, or 0 when none is selected or the list is empty; callers
     * must still check for an empty list before calling get.
     */
    static int selectedTabIndex(ProcessingViewData data) {
        for (int i = 0; i < data.tabs().size(); i++) {
            if (data.tabs().get(i).selected()) return i;
        }
        return 0;
    }

    @Override
    protected void renderContent(HudPanelRenderer hud) {
        ProcessingViewData data = view;
        // Both boxes start each frame hidden; the amount box's render call is reached only when a
        // detail is drawn and no job is running.
        search.hide();
        amount.hide();
        hud.drawCloseButton(this::onClose);
        if (data == null) {
            hud.drawHeader(Localization.translate("İŞLEME"), null);
            hud.drawTitledLine(hud.getWidth() / 2, hud.getHeight() / 2,
                    Localization.translate("İşleme yükleniyor"), Localization.translate("Sunucudan tarifler bekleniyor"));
            return;
        }
        // Reference comparison: applyView runs once per new snapshot, not once per frame.
        if (data != shown) applyView(hud, data);

        hud.drawHeader(data.title(), null);
        // The skill tag sits after the bold title: 16 px left margin + title width + 10 px gap.
        int skillX = 16 + hud.textWidth(data.title(), true) + 10;
        hud.addTooltip(skillX, 9, hud.drawTag(skillX, 9, data.skill(), 0xF0C766, false),
                13, data.skillTip());

        int paneY = 36;
        int paneBottom = hud.getHeight() - 14;
        int railX = 50;
        // List width is 32% of the inner width minus 28, clamped to 150–190. For example, a width
        // of 600 gives 572*32/100 = 183, and a width of 464 gives 139, which is raised to 150.
        int listW = Math.max(150, Math.min(190, (hud.getWidth() - 28) * 32 / 100));
        // The detail column starts 16 px right of the list and stops 22 px before the right edge.
        int detailX = railX + listW + 16;
        int detailW = hud.getWidth() - 14 - 8 - detailX;

        renderTabs(hud, data, 14, paneY);
        renderRecipeList(hud, data, railX, paneY, listW, paneBottom);
        // A running job takes priority over the recipe detail, so amount and start controls are
        // unreachable during a job.
        if (data.job() != null) {
            renderJob(hud, data.job(), detailX, paneY, detailW, paneBottom);
        } else if (data.detail() != null) {
            renderDetail(hud, data.detail(), detailX, paneY, detailW, paneBottom);
        } else {
            hud.drawTitledLine(detailX + detailW / 2, (paneY + paneBottom) / 2,
                    Localization.translate("Tarif seçilmedi"), Localization.translate("Soldan bir tarif seç"));
        }
        renderToast(hud);
    }

    /* --------------------------------------------------------------- sekmeler */

    private void renderTabs(HudPanelRenderer hud, ProcessingViewData data, int x, int y) {
        int ry = y;
        for (int i = 0; i < data.tabs().size(); i++) {
            ProcessingViewData.Tab tab = data.tabs().get(i);
            // A selected tab gets no hover glow and no hit zone, so clicking it sends nothing.
            boolean hover = !tab.selected() && hud.isHovered(x, ry, RAIL_W, RAIL_H);
            float glow = hud.animate("cat:" + i, hover ? 1F : 0F, 14F);
            hud.drawAccentPanel(x, ry, RAIL_W, RAIL_H,
                    tab.selected() ? 0xF0C766 : 0x6E5A40, glow, tab.selected());
            int icon = 16;
            hud.drawItemSimple(x + (RAIL_W - icon) / 2 + 1, ry + (RAIL_H - icon) / 2, tab.icon());
            // Tabs with zero recipes are shaded but stay clickable.
            if (tab.count() == 0) hud.fillRect(x + 3, ry + 1, RAIL_W - 4, RAIL_H - 2, 0x99120E0B);
            if (tab.selected()) hud.fillRect(x + RAIL_W + 2, ry + 4, 2, RAIL_H - 8, 0xFFF0C766);
            // The loop index is copied into an effectively final local so the lambda can capture
            // it.
            int index = i;
            if (!tab.selected()) hud.addHitZone(x, ry, RAIL_W, RAIL_H, () -> selectTab(index));
            hud.addTooltip(x, ry, RAIL_W, RAIL_H, tab.label()
                    + "\n" + Localization.translate("{0} tarif", tab.count())
                    + (i < 9 ? "\n" + Localization.translate("Kısayol: {0}", i + 1) : ""));
            ry += RAIL_H + RAIL_GAP;
        }
    }

    private void selectTab(int index) {
        // The search is cleared before switching, so the new tab's list is not filtered by the old
        // query.
        search.setText("");
        sendCommand("tab", String.valueOf(index));
    }

    /* ---------------------------------------------------------------- liste */

    /** Tarifin sağ köşesindeki rozet: kilitliyse "Kilitli", değilse yapılabilecek en fazla adet. */
    private String recipeBadge(Recipe r) {
        // State 2 means locked; every other state shows the server's max count, e.g. "×5".
        return r.state() == 2 ? Localization.translate("Kilitli") : "×" + r.max();
    }

    /** Metnin başındaki ön eki, çevrilmemiş ya da çevrilmiş biçimiyle atar. */
    static String stripPrefix(String text, String english) {
        // Tries the literal prefix first, then its translation; "Çıktı: Demir" becomes "Demir".
        // Text without either prefix is returned unchanged.
        if (text.startsWith(english)) return text.substring(english.length());
        String translated = Localization.translate(english);
        return text.startsWith(translated) ? text.substring(translated.length()) : text;
    }

    private int stateColor(Recipe r) {
        // State 0 is green, 1 is red, and any other value is the dim locked color.
        return r.state() == 0 ? 0xFF9BCB6B
                : r.state() == 1 ? 0xFFE0715A : 0xFF6E604C;
    }

    private void renderRecipeList(HudPanelRenderer hud, ProcessingViewData data, int x, int top, int width, int bottom) {
        ProcessingViewData.Tab active = data.tabs().isEmpty() ? null
                : data.tabs().get(selectedTabIndex(data));
        // The header uses the selected tab's label, upper-cased with the current language's locale
        // so language-specific case rules apply.
        String left = active == null ? Localization.translate("TARİFLER")
                : active.label().toUpperCase(Locale.forLanguageTag(Localization.getCode()));
        hud.drawText(x, top, left, 0xFFF0D493, true);
        if (active != null) {
            hud.drawTextRight(x + width + 8, top, Localization.translate("{0} tarif", active.count()), 0xFFA8957A, false);
        }

        search.render(hud, "search", x, top + 12, width + 8, 16, Localization.translate("Tarif adına göre ara (Ctrl+F)"));
        // The checkbox's return value is used as its right edge, which gives the tooltip width
        // below.
        int checkbox = hud.drawCheckbox(x, top + 33, onlyMakeable,
                Localization.translate("Yalnız yapılabilenler"), () -> {
                    onlyMakeable = !onlyMakeable;
                    kit.scrollPane(LIST, 0, true);
                });
        hud.addTooltip(x, top + 33, checkbox - x, 12,
                Localization.translate("Malzemesi ve seviyesi yeten tarifleri göster"));

        visible.clear();
        // A recipe is listed only if it passes both filters: state 0 when onlyMakeable is on, and
        // the search match.
        for (Recipe recipe : data.recipes()) {
            if (onlyMakeable && recipe.state() != 0) continue;
            if (!search.matches(recipe.name())) continue;
            visible.add(recipe);
        }

        int listY = top + 50;
        int listH = bottom - listY;
        List<Integer> heights = new ArrayList<>();
        spans.clear();
        int total = 0;
        for (Recipe recipe : visible) {
            // Name width leaves room for the 24 px icon area, the badge and a 10 px gap.
            // renderRecipeRow repeats this formula, so rows wrap exactly as they are measured
            // here.
            int nameW = width - 24 - hud.textWidth(recipeBadge(recipe), false) - 10;
            // Row height is at least 22; a name wrapping to 3 lines gives 6 + 30 + 2 = 38.
            int rowH = Math.max(22, 6 + hud.wrapText(recipe.name(), nameW, false).size() * 10 + 2);
            heights.add(rowH);
            spans.add(new int[] {total, rowH});
            total += rowH + ROW_GAP;
        }
        hud.drawPanel(x - 3, listY - 3, width + 6, listH + 6, false);
        // The final ROW_GAP is not counted; with no rows the content height is clamped to 0.
        int scroll = hud.beginPane(LIST, x, listY, width, listH, Math.max(0, total - ROW_GAP));
        int ry = listY - scroll;
        for (int i = 0; i < visible.size(); i++) {
            int rowH = heights.get(i);
            // Only rows overlapping the viewport are drawn, but the offset still advances for
            // every row so positions match spans.
            if (ry + rowH >= listY && ry <= listY + listH) {
                renderRecipeRow(hud, visible.get(i), x, ry, width, rowH);
            }
            ry += rowH + ROW_GAP;
        }
        hud.endPane();

        // Empty-list text priority: the server's own message, then the no-match hint when a query
        // is typed, then the no-makeable hint.
        if (visible.isEmpty()) {
            if (data.empty() != null) {
                hud.drawTitledLine(x + width / 2, listY + listH / 2, data.empty(), null);
            } else if (!search.getText().isBlank()) {
                hud.drawTitledLine(x + width / 2, listY + listH / 2,
                        Localization.translate("Eşleşen tarif yok"), Localization.translate("Aramayı değiştir"));
            } else {
                hud.drawTitledLine(x + width / 2, listY + listH / 2,
                        Localization.translate("Yapılabilir tarif yok"), Localization.translate("Malzeme topla"));
            }
        }
    }

    private void renderRecipeRow(HudPanelRenderer hud, Recipe recipe, int x, int y, int width, int height) {
        // A selected row gets no click action, so re-clicking it sends no "select" command.
        hud.drawRow("r:" + recipe.id(), x, y, width, height, recipe.selected(),
                recipe.selected() ? null : commandAction("select", recipe.id()));
        int icon = 18;
        hud.drawSquareFrame(x + 3, y + (height - icon) / 2, icon, 0f);
        hud.drawItemSimple(x + 4, y + (height - icon) / 2 + 1, recipe.icon());
        // Locked recipes get a dark overlay on the icon.
        if (recipe.state() == 2) hud.fillRect(x + 4, y + (height - icon) / 2 + 1, icon - 2, icon - 2, 0xA0120E0B);
        String badge = recipeBadge(recipe);
        int nameW = width - 24 - hud.textWidth(badge, false) - 10;
        List<String> lines = hud.wrapText(recipe.name(), nameW, false);
        // Vertically centers the wrapped name block inside the row.
        int lineY = y + (height - lines.size() * 10) / 2 + 1;
        int color = recipe.selected() ? 0xFFF0D493
                : recipe.state() == 0 ? 0xFFEADBC0
                : recipe.state() == 1 ? 0xFFA8957A : 0xFF6E604C;
        for (String line : lines) {
            hud.drawText(x + 25, lineY, line, color, recipe.selected());
            lineY += 10;
        }
        hud.drawTextRight(x + width - 5, y + (height - 8) / 2, badge, stateColor(recipe), false);
        String hint = recipe.selected() ? null : Localization.translate("Tıkla: seç (↑ / ↓)");
        // A non-empty rich tip uses the footer tooltip with the hint; otherwise the plain tooltip
        // text gets the hint appended.
        if (recipe.tip() != null && !recipe.tip().isEmpty()) {
            hud.drawTooltipWithFooter(x, y, width, height, recipe.tip(), hint);
        } else {
            hud.addTooltip(x, y, width, height, recipe.tooltip() + (hint == null ? "" : "\n" + hint));
        }
    }

    /* ---------------------------------------------------------------- detay */

    private void renderDetail(HudPanelRenderer hud, CraftDetail detail, int x, int top, int width, int bottom) {
        // The icon well brightens on hover through its own animation key.
        hud.drawSquareFrame(x, top, WELL, hud.animate("well",
                hud.isHovered(x, top, WELL, WELL) ? 1f : 0f, 12f));
        // If drawItemOrIcon returns false, the icon is drawn as a plain 16 px item centered in the
        // well.
        if (!hud.drawItemOrIcon(x + 4, top + 4, detail.icon(), true, 0xFFFFFFFF)) {
            hud.drawItemSimple(x + (WELL - 16) / 2, top + (WELL - 16) / 2, detail.icon());
        }
        renderTooltip(hud, x, top, WELL, WELL, detail.tip(), detail.name(), null);
        int textX = x + WELL + 8;
        int textW = width - WELL - 8;
        int ty = top + 1;
        for (String line : hud.wrapText(detail.name(), textW, true)) {
            hud.drawText(textX, ty, line, 0xFFF0D493, true);
            ty += 10;
        }
        for (String line : hud.wrapText(detail.sub(), textW, false)) {
            hud.drawText(textX, ty, line, detail.levelOk() ? 0xFFA8957A : 0xFFE0715A, false);
            ty += 10;
        }
        hud.drawText(textX, ty, detail.canMake(), detail.max() > 0 ? 0xFF9BCB6B : 0xFFE0715A, false);
        ty += 10;
        // The scroll pane starts 6 px below whichever is lower, the icon well or the header text.
        int paneY = Math.max(top + WELL, ty) + 6;

        // The controls occupy a fixed 40 px strip at the bottom; the pane height is whatever
        // remains above it.
        int controlsH = 40;
        int controlsY = bottom - controlsH;
        renderDetailControls(hud, detail, x, controlsY, width);

        int paneH = controlsY - 6 - paneY;
        // Timing text is split on " · " into separate bullet lines.
        List<String> times = new ArrayList<>(List.of(detail.timing().split(" · ")));
        String output = stripPrefix(detail.output(), "Çıktı: ");
        List<String> lucky = detail.lucky() == null ? List.of() : hud.wrapText(detail.lucky(), width - 12, false);
        List<String> warning = detail.warning() == null ? List.of()
                : hud.wrapText("⚠ " + detail.warning(), width - 12, false);
        // The content height must mirror the drawing steps below. It counts the 12 px label, each
        // ingredient row + 2, 6 + 12 for the output label, MAT_H + 2, each optional wrapped block
        // + 4, and 6 + 12 + 10 per timing line. Changing the layout without changing this sum
        // breaks the scrolling.
        int content = 12;
        for (RecipeInput input : detail.inputs()) content += ingredientRowHeight(hud, input, width) + 2;
        content += 6 + 12 + MAT_H + 2
                + (lucky.isEmpty() ? 0 : lucky.size() * 10 + 4)
                + (warning.isEmpty() ? 0 : warning.size() * 10 + 4)
                + 6 + 12 + times.size() * 10;

        int scroll = hud.beginPane(BODY, x, paneY, width, paneH, content);
        int gy = paneY - scroll;
        // The ingredients are labelled as for one operation; the totals for the chosen amount are
        // in detail.total() under the controls.
        hud.drawLabelWithRule(x, gy, width, Localization.translate("MALZEMELER (1 işlem)"));
        gy += 12;
        for (RecipeInput input : detail.inputs()) {
            int rowH = ingredientRowHeight(hud, input, width);
            renderIngredient(hud, input, x, gy, width, rowH);
            gy += rowH + 2;
        }

        gy += 6;
        hud.drawLabelWithRule(x, gy, width, Localization.translate("ÇIKTI"));
        gy += 12;
        hud.fillRect(x, gy, width, MAT_H, 0x18F0C766);
        hud.drawBorder(x, gy, width, MAT_H, 0x40C9A04A);
        hud.drawSquareFrame(x + 1, gy + 1, MAT_H - 2, 0f);
        hud.drawItemSimple(x + 2, gy + 2, detail.icon());
        hud.drawText(x + MAT_H + 4, gy + 6, output, 0xFFF0D493, false);
        renderTooltip(hud, x, gy, width, MAT_H, detail.tip(), null, null);
        gy += MAT_H + 2;
        if (!lucky.isEmpty()) {
            gy += 2;
            for (String line : lucky) {
                hud.drawText(x + 4, gy, line, 0xFFF0C766, false);
                gy += 10;
            }
            gy += 2;
        }
        if (!warning.isEmpty()) {
            gy += 2;
            for (String line : warning) {
                hud.drawText(x + 4, gy, line, 0xFFE0715A, false);
                gy += 10;
            }
            gy += 2;
        }

        gy += 6;
        hud.drawLabelWithRule(x, gy, width, Localization.translate("SÜRE VE KAZANÇ"));
        gy += 12;
        for (String line : times) {
            hud.drawText(x + 4, gy, "• " + line, 0xFFA8957A, false);
            gy += 10;
        }
        hud.endPane();
    }

    private int ingredientRowHeight(HudPanelRenderer hud, RecipeInput input, int width) {
        // Uses the same wrap width as renderIngredient; the result is at least MAT_H, and a name
        // wrapping to 3 lines gives 34.
        return Math.max(MAT_H, hud.wrapText(input.need() + " " + input.name(),
                width - 24 - hud.textWidth(input.have(), false) - 10, false).size() * 10 + 4);
    }

    private void renderIngredient(HudPanelRenderer hud, RecipeInput input, int x, int y, int width, int height) {
        // Rows whose ingredients are short get a red tint.
        hud.fillRect(x, y, width, height, input.enough() ? 0x10FFFFFF : 0x18E0715A);
        int icon = MAT_H - 2;
        hud.drawSquareFrame(x + 1, y + (height - icon) / 2, icon, 0f);
        if (input.icon() != null && !input.icon().isEmpty()) {
            hud.drawItemSimple(x + 2, y + (height - icon) / 2 + 1, input.icon());
        } else {
            hud.drawTextCenter(x + 10, y + (height - 8) / 2, "•", 0xFF6E604C, false);
        }
        int countW = hud.textWidth(input.have(), false);
        List<String> lines = hud.wrapText(input.need() + " " + input.name(),
                width - 24 - countW - 10, false);
        int line = y + (height - lines.size() * 10) / 2 + 1;
        for (String text : lines) {
            hud.drawText(x + MAT_H + 4, line, text, 0xFFEADBC0, false);
            line += 10;
        }
        hud.drawTextRight(x + width - 4, y + (height - 8) / 2, input.have(),
                input.enough() ? 0xFF9BCB6B : 0xFFE0715A, false);
        // One summary line for the tooltip, with an extra warning line when the ingredient does
        // not cover the chosen amount.
        String amountLine = Localization.translate("1 işlem: {0} · {1}", input.need(), input.have())
                + (input.enough() ? "" : "\n" + Localization.translate("Bu adet için yetmiyor"));
        renderTooltip(hud, x, y, width, height, input.tip(), input.name() + "\n" + amountLine, amountLine);
    }

    private static void renderTooltip(HudPanelRenderer hud, int x, int y, int width, int height,
                                      String tip, String fallbackTitle, String fallbackBody) {
        // A non-empty tip becomes a rich tooltip with fallbackBody as its footer. Otherwise
        // fallbackTitle is used if set, and with neither there is no tooltip.
        if (tip != null && !tip.isEmpty()) hud.drawTooltipWithFooter(x, y, width, height, tip, fallbackBody);
        else if (fallbackTitle != null) hud.addTooltip(x, y, width, height, fallbackTitle);
    }

    private void renderDetailControls(HudPanelRenderer hud, CraftDetail detail, int x, int y, int width) {
        hud.fillRect(x, y - 3, width, 1, 0xFF3A2E24);

        // canMore caps at max(1, max), so with max 0 the amount stays at 1 and "+" is disabled.
        boolean canLess = detail.amount() > 1;
        boolean canMore = detail.amount() < Math.max(1, detail.max());
        // The nested calls place the buttons left to right, each returning the next x: −10, −1,
        // then the amount field.
        int cx = renderStepButton(hud, "m1", renderStepButton(hud, "m10", x, y,
                "−10", canLess, "-10", Localization.translate("Adet −10 (Shift + -)")), y,
                "−1", canLess, "-1", Localization.translate("Adet −1 (-)"));
        int fieldW = 34;
        // The field is overwritten with the server amount only while it is not being edited, so
        // typing is not replaced mid-entry.
        if (!amount.isActive()) amount.setText(String.valueOf(detail.amount()));
        amount.render(hud, "amount", cx, y, fieldW, 16,
                Localization.translate("Adet: {0}\nYaz ve Enter'a bas", detail.amount()));
        cx += fieldW + 4;
        // The inner call places +1 first and the outer call places +10 after it.
        cx = renderStepButton(hud, "p10", renderStepButton(hud, "p1", cx, y,
                "+1", canMore, "1", Localization.translate("Adet +1 (+)")), y,
                "+10", canMore, "10", Localization.translate("Adet +10 (Shift + +)"));
        int maxW = hud.textWidth(Localization.translate("MAKS"), false) + 16;
        // MAKS is drawn only if it fits inside the column.
        if (cx + 2 + maxW <= x + width) {
            // Button state 0 when more than one fits; otherwise state 3 with no action.
            hud.drawButton("max", cx + 2, y, maxW, 16, Localization.translate("MAKS"),
                    detail.max() > 1 ? 0 : 3, false, detail.max() > 1 ? commandAction("max", "") : null);
            hud.addTooltip(cx + 2, y, maxW, 16, Localization.translate("Yapabileceğin kadar: {0} (M)", detail.max()));
        }

        int startY = y + 20;
        boolean armed = detail.armed();
        // An armed detail shows the confirm label; the server decides when it is armed, and the
        // client just sends "start" again.
        String label = armed ? Localization.translate("ONAYLA: ERİT") : Localization.translate("BAŞLAT");
        int btnW = Math.max(72, hud.textWidth(label, true) + 24);
        // Button state: 3 when the recipe can't start, 2 when armed, 1 otherwise.
        int state = !detail.canStart() ? 3 : armed ? 2 : 1;
        hud.drawButton("start", x + width - btnW, startY, btnW, 18, label, state,
                detail.canStart(), detail.canStart() ? this::startCrafting : null);
        // Tooltip text: armed shows the confirm hint and warning; an unarmed recipe with a warning
        // adds the two-click notice; otherwise only startTip.
        String startTip = armed
                ? Localization.translate("Tekrar tıkla: eşyayı erit") + "\n" + detail.warning()
                : detail.warning() != null
                ? detail.startTip() + "\n" + detail.warning() + "\n" + Localization.translate("İki tıkla onaylanır")
                : detail.startTip();
        hud.addTooltip(x + width - btnW, startY, btnW, 18,
                startTip + (detail.canStart() ? "\n" + Localization.translate("Kısayol: {0}", "Enter") : ""));

        List<String> totalLines = hud.wrapText(detail.total(), width - btnW - 8, false);
        // A single total line is moved down 5 px to center it beside the 18 px button.
        int ty = startY + (totalLines.size() > 1 ? 0 : 5);
        for (String line : totalLines) {
            hud.drawText(x, ty, line, 0xFFA8957A, false);
            ty += 10;
        }
        // Decays toward 0 after startCrafting snaps it to 1; the border alpha is flash * 192.
        float flash = hud.animate("startflash", 0f, 3f);
        if (flash > 0.01f) {
            hud.drawBorder(x + width - btnW - 2, startY - 2, btnW + 4, 22, ((int) (flash * 192) << 24) | 0xF0D493);
        }
    }

    private int renderStepButton(HudPanelRenderer hud, String key, int x, int y, String label,
                                 boolean enabled, String delta, String tip) {
        // The button is 16 px wider than its label; the return value adds a 4 px gap for the next
        // button.
        int width = hud.textWidth(label, false) + 16;
        hud.drawButton(key, x, y, width, 16, label, enabled ? 0 : 3, false,
                enabled ? commandAction("amount", delta) : null);
        hud.addTooltip(x, y, width, 16, tip);
        return x + width + 4;
    }

    private void startCrafting() {
        kit.snapAnim("startflash", 1f);
        sendCommand("start", "");
    }

    /**
     * Parses the field, clamps it to 1–9999 and sends the difference from the server amount; with
     * a current amount of 3, typing 12 sends "9". An empty or non-numeric value, or one too large
     * for an int, throws and restores the server amount.
     */
    private void commitAmount() {
        ProcessingViewData data = view;
        // Unfocused first, so renderDetailControls can sync the field text again on the next
        // frame.
        amount.unfocus();
        // Without a view or a detail there is nothing to compare against, so the typed text is
        // left as is.
        if (data == null || data.detail() == null) return;
        try {
            int desired = Math.max(1, Math.min(9999, Integer.parseInt(amount.getText().trim())));
            int delta = desired - data.detail().amount();
            if (delta != 0) sendCommand("amount", String.valueOf(delta));
        } catch (NumberFormatException ignored) {
            amount.setText(String.valueOf(data.detail().amount()));
        }
    }

    /* ----------------------------------------------------------------- işlem */

    private void renderJob(HudPanelRenderer hud, CraftJob job, int x, int top, int width, int bottom) {
        float pop = hud.animate("jobflash", 0f, 1.6f);
        int icon = 48;
        // Border alpha pulses as 64 + 96 × pulse, shifted into the top byte over the gold color.
        hud.drawBorder(x - 1, top - 1, icon + 2, icon + 2,
                ((int) (64 + 96 * hud.pulse(1.8f)) << 24) | 0xF0C766);
        hud.drawSquareFrame(x, top, icon, 1f);
        if (!hud.drawItemOrIcon(x + 8, top + 8, job.icon(), true, 0xFFFFFFFF)) {
            hud.drawItemSimple(x + 16, top + 16, job.icon());
        }
        // Flash overlay drawn only while the jobflash value from applyView is still visible.
        if (pop > 0.01f) hud.fillRect(x + 1, top + 1, icon - 2, icon - 2, ((int) (pop * 128) << 24) | 0xF0D493);

        int textX = x + icon + 10;
        int textW = width - icon - 10;
        int ty = top + 2;
        hud.drawText(textX, ty, Localization.translate("İŞLENİYOR"), 0xFF6E604C, false);
        ty += 11;
        for (String line : hud.wrapText(job.name(), textW, true)) {
            hud.drawText(textX, ty, line, 0xFFF0D493, true);
            ty += 10;
        }
        hud.drawText(textX, ty + 1, job.progress(), 0xFFEADBC0, false);

        // The progress section starts 10 px below whichever is lower, the icon or the text.
        int by = Math.max(top + icon, ty + 11) + 10;
        // The fraction is clamped to 0–1 and floored, so 0.537 shows %53 and values above 1 show
        // %100.
        int percent = (int) Math.floor(Math.max(0.0, Math.min(1.0, job.fraction())) * 100.0);
        hud.drawText(x, by, Localization.translate("Toplam ilerleme"), 0xFFA8957A, false);
        hud.drawTextRight(x + width, by, "%" + percent, 0xFFF0C766, true);
        by += 11;
        hud.drawProgressBar("job", x, by, width, 8, job.fraction(), 0x9BCB6B);
        by += 13;
        hud.drawText(x, by, Localization.translate("Sıradaki işlem"), 0xFFA8957A, false);
        by += 11;
        hud.drawProgressBar("unit", x, by, width, 4, job.unitFraction(), 0xE0B456);
        by += 10;
        hud.drawText(x, by, job.remaining(), 0xFFEADBC0, false);
        by += 14;

        /* Alt kısım: kaydırmalı not ve iptal düğmesi. */
        int actionsY = bottom - 18;
        List<String> lines = hud.wrapText(Localization.translate(JOB_NOTE), width, false);
        // The note pane keeps at least 10 px of height even when the space above the cancel button
        // runs out.
        int paneH = Math.max(10, actionsY - 6 - by);
        int paneContent = lines.size() * 10;
        int scroll = hud.beginPane("jobnote", x, by, width, paneH, paneContent);
        int ly = by - scroll;
        for (String line : lines) {
            hud.drawText(x, ly, line, 0xFF6E604C, false);
            ly += 10;
        }
        hud.endPane();

        String label = job.armed() ? Localization.translate("ONAYLA: İPTAL") : Localization.translate("İPTAL ET");
        int width2 = Math.max(96, hud.textWidth(label, job.armed()) + 24);
        // Cancel always sends "cancel"; the server switches between arming and confirming, and the
        // screen only reflects job.armed().
        hud.drawButton("cancel", x + width - width2, actionsY, width2, 18, label,
                job.armed() ? 2 : 0, job.armed(), commandAction("cancel", ""));
        hud.addTooltip(x + width - width2, actionsY, width2, 18, job.armed()
                ? Localization.translate("Tekrar tıkla: işlemeyi iptal et")
                : Localization.translate("Yapılmamış işlemlerin malzemeleri ve ücreti geri verilir (ikinci tıkla onay)"));
        if (job.armed()) {
            // The confirm window length is only stated in this text; the client keeps no timer.
            hud.drawText(x, actionsY + 5, Localization.translate("5 sn içinde tekrar tıkla"), 0xFFE0715A, false);
        }
    }

    /* ------------------------------------------------------------ uyarı kutusu */

    private void renderToast(HudPanelRenderer hud) {
        if (toast == null) return;
        long age = System.currentTimeMillis() - toastAt;
        // The toast stays fully visible for 4000 ms and then fades for 500 ms; at 4250 ms fade is
        // 0.5, and after 4500 ms it is cleared.
        if (age > 4500) { toast = null; return; }
        /* 4 sn tam görünür, sonra yarım saniyede söner. */
        float fade = age < 4000 ? 1f : 1f - (age - 4000) / 500f;
        float appear = hud.animate("toastin", 1f, 10f);
        int maxW = Math.min(320, hud.getWidth() - 80);
        List<String> lines = hud.wrapText(toast, maxW - 20, false);
        int widest = 0;
        for (String line : lines) widest = Math.max(widest, hud.textWidth(line, false));
        int w = widest + 20;
        int h = lines.size() * 10 + 10;
        int x = (hud.getWidth() - w) / 2;
        // Slides up 10 px into place as appear goes from 0 to 1.
        int y = hud.getHeight() - 14 - h - 4 + Math.round((1f - appear) * 10);
        // The background alpha peaks at 0xF0 and the text alpha at 0xFF, both scaled by fade.
        int alpha = (int) (fade * 0xF0);
        hud.fillRect(x, y, w, h, (alpha << 24) | 0xC9A04A);
        hud.fillRect(x + 1, y + 1, w - 2, h - 2, (alpha << 24) | 0x221A12);
        int line = y + 6;
        for (String text : lines) {
            hud.drawTextCenter(x + w / 2, line, text, ((int) (fade * 0xFF) << 24) | 0xF0D493, false);
            line += 10;
        }
    }

    /* -------------------------------------------------------------- etkileşim */

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click outside the search box unfocuses it, and a click outside an active amount
        // field commits the typed value before normal click handling.
        if (event.button() == 0) {
            if (!search.isHovered(event.x(), event.y())) search.unfocus();
            if (amount.isActive() && !amount.isHovered(event.x(), event.y())) commitAmount();
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        ProcessingViewData data = view;
        // GLFW key codes: 257 and 335 are Enter and keypad Enter, 256 Escape, 258 Tab.
        boolean submit = keyCode == 257 || keyCode == 335;
        if (amount.isActive()) {
            // While the amount field is active, Enter, Escape and Tab all commit; other keys
            // return false so the field receives them.
            if (submit || keyCode == 256 || keyCode == 258) { commitAmount(); return true; }
            return false;
        }
        if (search.isActive()) {
            if (submit || keyCode == 256) { search.unfocus(); return true; }
            return false;
        }
        if (data == null) return false;
        // GLFW modifier bits: 1 is Shift and 2 is Control; key 70 is F.
        boolean shift = (modifiers & 1) != 0;
        if (keyCode == 70 && (modifiers & 2) != 0) {
            setFocused(search.getBox());
            search.getBox().setFocused(true);
            return true;
        }
        // Keys 1–9 select tabs 0–8; a key pointing at a missing or already-selected tab is still
        // consumed.
        if (keyCode >= 49 && keyCode <= 57) {
            int tab = keyCode - 49;
            if (tab < data.tabs().size() && !data.tabs().get(tab).selected()) {
                playClickSound();
                selectTab(tab);
            }
            return true;
        }
        if (keyCode == 258 && !data.tabs().isEmpty()) {
            playClickSound();
            // floorMod wraps both ways, so Shift+Tab on tab 0 selects the last tab.
            selectTab(Math.floorMod(selectedTabIndex(data) + (shift ? -1 : 1), data.tabs().size()));
            return true;
        }
        // 265 is Up and 264 is Down.
        if (keyCode == 265 || keyCode == 264) {
            moveSelection(keyCode == 264 ? 1 : -1);
            return true;
        }
        CraftDetail detail = data.detail();
        // Amount, max and start shortcuts work only when no job is running. They use the same
        // limits as the on-screen buttons: 61 and 334 are "=" and keypad "+", 45 and 333 are "-"
        // and keypad "-", and 77 is M.
        if (data.job() == null && detail != null) {
            if (keyCode == 61 || keyCode == 334) {
                if (detail.amount() < Math.max(1, detail.max())) sendCommand("amount", shift ? "10" : "1");
                return true;
            }
            if (keyCode == 45 || keyCode == 333) {
                if (detail.amount() > 1) sendCommand("amount", shift ? "-10" : "-1");
                return true;
            }
            if (keyCode == 77) {
                if (detail.max() > 1) sendCommand("max", "");
                return true;
            }
            if (submit) {
                if (detail.canStart()) { playClickSound(); startCrafting(); }
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the selected recipe in the filtered list, or picks the first when none is selected. It
     * clamps to the list ends, so Down on the last row does nothing, then sends "select" and
     * scrolls that row's span into view.
     */
    private void moveSelection(int dir) {
        if (visible.isEmpty()) return;
        int current = -1;
        for (int i = 0; i < visible.size(); i++) if (visible.get(i).selected()) current = i;
        int next = current < 0 ? 0 : Math.max(0, Math.min(visible.size() - 1, current + dir));
        if (next == current) return;
        playClickSound();
        sendCommand("select", visible.get(next).id());
        // Guards against spans being shorter than visible before reading the row's offsets.
        if (next < spans.size()) {
            kit.ensureVisible(LIST, spans.get(next)[0], spans.get(next)[0] + spans.get(next)[1]);
        }
    }

}
