/*
 * Client-side hunting-spot browser drawn from a static snapshot that only setView replaces. The
 * screen never changes filter, detail tab or selection itself: clicks and shortcuts send "filter",
 * "detail", "pick" or "NAV" through sendAction, and new values appear only when a later snapshot
 * arrives. renderContent reads the snapshot once per frame and lays out a left list (filter tabs,
 * a search EditBox placed over a drawn slot, scrollable rows with AP bars) and a right detail pane
 * (tabs, scrollable body, pinned map button). Search text stays local; filterSpots applies it for
 * both drawing and arrow-key navigation. Detail content is measured with draw=false before its
 * scroll pane opens, then drawn with draw=true.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Hunting spot browser: a searchable spot list with AP range bars, and a detail pane with spot info, monsters and drops. */
@Environment(EnvType.CLIENT)
public class SpotScreen extends PanelScreen {
    /**
     * Scroll-pane keys: one pane is always addressed by the same string in beginPane,
     * ensureVisible and kit.scrollPane.
     */
    static final String LIST = "spot_list";
    static final String DETAIL = "spot_detail";
    /**
     * Indexed by filter tab index in drawSpotList, so it needs at least as many entries as
     * SpotScreenData.FILTERS.
     */
    static final String[] FILTER_TIPS = {"Bütün bölgeler", "AP'ine uygun bölgeler", "Zindan, boss ve grup bölgeleri"};

    /**
     * Shared by all instances and volatile so a snapshot written by setView is seen by the render
     * thread. It stays null until the first setView, which renderContent shows as a loading state.
     * Readers copy it into a local so one frame or key press works on a single snapshot.
     */
    private static volatile SpotScreenData view;
    /**
     * Created in init; every use checks for null because rendering or input could reach it before
     * init has run.
     */
    private EditBox search;
    /**
     * Id of the selected spot last scrolled into view, so ensureVisible runs once per selection
     * change instead of every frame fighting the user's own scrolling.
     */
    private String lastSelected;

    public SpotScreen() {
        super(Localization.translate("Av Bölgeleri"));
    }

    public static void setView(SpotScreenData data) {
        view = data;
    }

    /**
     * Only sends an "open" request; it neither builds nor shows a screen.
     */
    public static void open() {
        sendAction("open", "");
    }

    /**
     * Fixed sizes in panel units; renderContent's margins and list-width clamp are laid out inside
     * this width.
     */
    @Override protected int getPanelWidth() { return 620; }
    @Override protected int getPanelHeight() { return 340; }
    @Override protected int getInnerWidth() { return 464; }
    @Override protected int getInnerHeight() { return 254; }
    @Override protected String getMainPane() { return DETAIL; }

    @Override
    protected void init() {
        super.init();
        // Search box: added as a widget, hidden until the list places it.
        search = addWidget(new EditBox(font, 0, 0, 10, 10, Component.literal(Localization.translate("Bölge ara"))));
        // Caps the search query at 32 characters.
        search.setMaxLength(32);
        search.setBordered(false);
        search.setHint(Component.literal(Localization.translate("Bölge ara")));
        // Hidden until drawSpotList positions it; renderContent hides it again at the start of
        // every frame.
        search.setVisible(false);
    }

    /**
     * The payload is a JSON string {"op":…, "arg":…}; a null arg becomes "" so "arg" is always a
     * string property.
     */
    static void sendAction(String op, String arg) {
        JsonObject json = new JsonObject();
        json.addProperty("op", op);
        json.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new SpotViewActionPayload(json.toString()));
    }

    /**
     * Wraps an action for buttons, hit zones and Enter; "NAV" closes the screen right after
     * sending, every other op leaves it open.
     */
    private Runnable actionOf(String op, String arg) {
        return () -> {
            sendAction(op, arg);
            if ("NAV".equals(op)) onClose();
        };
    }

    /** The character's AP: the first number after "AP" in the AP/DP text, 0 if there is none. */
    static int parseApValue(SpotScreenData v) {
        // Example: "AP 245 / DP 300" gives apIndex 0; scanning from index 2 skips the space,
        // collects 2, 4, 5, and stops at the next space, giving 245. Non-digits before the first
        // digit are skipped, so "AP: 245" works too.
        String apDp = v.apDp() == null ? "" : v.apDp();
        int apIndex = apDp.indexOf("AP");
        if (apIndex < 0) return 0;
        StringBuilder digits = new StringBuilder();
        for (int i = apIndex + 2; i < apDp.length(); i++) {
            char c = apDp.charAt(i);
            if (Character.isDigit(c)) {
                digits.append(c);
            } else if (!digits.isEmpty()) {
                break;
            }
        }
        try {
            return digits.isEmpty() ? 0 : Integer.parseInt(digits.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The visible spots: the view's spots narrowed by the search box ("" = no narrowing). */
    private List<SpotScreenData.Spot> filterSpots(SpotScreenData v) {
        String query = search == null ? "" : search.getValue().trim().toLowerCase(java.util.Locale.forLanguageTag("tr"));
        if (query.isEmpty()) return v.spots();
        List<SpotScreenData.Spot> out = new ArrayList<>();
        for (SpotScreenData.Spot spot : v.spots()) {
            // Name and region are joined with a space, so one substring can match across both; a
            // null region counts as empty.
            String hay = (spot.name() + " " + (spot.region() == null ? "" : spot.region())).toLowerCase(java.util.Locale.forLanguageTag("tr"));
            if (hay.contains(query)) out.add(spot);
        }
        return out;
    }

    /** The AP-axis upper bound for every bar: the highest of the player's AP and all spot values, times 1.1 plus 10, at least 10. */
    private static int computeScale(SpotScreenData snapshot) {
        // Uses every spot in the snapshot, not the search result, so typing does not rescale the
        // bars. Example: AP 245 and highest cap 300 give (int)(300 × 1.1) + 10 = 340; all zeros
        // give 10.
        int max = parseApValue(snapshot);
        for (SpotScreenData.Spot spot : snapshot.spots()) max = Math.max(max, Math.max(spot.capAp(), spot.minAp()));
        return Math.max(10, (int) (max * 1.1) + 10);
    }

    /** AP bar: a track, an animated band from the recommended AP to the AP cap, and a needle at the character's AP. */
    private static void drawApBar(HudPanelRenderer panel, String key, int x, int y, int width, int height, int min, int cap, int apValue, int scale) {
        // Positions use long arithmetic so width × value cannot overflow. Example: width 200, min
        // 120, cap 300, scale 340 puts the band at x+70..x+176. A cap below min collapses the band
        // onto min, and a negative min is drawn from x.
        panel.fillRect(x, y, width, height, 0xFF0C0906);
        int a0 = x + (int) ((long) width * Math.max(0, min) / scale);
        int a1 = x + (int) ((long) width * Math.max(min, cap) / scale);
        // Edges ease toward their targets under per-key animation ids, so the band slides when
        // values or scale change.
        float left = panel.animate("ra:" + key, a0, 10.0f);
        float right = panel.animate("rb:" + key, a1, 10.0f);
        int l = Math.round(left);
        // The band stays at least 1 px wide even when both edges meet.
        int r = Math.max(l + 1, Math.round(right));
        panel.fillGradientRect(l, y, r - l, height, 0xFF7FAF55, 0xFF4E6E34);
        // The needle is clamped to the right end when AP exceeds the scale; it is 2 px wide and
        // sticks out 2 px above and below the track.
        int cx = x + (int) ((long) (width - 1) * Math.min(apValue, scale) / scale);
        panel.fillRect(cx, y - 2, 2, height + 4, 0xFFF0D493);
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        SpotScreenData snapshot = view;
        // Hidden first so the box stays invisible during loading and extractExtraContent skips it;
        // drawSpotList shows it again.
        if (search != null) search.setVisible(false);
        panel.drawCloseButton(this::onClose);
        if (snapshot == null) {
            panel.drawHeader(Localization.translate("AV BÖLGELERİ"), null);
            panel.drawTitledLine(panel.getWidth() / 2, panel.getHeight() / 2, Localization.translate("Av bölgeleri yükleniyor"), Localization.translate("Sunucudan bilgiler bekleniyor"));
            return;
        }
        panel.drawHeader(snapshot.title(), null);
        // The player's AP/DP tag, left of the close button.
        String apDpText = Localization.translate("Senin {0}", snapshot.apDp());
        int tagWidth = panel.textWidth(apDpText, false) + 10;
        // Reserves 38 px at the right edge (14 + 16 + 8) so the tag ends left of the close button.
        int tagX = panel.getWidth() - 14 - 16 - 8 - tagWidth;
        panel.drawTag(tagX, 8, apDpText, 0xF0C766, false);
        panel.addTooltip(tagX, 8, tagWidth, 13, Localization.translate("Karakterinin AP ve DP değeri\nYeşil bant: önerilen AP'den AP sınırına; altın çizgi: senin AP'in"));
        int top = 36;
        int bottom = panel.getHeight() - 14;
        // List width is two fifths of the inner width, clamped to 186..240; at 620 wide that is
        // (592 × 2) / 5 = 236.
        int listWidth = Math.max(186, Math.min(240, (panel.getWidth() - 28) * 2 / 5));
        drawSpotList(panel, snapshot, 14, top, listWidth, bottom);
        // The detail pane starts 14 px right of the list and ends 8 px before the right margin.
        drawDetailPanel(panel, snapshot, 14 + listWidth + 14, top, panel.getWidth() - 14 - 8, bottom);
    }

    private void drawSpotList(HudPanelRenderer panel, SpotScreenData snapshot, int x, int y, int width, int bottom) {
        // Filter tabs.
        int tx = x;
        for (int i = 0; i < SpotScreenData.FILTERS.length; i++) {
            String label = Localization.translate(SpotScreenData.FILTERS[i]);
            int tabWidth = panel.textWidth(label, false) + 16;
            boolean active = i == snapshot.filter();
            // The active tab gets no action, so clicking the current filter sends nothing; the
            // tooltip's shortcut number i + 1 matches keys 1 to 3.
            panel.drawButton("f" + i, tx, y - 2, tabWidth, 15, label, active ? 0 : 4, false, active ? null : actionOf("filter", String.valueOf(i)));
            if (active) panel.fillRect(tx + 3, y + 12, tabWidth - 6, 1, 0xFFF0C766);
            panel.addTooltip(tx, y - 2, tabWidth, 15, Localization.translate(FILTER_TIPS[i]) + "\n" + Localization.translate("Kısayol: {0} (F ile değiştir)", i + 1));
            tx += tabWidth + 4;
        }
        // Search slot: a styled box with the EditBox placed over it.
        int searchY = y + 18;
        int searchH = 16;
        panel.drawSlot(x, searchY, width, searchH, search != null && search.isFocused());
        if (search != null) {
            // The EditBox lives in screen coordinates while the slot is in panel units, so
            // position and size are converted and rescaled every frame to follow window scaling.
            search.setX(panel.toScreenX(x + 6));
            search.setY(panel.toScreenY(searchY + (searchH - 8) / 2));
            search.setWidth(Math.max(10, Math.round((width - 12) * panel.getScale())));
            search.setHeight(Math.max(8, Math.round(9 * panel.getScale())));
            search.setVisible(true);
            panel.addTooltip(x, searchY, width, searchH, Localization.translate("Bölge adına ya da yerine göre ara (Ctrl+F)"));
        }
        // Spot rows in the scroll pane; rows outside the pane are skipped.
        int listY = searchY + searchH + 6;
        int listH = bottom - listY;
        List<SpotScreenData.Spot> spots = filterSpots(snapshot);
        int scale = computeScale(snapshot);
        int apValue = parseApValue(snapshot);
        int rowWidth = width - 8;
        // Rows are measured before the pane opens because beginPane needs the full content height.
        // Example: rows of 32, 42 and 32 add 4 px after each for 118, and the trailing gap is
        // dropped to pass 114.
        List<Integer> heights = new ArrayList<>();
        int totalHeight = 0;
        for (SpotScreenData.Spot spot : spots) {
            int rowHeight = measureRow(panel, spot, rowWidth);
            heights.add(rowHeight);
            totalHeight += rowHeight + 4;
        }
        panel.drawPanel(x - 2, listY - 2, width + 4, listH + 4, false);
        int innerY = panel.beginPane(LIST, x, listY, rowWidth, listH, Math.max(0, totalHeight - 4));
        // rowY - shift is a row's offset from the content top, the form ensureVisible takes; rowY
        // itself is compared with listY..listY+listH.
        int shift = listY - innerY;
        int rowY = shift;
        for (int i = 0; i < spots.size(); i++) {
            int rowHeight = heights.get(i);
            SpotScreenData.Spot spot = spots.get(i);
            // Scrolls a newly selected row into view once; if search hides the selected spot,
            // lastSelected is left unchanged.
            if (spot.selected() && !spot.id().equals(lastSelected)) {
                lastSelected = spot.id();
                panel.ensureVisible(LIST, rowY - shift, rowY - shift + rowHeight);
            }
            // Rows wholly outside the pane are skipped; partly visible ones are still drawn.
            if (rowY + rowHeight >= listY && rowY <= listY + listH) {
                drawSpotRow(panel, spot, x, rowY, rowWidth, rowHeight, apValue, scale);
            }
            rowY += rowHeight + 4;
        }
        panel.endPane();
        if (spots.isEmpty()) {
            // The empty-list message depends on whether search text is the cause or the server's
            // filter is.
            boolean searching = search != null && !search.getValue().isBlank();
            panel.drawTitledLine(x + width / 2, listY + listH / 2, searching ? Localization.translate("Aramayla eşleşen bölge yok") : Localization.translate("Bu filtrede bölge yok"), searching ? Localization.translate("Aramayı temizle") : Localization.translate("Başka bir filtre seç"));
        }
    }

    /** Width the spot tag badge takes in the row (0 = no tag): text + 10px padding + 6 gap. */
    private int measureTag(HudPanelRenderer panel, SpotScreenData.Spot spot) {
        // Example: a tag 30 px wide takes 46 px. measureRow and drawSpotRow both subtract this, so
        // wrapping matches between measuring and drawing.
        return spot.tag() == null || spot.tag().isEmpty() ? 0 : panel.textWidth(spot.tag(), false) + 10 + 6;
    }

    /** A spot row's height for the given width: padding, name lines (narrowed by the tag badge), full-width region lines, and room for the AP bar. */
    private int measureRow(HudPanelRenderer panel, SpotScreenData.Spot spot, int rowWidth) {
        List<String> nameLines = panel.wrapText(spot.name(), rowWidth - 16 - measureTag(panel, spot), true);
        int regionLines = spot.region() == null || spot.region().isEmpty() ? 0 : panel.wrapText(spot.region(), rowWidth - 16, false).size();
        // Example: one name line and one region line give 6 + 10 + 10 + 10 = 36; the last 10 px
        // hold the AP bar drawn 6 px above the row bottom. The wrap widths must match
        // drawSpotRow's or rows would overlap.
        return 6 + nameLines.size() * 10 + regionLines * 10 + 10;
    }

    private void drawSpotRow(HudPanelRenderer panel, SpotScreenData.Spot spot, int x, int y, int width, int height, int apValue, int scale) {
        // A selected row never shows hover, and its hover fade is keyed by spot id.
        boolean rowHover = !spot.selected() && panel.isHovered(x, y, width, height);
        float hover = panel.animate("row:" + spot.id(), rowHover ? 1.0f : 0.0f, 14.0f);
        // fit values 0 and 1 get their own accent colors; any other value falls back to the third.
        int barColor = spot.fit() == 0 ? 0x9BCB6B : spot.fit() == 1 ? 0xE0715A : 0x6E5A40;
        panel.drawAccentPanel(x, y, width, height, barColor, hover, spot.selected());
        int lineY = y + 5;
        for (String line : panel.wrapText(spot.name(), width - 16 - measureTag(panel, spot), true)) {
            panel.drawText(x + 9, lineY, line, spot.selected() ? 0xFFF0D493 : HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, hover), true);
            lineY += 10;
        }
        // Tag badge at the row's top right.
        if (measureTag(panel, spot) > 0) {
            int tagWidth = panel.textWidth(spot.tag(), false) + 10;
            panel.drawTag(x + width - 5 - tagWidth, y + 3, spot.tag(), spot.tagColor(), false);
        }
        if (spot.region() != null && !spot.region().isEmpty()) {
            for (String line : panel.wrapText(spot.region(), width - 16, false)) {
                panel.drawText(x + 9, lineY, line, 0xFFA8957A, false);
                lineY += 10;
            }
        }
        drawApBar(panel, spot.id(), x + 9, y + height - 6, width - 18, 2, spot.minAp(), spot.capAp(), apValue, scale);
        // A selected row gets no hit zone, so clicking it sends no "pick".
        if (!spot.selected()) panel.addHitZone(x, y, width, height, actionOf("pick", spot.id()));
        panel.addTooltip(x, y, width, height, spot.tooltip() + "\n" + Localization.translate("Kısayol: {0}", "↑ ↓"));
    }

    private void drawDetailPanel(HudPanelRenderer panel, SpotScreenData snapshot, int x, int y, int right, int bottom) {
        int width = right - x;
        SpotScreenData.SpotDetail detail = snapshot.detail();
        // Tabs.
        int tx = x;
        for (int i = 0; i < SpotScreenData.DETAIL_TABS.length; i++) {
            // The second tab's label gets the drop count once a detail exists.
            String label = Localization.translate(SpotScreenData.DETAIL_TABS[i]) + (i == 1 && detail != null ? " " + detail.drops().size() : "");
            int tabWidth = panel.textWidth(label, false) + 16;
            boolean active = i == snapshot.detailTab();
            // Copied to a final local so the lambda captures this tab's index rather than the
            // changing loop variable.
            int tabIndex = i;
            panel.drawButton("t" + i, tx, y - 2, tabWidth, 15, label, active ? 0 : 4, false, active ? null : () -> {
                sendAction("detail", String.valueOf(tabIndex));
                // Scroll the detail pane back to the top.
                if (kit != null) kit.scrollPane(DETAIL, 0, true);
            });
            if (active) panel.fillRect(tx + 3, y + 12, tabWidth - 6, 1, 0xFFF0C766);
            panel.addTooltip(tx, y - 2, tabWidth, 15, (i == 0 ? Localization.translate("Gereksinimler, bölge bilgisi ve canavarlar") : Localization.translate("Bu bölgede düşen ganimetler")) + "\n" + Localization.translate("Kısayol: {0}", "Tab"));
            tx += tabWidth + 4;
        }
        if (detail == null) {
            panel.drawTitledLine(x + width / 2, (y + bottom) / 2, Localization.translate("Bir av bölgesi seç"), Localization.translate("Soldaki listeden"));
            return;
        }
        // Nav button pinned to the bottom; the scrollable body ends above it.
        String navText = Localization.translate("HARİTADA İŞARETLE");
        int navH = 18;
        int navY = bottom - navH;
        panel.drawButton("nav", x, navY, width, navH, navText, 1, false, actionOf("NAV", ""));
        panel.addTooltip(x, navY, width, navH, Localization.translate("{0}: haritada işaretlenir; N ile otomatik yürü (Enter)", detail.name()));
        int bodyY = y + 18;
        // The body stops 6 px above the pinned nav button.
        int bodyH = (navY - 6) - bodyY;
        // The active tab is measured first, then drawn inside the scroll pane.
        int apValue = parseApValue(snapshot);
        int scale = computeScale(snapshot);
        SpotScreenData.Spot detailSpot = null;
        // Looks up the snapshot's list entry for the shown detail (last match wins); if none
        // exists, drawDetailBody skips the AP section.
        for (SpotScreenData.Spot spot : snapshot.spots()) if (spot.id().equals(detail.id())) detailSpot = spot;
        // The measuring pass starts at y 0 so its return value is the content height beginPane
        // needs; the drawing pass then starts at bodyY - innerY.
        int contentHeight = snapshot.detailTab() == 0
            ? drawDetailBody(panel, detail, detailSpot, x, 0, width, apValue, scale, false)
            : drawDropList(panel, detail, x, 0, width, false);
        int innerY = panel.beginPane(DETAIL, x, bodyY, width, bodyH, contentHeight);
        if (snapshot.detailTab() == 0) {
            drawDetailBody(panel, detail, detailSpot, x, bodyY - innerY, width, apValue, scale, true);
        } else {
            drawDropList(panel, detail, x, bodyY - innerY, width, true);
        }
        panel.endPane();
    }

    /** Details tab: name, sub line, AP range with its bar and min/cap labels, key/value stat rows, lore, and monsters with their rank. draw=false only measures. Returns the content height. */
    private int drawDetailBody(HudPanelRenderer panel, SpotScreenData.SpotDetail detail, SpotScreenData.Spot spot, int x, int startY, int width, int apValue, int scale, boolean draw) {
        // Every line advances y whether or not it is drawn, which keeps the measuring and drawing
        // passes the same height.
        int y = startY;
        for (String line : panel.wrapText(detail.name(), width, true)) {
            if (draw) panel.drawShadowedText(x, y, line, 0xFFF0D493, true);
            y += 11;
        }
        for (String line : panel.wrapText(detail.sub(), width, false)) {
            if (draw) panel.drawText(x, y, line, 0xFFA8957A, false);
            y += 10;
        }
        y += 4;
        if (spot != null) {
            if (draw) panel.drawLabelWithRule(x, y, width, Localization.translate("AP ARALIĞI"));
            y += 13;
            if (draw) {
                drawApBar(panel, "detail", x, y, width, 5, spot.minAp(), spot.capAp(), apValue, scale);
                panel.addTooltip(x, y - 3, width, 11, Localization.translate("Önerilen AP {0} · AP sınırı {1}\nSenin AP'in {2}", spot.minAp(), spot.capAp(), apValue) + " " + (apValue < spot.minAp() ? Localization.translate("(zorlanırsın)") : apValue > spot.capAp() ? Localization.translate("(sınırın üstündeki AP az sayılır)") : Localization.translate("(uygun)")));
            }
            y += 9;
            if (draw) {
                panel.drawText(x, y, String.valueOf(spot.minAp()), 0xFF9BCB6B, false);
                String capText = String.valueOf(spot.capAp());
                // The cap label is centered under the band's right end, then clamped between 6 px
                // right of the min label and the right edge. Example: width 300, cap 300, scale
                // 340 centers it at x+264.
                int capX = x + (int) ((long) width * Math.max(spot.minAp(), spot.capAp()) / scale) - panel.textWidth(capText, false) / 2;
                panel.drawText(Math.max(x + panel.textWidth(String.valueOf(spot.minAp()), false) + 6, Math.min(x + width - panel.textWidth(capText, false), capX)), y, capText, 0xFFF0C766, false);
            }
            y += 14;
        }
        for (int i = 0; i < detail.stats().size(); i++) {
            // Stats are "key|value" split into at most two parts, so the value may contain '|'; an
            // entry without '|' gets an empty value.
            String[] parts = detail.stats().get(i).split("\\|", 2);
            String value = parts.length > 1 ? parts[1] : "";
            // statColors runs parallel to stats; entries without a color use the default.
            int color = i < detail.statColors().size() ? HudPanelRenderer.opaque(detail.statColors().get(i)) : 0xFFEADBC0;
            // Fits on one line with a 12 px gap: one 12 px row. Otherwise a key wrapping to two
            // lines takes 10 + 10 + 2 = 22 px.
            if (panel.textWidth(parts[0], false) + 12 + panel.textWidth(value, false) <= width) {
                if (draw) panel.drawKeyValue(x, y, width, parts[0], value, color);
                y += 12;
            } else {
                // Long key: it wraps on the left; the value is right-aligned on its last line, followed by 2px more air.
                for (String line : panel.wrapText(parts[0], width - panel.textWidth(value, false) - 10, false)) {
                    if (draw) panel.drawText(x, y, line, 0xFFA8957A, false);
                    y += 10;
                }
                if (draw) panel.drawTextRight(x + width, y - 10, value, color, false);
                y += 2;
            }
        }
        if (!detail.lore().isEmpty()) {
            y += 4;
            for (String line : detail.lore()) {
                for (String wrapped : panel.wrapText(line, width, false)) {
                    if (draw) panel.drawText(x, y, wrapped, 0xFF6E604C, false);
                    y += 10;
                }
            }
        }
        y += 6;
        if (draw) panel.drawLabelWithRule(x, y, width, Localization.translate("CANAVARLAR · BİLGİ"));
        y += 13;
        if (detail.mobs().isEmpty()) {
            if (draw) panel.drawText(x, y, Localization.translate("Bu bölgede canavar tanımlı değil"), 0xFF6E604C, false);
            y += 10;
        }
        for (SpotScreenData.SpotMob mob : detail.mobs()) {
            int tagWidth = panel.textWidth(mob.rank(), true) + 10;
            List<String> mobLines = panel.wrapText(mob.name(), width - tagWidth - 8, false);
            // Mob rows are at least 14 px; a two-line name gives 24.
            int rowHeight = Math.max(14, mobLines.size() * 10 + 4);
            if (draw) {
                int lineY = y + 2;
                for (String line : mobLines) {
                    panel.drawText(x, lineY, line, 0xFFEADBC0, false);
                    lineY += 10;
                }
                panel.drawTag(x + width - tagWidth, y, mob.rank(), mob.rankColor(), true);
                // With a tooltip, the text after its first newline is shown; without any newline,
                // indexOf gives -1 and the whole text is kept.
                panel.addTooltip(x, y, width, rowHeight, mob.tooltip() == null ? mob.name() : mob.tooltip().substring(mob.tooltip().indexOf('\n') + 1));
            }
            y += rowHeight + 2;
        }
        return y - startY;
    }

    /** Drops tab: the drop note, then one row per drop with icon, wrapped name, chance and amount, and the drop's tooltip. draw=false only measures. Returns the content height. */
    private int drawDropList(HudPanelRenderer panel, SpotScreenData.SpotDetail detail, int x, int startY, int width, boolean draw) {
        int y = startY;
        for (String line : panel.wrapText(detail.dropNote(), width, false)) {
            if (draw) panel.drawText(x, y, line, 0xFFA8957A, false);
            y += 10;
        }
        // Tooltip over the note area.
        if (draw && !detail.drops().isEmpty()) {
            // The note's tooltip is only added when there are drops to describe.
            panel.addTooltip(x, startY, width, y - startY, detail.dropNote() + "\n" + Localization.translate("Gece ve peri bereketi düşme şansını artırır."));
        }
        y += 4;
        // With no drops, the height is just the note plus 4 px.
        if (detail.drops().isEmpty()) return y - startY;
        // Widths of the right-aligned chance and amount columns.
        int chanceW = 0;
        int amountW = 0;
        for (SpotScreenData.SpotDrop drop : detail.drops()) {
            chanceW = Math.max(chanceW, panel.textWidth(drop.chance(), false));
            amountW = Math.max(amountW, panel.textWidth(drop.amount(), false));
        }
        int iconBox = 24;
        int textX = x + iconBox;
        // Example: width 300, chance column 30 and amount column 20 leave 300 - 24 - 30 - 20 - 18
        // = 208 px for names.
        int nameW = width - iconBox - chanceW - amountW - 18;
        for (SpotScreenData.SpotDrop drop : detail.drops()) {
            List<String> nameLines = panel.wrapText(drop.name(), nameW, false);
            // Rows are at least 22 px; three name lines give 38.
            int rowH = Math.max(22, nameLines.size() * 10 + 8);
            if (draw) {
                boolean hovered = panel.isHovered(x, y, width, rowH);
                // Hover is keyed by drop name, so drops with the same name share one hover fade.
                float hover = panel.animate("drop:" + drop.name(), hovered ? 1.0f : 0.0f, 14.0f);
                panel.drawAccentPanel(x, y, width, rowH, drop.nameColor(), hover, false);
                panel.drawSquareFrame(x + 4, y + (rowH - 18) / 2, 18, hover);
                if (drop.icon() != null && !drop.icon().isEmpty()) panel.drawItemSimple(x + 5, y + (rowH - 18) / 2 + 1, drop.icon());
                int nameY = y + (rowH - nameLines.size() * 10) / 2 + 1;
                for (String line : nameLines) {
                    panel.drawText(textX, nameY, line, HudPanelRenderer.opaque(drop.nameColor()), false);
                    nameY += 10;
                }
                int statY = y + (rowH - 8) / 2;
                panel.drawTextRight(x + width - 6, statY, drop.amount(), 0xFFA8957A, false);
                // Chance is right-aligned one amount column plus 8 px left of the amount.
                panel.drawTextRight(x + width - 6 - amountW - 8, statY, drop.chance(), 0xFFF0C766, false);
                panel.addTooltip(x, y, width, rowH, drop.tooltip());
            }
            y += rowH + 3;
        }
        return y - startY;
    }

    @Override
    protected void extractExtraContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The box was registered with addWidget, which does not draw it, so it is drawn here only
        // while visible.
        if (search != null && search.isVisible()) search.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click inside the visible box focuses it and is consumed; any other left click
        // blurs it and falls through. Other buttons leave focus alone.
        if (event.button() == 0 && search != null) {
            if (search.isVisible() && search.mouseClicked(event, doubleClick)) {
                setFocused(search);
                search.setFocused(true);
                return true;
            }
            search.setFocused(false);
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (search != null && search.isFocused()) {
            int key = event.key();
            // Esc, Enter and Tab only blur the search; other keys type into it and reset the list's scroll.
            if (key == 256 || key == 257 || key == 335 || key == 258) { search.setFocused(false); return true; }
            search.keyPressed(event);
            // While the box is focused, no key reaches super, so single-letter shortcuts such as F
            // type text instead.
            if (kit != null) kit.scrollPane(LIST, 0, true);
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    protected boolean handleKeyShortcut(int key, int modifiers) {
        SpotScreenData snapshot = view;
        // Without a snapshot there is nothing to act on, so no shortcut is consumed.
        if (snapshot == null) return false;
        // Checked before plain F, which would otherwise cycle the filter on Ctrl+F.
        if (key == GLFW.GLFW_KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            if (search != null) { setFocused(search); search.setFocused(true); }
            return true;
        }
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_3) { // 1..3 → the filter tab.
            int target = key - GLFW.GLFW_KEY_1;
            // Pressing the current filter's number sends nothing but is still consumed.
            if (target != snapshot.filter()) { playClickSound(); sendAction("filter", String.valueOf(target)); kit.scrollPane(LIST, 0, true); }
            return true;
        }
        if (key == GLFW.GLFW_KEY_F) { // F → next filter tab.
            playClickSound();
            // Cycles with wrap-around: with three filters, filter 2 goes to (2 + 1) % 3 = 0.
            sendAction("filter", String.valueOf((snapshot.filter() + 1) % SpotScreenData.FILTERS.length));
            kit.scrollPane(LIST, 0, true);
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) { // Tab → switch detail tab.
            playClickSound();
            // Toggles between tabs 0 and 1; any other tab value goes to 0.
            sendAction("detail", String.valueOf(snapshot.detailTab() == 0 ? 1 : 0));
            kit.scrollPane(DETAIL, 0, true);
            return true;
        }
        if (key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) { // ↑/↓ → previous/next spot (wraps).
            List<SpotScreenData.Spot> spots = filterSpots(snapshot);
            if (spots.isEmpty()) return true;
            int index = -1;
            for (int i = 0; i < spots.size(); i++) if (spots.get(i).selected()) index = i;
            // With no selected spot in the searched list, the first one is picked. Example: index
            // 0 with Up over 4 spots gives floorMod(-1, 4) = 3. A single selected spot gives next
            // == index, so nothing is sent.
            int next = index < 0 ? 0 : Math.floorMod(index + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1), spots.size());
            if (next != index) {
                playClickSound();
                sendAction("pick", spots.get(next).id());
                kit.scrollPane(DETAIL, 0, true);
            }
            return true;
        }
        // Enter works only while a detail is shown, and does the same as the nav button: send
        // "NAV", then close.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && snapshot.detail() != null) {
            playClickSound();
            actionOf("NAV", "").run(); // Enter → mark the selected spot on the map.
            return true;
        }
        return false;
    }
}
