/*
 * Draws a client-side fish almanac panel from a snapshot that setView stores in a static volatile
 * field: tile grid with state tabs, a search box, rarity chips and paging on the left, and a
 * detail card with sorting grades on the right. renderContent reads the snapshot once per frame
 * and calls drawTileGrid before drawDetailPanel, because the grid pass rebuilds visible and
 * settles picked, which the detail pass then shows. Key and mouse handlers read visible, cols and
 * picked as left by the last frame. Page and filter actions go to the server as a JSON payload
 * with "op" and "arg" fields.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

@Environment(value=EnvType.CLIENT)
public class FishAlmanacScreen
extends PanelScreen {
    /**
     * Pane ids passed to beginPane, scrollPane and ensureVisible; GRID scrolls the tile list and
     * SIDE scrolls the detail column.
     */
    static final String GRID = "almanac_grid";
    static final String SIDE = "almanac_side";
    /**
     * Nominal tile size and spacing; the real tile width is stretched to fill the grid row, but
     * TILE_H and GAP fix the row pitch of 50 used for scrolling.
     */
    static final int TILE_W = 50;
    static final int TILE_H = 46;
    static final int GAP = 4;
    /**
     * Tint passed to drawItemOrIcon so uncaught fish appear as a shadowed icon.
     */
    static final int SHADOW = -14016230;
    /**
     * Index 0 shows all tiles, 1 caught only, 2 missing only; the same indices key the counts
     * array, the state field and the 1–3 shortcuts.
     */
    static final String[] STATES = new String[]{"Tümü", "Yakalanan", "Eksik"};
    /**
     * Written by setView from outside the screen; volatile so a new snapshot is seen by the render
     * thread, which copies it to a local once per frame.
     */
    private static volatile AlmanacViewData view;
    /**
     * Last snapshot drawn; compared by reference so a new snapshot with a different tile count
     * clears picked.
     */
    private AlmanacViewData shown;
    private int state;
    /**
     * Column count from the last grid layout; starts at 1 so moveSelection cannot divide by zero
     * before the first frame.
     */
    private int cols = 1;
    /**
     * -1 means every rarity, otherwise the tile rank to keep.
     */
    private int rarity = -1;
    /**
     * Index into data.tiles(), or -1 for none.
     */
    private int picked = -1;
    private EditBox search;
    /** Set by the '/' shortcut; the '/' character that key press types next is not put in the box. */
    private boolean dropSlash;
    /**
     * Tile indices that pass the current filters, in tile order; rebuilt every frame in
     * drawTileGrid.
     */
    private List<Integer> visible = new ArrayList<Integer>();

    public FishAlmanacScreen() {
        super(Localization.translate("Balık Günlüğü"));
    }

    /**
     * Static, so it works whether or not the screen is open; the next renderContent picks the data
     * up.
     */
    public static void setView(AlmanacViewData data) {
        view = data;
    }

    /**
     * Fixed panel and inner sizes read by PanelScreen for layout.
     */
    @Override
    protected int getPanelWidth() {
        return 600;
    }

    @Override
    protected int getPanelHeight() {
        return 340;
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
        return GRID;
    }

    /**
     * dropSlash is cleared on the first character after it is set, so only the '/' from the same
     * key press is swallowed; returning true consumes it.
     */
    @Override
    public boolean charTyped(CharacterEvent input) {
        boolean drop = this.dropSlash && input.codepoint() == '/';
        this.dropSlash = false;
        return drop || super.charTyped(input);
    }

    @Override
    protected void init() {
        super.init();
        // Created at a placeholder position and size; drawTileGrid moves and sizes it each frame
        // to match the panel strip.
        this.search = this.addRenderableWidget(new EditBox(this.font, 0, 0, 10, 10, Component.literal(Localization.translate("Ara"))));
        this.search.setMaxLength(32);
        this.search.setBordered(false);
        this.search.setHint(Component.literal(Localization.translate("Ara")));
        // Starts hidden and stays hidden until a frame finds room for the search strip.
        this.search.setVisible(false);
        // Every text change can change the result set, so the grid jumps back to the top; kit is
        // checked in case it is not yet set.
        this.search.setResponder(text -> {
            if (this.kit != null) {
                this.kit.scrollPane(GRID, 0, true);
            }
        });
    }

    /**
     * Builds a one-line JSON object, e.g. ("page", "2") sends {"op":"page","arg":"2"}; a null
     * argument is sent as an empty string.
     */
    static void sendOperation(String operation, String argument) {
        JsonObject message = new JsonObject();
        message.addProperty("op", operation);
        message.addProperty("arg", argument == null ? "" : argument);
        ClientPlayNetworking.send(new AlmanacViewActionPayload(message.toString()));
    }

    /**
     * Wraps sendOperation so nothing is sent until the button's action runs.
     */
    private Runnable createOpAction(String operation, String argument) {
        return () -> FishAlmanacScreen.sendOperation(operation, argument);
    }

    private String getSearchQuery() {
        return this.search == null ? "" : this.search.getValue().trim().toLowerCase(Locale.forLanguageTag("tr"));
    }

    /**
     * State, rarity and search filters must all pass; the searchable text is the name plus rarity,
     * but the name only counts once the fish is caught, so uncaught fish match only by rarity
     * text.
     */
    private boolean matchesFilter(AlmanacViewData.Tile tile) {
        if (this.state == 1 && !tile.caught()) {
            return false;
        }
        if (this.state == 2 && tile.caught()) {
            return false;
        }
        if (this.rarity >= 0 && tile.rank() != this.rarity) {
            return false;
        }
        String query = this.getSearchQuery();
        if (query.isEmpty()) {
            return true;
        }
        return ((tile.caught() ? FishAlmanacScreen.nullToEmpty(tile.name()) : "") + " " + FishAlmanacScreen.nullToEmpty(tile.rarity())).toLowerCase(Locale.forLanguageTag("tr")).contains(query);
    }

    static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * TreeMap keeps ranks ascending and putIfAbsent keeps the first tile of each rank, whose
     * rarity name and color stand for the whole rank.
     */
    private static Map<Integer, AlmanacViewData.Tile> indexTilesByRank(AlmanacViewData data) {
        TreeMap<Integer, AlmanacViewData.Tile> rankIndex = new TreeMap<Integer, AlmanacViewData.Tile>();
        for (AlmanacViewData.Tile tile : data.tiles()) {
            rankIndex.putIfAbsent(tile.rank(), tile);
        }
        return rankIndex;
    }

    @Override
    protected void renderContent(HudPanelRenderer p) {
        // One read of the volatile field so the whole frame uses the same snapshot.
        AlmanacViewData data = view;
        p.drawCloseButton(this::onClose);
        // Hidden every frame; drawTileGrid shows it again only if its strip fits.
        if (this.search != null) {
            this.search.setVisible(false);
        }
        // While no snapshot exists only a loading line is drawn and filter state is left
        // untouched.
        if (data == null) {
            p.drawHeader(Localization.translate("BALIK GÜNLÜĞÜ"), null);
            p.drawTitledLine(p.getWidth() / 2, p.getHeight() / 2, Localization.translate("Balık günlüğü yükleniyor"), null);
            return;
        }
        if (data != this.shown) {
            // A snapshot of the same size keeps picked as an index, so a refresh does not lose the
            // selection.
            if (this.shown != null && data.tiles().size() != this.shown.tiles().size()) {
                this.picked = -1;
            }
            this.shown = data;
        }
        p.drawHeader(data.title(), null);
        this.drawLevelBar(p, data);
        int top = 36;
        int bottom = p.getHeight() - 14;
        // Detail column is 30% of the width clamped to 150–196; with a width of 464 that gives
        // 139, raised to 150, so innerRight is 442, the grid spans 14–280 and the detail column
        // starts at 298.
        int split = Math.max(150, Math.min(196, p.getWidth() * 30 / 100));
        int innerRight = p.getWidth() - 14 - 8;
        int gridRight = innerRight - split - 12;
        this.drawTileGrid(p, data, 14, top, gridRight, bottom);
        this.drawDetailPanel(p, data, gridRight + 12 + 6, top, innerRight, bottom);
    }

    /**
     * Lays out right to left: xp text, a 56-wide bar, then the level text, each gap 8, ending 40
     * short of the panel edge.
     */
    private void drawLevelBar(HudPanelRenderer p, AlmanacViewData data) {
        int right = p.getWidth() - 14 - 16 - 10;
        int totalsW = p.textWidth(data.xp(), false);
        int barW = 56;
        int levelW = p.textWidth(data.level(), true);
        int xpStart = right - totalsW - 8 - barW - 8 - levelW;
        // Drop the xp text when it would collide with the title
        if (xpStart < 16 + p.textWidth(data.title(), true) + 10) {
            xpStart = right - barW - 8 - levelW;
            totalsW = -8;
        }
        p.drawText(xpStart, 11, data.level(), -1385536, true);
        p.drawProgressBar("xp", xpStart + levelW + 8, 13, barW, 4, data.xpFraction(), 10210155);
        if (totalsW > 0) {
            p.drawText(right - totalsW, 11, data.xp(), -5728902, false);
        }
        // One tooltip covers the level, bar and text, listing level, xp and totals.
        p.addTooltip(xpStart, 6, right - xpStart, 16, data.level() + "\n" + data.xp() + "\n" + data.totals());
    }

    private void drawTileGrid(HudPanelRenderer p, AlmanacViewData data, int left, int top, int right, int bottom) {
        int w = right - left;
        // Tab counts ignore the search and state but respect the rarity chip.
        int[] counts = new int[3];
        for (AlmanacViewData.Tile tile : data.tiles()) {
            if (this.rarity >= 0 && tile.rank() != this.rarity) continue;
            // Slot 0 counts every tile; the tile is also added to slot 1 if caught or slot 2 if
            // not.
            int n = 0;
            counts[n] = counts[n] + 1;
            int n2 = tile.caught() ? 1 : 2;
            counts[n2] = counts[n2] + 1;
        }
        int x = left;
        int y = top - 2;
        for (int i = 0; i < STATES.length; ++i) {
            String label = Localization.translate(STATES[i]) + " " + counts[i];
            int bw = p.textWidth(label, false) + 16;
            final int index = i;
            // The active tab gets a different style and an underline; clicking sets the state and
            // scrolls the grid to the top.
            p.drawButton("st" + i, x, y, bw, 15, label, this.state == i ? 0 : 4, false, () -> {
                this.state = index;
                p.scrollPane(GRID, 0, true);
            });
            if (this.state == i) {
                p.fillRect(x + 3, y + 12, bw - 6, 1, -997530);
            }
            p.addTooltip(x, y, bw, 15, Localization.translate(
                "Göster: {0} (kısayol {1})", Localization.translate(STATES[i]).toLowerCase(Locale.forLanguageTag(Localization.getCode())), i + 1));
            x += bw + 4;
        }
        // Search strip takes the rest of the tab row; under 50 pixels it is not drawn and the box
        // stays hidden, which also disables the Ctrl+F and '/' focus.
        int searchStrip = x + 4;
        int searchW = right - searchStrip;
        if (searchW >= 50) {
            p.drawSlot(searchStrip, y, searchW, 15, this.search != null && this.search.isFocused());
            if (this.search != null) {
                // EditBox is a real widget in screen space, so panel coordinates go through
                // toScreenX/Y and sizes are multiplied by the panel scale.
                this.search.setX(p.toScreenX(searchStrip + 5));
                this.search.setY(p.toScreenY(y + 4));
                this.search.setWidth(Math.max(10, Math.round((searchW - 10) * p.getScale())));
                this.search.setHeight(Math.max(8, Math.round(9.0f * p.getScale())));
                this.search.setVisible(true);
            }
            p.addTooltip(searchStrip, y, searchW, 15, Localization.translate("Balık ya da nadirlik ara (Ctrl+F veya /)"));
        }
        x = left;
        y += 19;
        ArrayList<Object[]> entries = new ArrayList<Object[]>();
        // The first chip, rank -1, clears the rarity filter.
        entries.add(new Object[]{-1, Localization.translate("Hepsi"), 14726230});
        for (Map.Entry<Integer, AlmanacViewData.Tile> en : FishAlmanacScreen.indexTilesByRank(data).entrySet()) {
            entries.add(new Object[]{en.getKey(), FishAlmanacScreen.nullToEmpty(en.getValue().rarity()), en.getValue().color()});
        }
        // Chip counts cover all tiles of that rank regardless of state and search.
        for (Object[] entry : entries) {
            int rank = (Integer)entry[0];
            String name = (String)entry[1];
            int caught = 0;
            int total = 0;
            for (AlmanacViewData.Tile tile : data.tiles()) {
                if (rank >= 0 && tile.rank() != rank) continue;
                ++total;
                if (!tile.caught()) continue;
                ++caught;
            }
            String label = name + " " + caught + "/" + total;
            int bw = p.textWidth(label, false) + 16;
            // Wraps to a new row when the chip overflows, except at the row start, so an oversized
            // chip still gets its own row instead of looping.
            if (x + bw > right && x > left) {
                x = left;
                y += 16;
            }
            boolean on = this.rarity == rank;
            // The selected chip never animates; others ease toward 1 on hover, keyed by rank.
            boolean hover = !on && p.isHovered(x, y, bw, 13);
            float reveal = p.animate("rar:" + rank, hover ? 1.0f : 0.0f, 14.0f);
            int rarityColor = HudPanelRenderer.opaque((Integer)entry[2]);
            p.fillRect(x, y, bw, 13, on ? rarityColor : HudPanelRenderer.blendColor(-12964316, rarityColor, 0.25f + 0.35f * reveal));
            p.fillRect(x + 1, y + 1, bw - 2, 11, HudPanelRenderer.blendColor(-15593973, rarityColor, on ? 0.28f : 0.06f + 0.08f * reveal));
            p.fillRect(x + 4, y + 5, 3, 3, rarityColor);
            p.drawText(x + 10, y + 3, label, on ? -994157 : HudPanelRenderer.blendColor(-5728902, -1385536, reveal), false);
            // The selected chip has no hit zone, so clicking it again does nothing.
            if (!on) {
                p.addHitZone(x, y, bw, 13, () -> {
                    this.rarity = rank;
                    p.scrollPane(GRID, 0, true);
                });
            }
            p.addTooltip(x, y, bw, 13, Localization.translate(
                "{0}: {1} / {2} tür yakalandı\nR: sıradaki nadirlik", name, caught, total));
            x += bw + 4;
        }
        if (data.pages() > 1) {
            // page() is zero-based; the int sum happens before string joining, so page 0 of 3
            // reads "1 / 3".
            String pg = data.page() + 1 + " / " + data.pages();
            // Width of prev button, label and next button with gaps; wraps to a new row if it does
            // not fit.
            int needed = 24 + p.textWidth(pg, false) + 8 + 20;
            if (x + needed > right) {
                x = left;
                y += 16;
            }
            // At the first or last page the button gets the disabled style and no action.
            p.drawButton("prev", x, y - 1, 20, 15, "◀", data.page() > 0 ? 0 : 3, false, data.page() > 0 ? this.createOpAction("page", String.valueOf(data.page() - 1)) : null);
            p.drawText(x + 24, y + 3, pg, -5728902, false);
            p.drawButton("next", x + 28 + p.textWidth(pg, false), y - 1, 20, 15, "▶", data.page() < data.pages() - 1 ? 0 : 3, false, data.page() < data.pages() - 1 ? this.createOpAction("page", String.valueOf(data.page() + 1)) : null);
        }
        int listTop = (y += 19);
        int listH = bottom - listTop;
        // After rebuilding visible, a picked tile that is filtered out is dropped and the first
        // visible tile is picked instead.
        this.visible = new ArrayList<Integer>();
        for (int i = 0; i < data.tiles().size(); ++i) {
            if (!this.matchesFilter(data.tiles().get(i))) continue;
            this.visible.add(i);
        }
        if (this.picked >= 0 && !this.visible.contains(this.picked)) {
            this.picked = -1;
        }
        if (this.picked < 0 && !this.visible.isEmpty()) {
            this.picked = this.visible.get(0);
        }
        // With w = 266: (266 + 4) / 54 = 5 columns, tile width (266 − 16) / 5 = 50; 12 visible
        // tiles make 3 rows and a content height of 3 × 50 − 4 = 146.
        this.cols = Math.max(1, (w + GAP) / (TILE_W + GAP));
        int tileW = (w - (this.cols - 1) * GAP) / this.cols;
        int rows = (this.visible.size() + this.cols - 1) / this.cols;
        int gridH = Math.max(0, rows * (TILE_H + GAP) - GAP);
        p.drawPanel(left - 3, listTop - 3, w + 6, listH + 6, false);
        // beginPane returns the scroll offset; tiles wholly above or below the viewport are
        // skipped.
        int scrollY = p.beginPane(GRID, left, listTop, w, listH, gridH);
        for (int slot = 0; slot < this.visible.size(); ++slot) {
            int tx = left + slot % this.cols * (tileW + GAP);
            int ty = listTop - scrollY + slot / this.cols * (TILE_H + GAP);
            if (ty + TILE_H < listTop || ty > listTop + listH) continue;
            this.drawTile(p, data.tiles().get(this.visible.get(slot)), this.visible.get(slot), tx, ty, tileW);
        }
        p.endPane();
        if (this.visible.isEmpty()) {
            // The hint suggests another filter, or changing the search when text is present.
            p.drawTitledLine(left + w / 2, listTop + listH / 2, Localization.translate("Bu filtrede balık yok"), this.getSearchQuery().isEmpty() ? Localization.translate("Başka bir filtre seç") : Localization.translate("Aramayı değiştir ya da temizle"));
        }
    }

    /**
     * Selection colour overrides the caught and hover colours; caught tiles use their rarity
     * accent, uncaught ones a neutral blend.
     */
    private void drawTile(HudPanelRenderer p, AlmanacViewData.Tile tile, int index, int x, int y, int w) {
        boolean sel = index == this.picked;
        boolean hover = p.isHovered(x, y, w, TILE_H);
        float reveal = p.animate("tile:" + index, hover ? 1.0f : 0.0f, 14.0f);
        int accent = HudPanelRenderer.opaque(tile.color());
        int base = sel ? -3563446 : (tile.caught() ? HudPanelRenderer.blendColor(HudPanelRenderer.blendColor(-12964316, accent, 0.55f), -994157, reveal * 0.4f) : HudPanelRenderer.blendColor(-12964316, -7574994, reveal));
        p.fillRect(x, y, w, TILE_H, base);
        int facet = tile.caught() ? HudPanelRenderer.blendColor(-15265266, accent, 0.07f + 0.05f * reveal) : HudPanelRenderer.blendColor(-15593973, -14016488, reveal);
        p.fillGradientRect(x + 1, y + 1, w - 2, 44, HudPanelRenderer.blendColor(facet, -1, 0.03f), facet);
        if (sel) {
            p.fillRect(x + 1, y + 1, w - 2, 44, 586205030);
        }
        if (tile.caught()) {
            p.fillRect(x + 1, y + TILE_H - 3, w - 2, 2, accent);
        }
        int ix = x + (w - 16) / 2;
        int iy = y + 7;
        // Caught fish try drawItemOrIcon and fall back to drawItemSimple; uncaught fish are drawn
        // tinted with SHADOW, or as "?" when no icon draws.
        if (tile.caught()) {
            if (!p.drawItemOrIcon(ix, iy, tile.icon(), false, -1)) {
                p.drawItemSimple(ix, iy, tile.icon());
            }
        } else if (!p.drawItemOrIcon(ix, iy, tile.icon(), false, SHADOW)) {
            p.drawTextCenter(x + w / 2, iy + 4, "?", -9543604, true);
        }
        p.drawTextCenter(x + w / 2, y + 29, tile.label(), tile.caught() ? -1385536 : -9543604, false);
        // Clicking only changes picked; the detail panel follows on the next frame.
        p.addHitZoneWithSound(x, y, w, TILE_H, () -> {
            this.picked = index;
        }, false);
        p.addTooltip(x, y, w, TILE_H, tile.tooltip());
    }

    /**
     * Measures the full column height first so the SIDE pane's scroll range is known before
     * drawing; the height formulas here and in the drawing steps below must stay in step.
     */
    private void drawDetailPanel(HudPanelRenderer p, AlmanacViewData data, int left, int top, int right, int bottom) {
        int w = right - left;
        int bottom2 = bottom;
        // Bounds-checked because picked is an index that may not fit data.tiles().
        AlmanacViewData.Tile tile = this.picked >= 0 && this.picked < data.tiles().size() ? data.tiles().get(this.picked) : null;
        int cardH = 40;
        int textW = w - 16;
        List<String> description = tile != null && tile.caught() && !FishAlmanacScreen.nullToEmpty(tile.description()).isEmpty() ? p.wrapText(tile.description(), textW, false) : List.of();
        // Name wraps 44 pixels narrower to leave room for the 36-pixel icon frame beside it.
        List<String> nameLines = tile == null ? List.of() : p.wrapText(tile.caught() ? FishAlmanacScreen.nullToEmpty(tile.name()) : Localization.translate("Bilinmeyen balık"), w - 16 - 44, true);
        List<String> totalsLines = p.wrapText(data.totals(), textW, false);
        if (tile != null) {
            // For one name line and a caught fish with two description lines: max(40, 31) = 40,
            // +6, +24+4+20, +6 gives 100; an uncaught fish gives 40+6+24+6 = 76.
            cardH = Math.max(40, 8 + nameLines.size() * 11 + 12);
            cardH += 6;
            cardH = tile.caught() ? cardH + (24 + (description.isEmpty() ? 0 : 4 + description.size() * 10)) : cardH + 24;
            cardH += 6;
        }
        List<String> message = data.message() == null || data.message().isEmpty() ? List.of() : p.wrapText(data.message(), textW, false);
        int gradeCount = data.grades() == null ? 0 : data.grades().size();
        // Footer is the 14-pixel rule plus 18 per grade row, or 34 for the single change button,
        // plus any message lines.
        int foot = 14 + (gradeCount > 0 ? gradeCount * 18 : 34) + (message.isEmpty() ? 0 : 4 + message.size() * 10);
        int total = totalsLines.size() * 10 + 6 + cardH + 10 + foot;
        p.drawPanel(left - 3, top - 3, w + 6, bottom2 - top + 6, true);
        // Content starts 4 below the pane top, shifted up by the scroll offset.
        int y = top - p.beginPane(SIDE, left, top, w, bottom2 - top, total + 8) + 4;
        for (String line : totalsLines) {
            p.drawText(left + 6, y, line, -5728902, false);
            y += 10;
        }
        y += 6;
        p.drawAccentPanel(left + 2, y, w - 4, cardH, tile == null ? 7232064 : tile.color(), 0.0f, false);
        if (tile == null) {
            p.drawTextCenter(left + w / 2, y + 16, Localization.translate("Bir balık seç"), -5728902, false);
        } else {
            int sx = left + 9;
            int sy = y + 6;
            p.drawSquareFrame(sx, sy, 36, 0.0f);
            if (tile.caught()) {
                if (!p.drawItemOrIcon(sx + 2, sy + 2, tile.icon(), true, -1) && !p.drawItemOrIcon(sx + 10, sy + 10, tile.icon(), false, -1)) {
                    p.drawItemSimple(sx + 10, sy + 10, tile.icon());
                }
            } else if (!p.drawItemOrIcon(sx + 2, sy + 2, tile.icon(), true, SHADOW)) {
                p.drawTextCenter(sx + 18, sy + 14, "?", -9543604, true);
            }
            int tx = sx + 44;
            int ty = sy + 2;
            for (String line : nameLines) {
                p.drawText(tx, ty, line, tile.caught() ? -994157 : -5728902, true);
                ty += 11;
            }
            p.drawText(tx, ty + 1, FishAlmanacScreen.nullToEmpty(tile.rarity()), HudPanelRenderer.opaque(tile.color()), false);
            // Repeats the card header height from the cardH formula so the price rows start right
            // under the name block.
            int price = y + Math.max(40, 8 + nameLines.size() * 11 + 12) + 6;
            if (tile.caught()) {
                p.drawKeyValue(left + 9, price, w - 18, Localization.translate("Rekor"), tile.label(), -997530);
                p.drawText(left + 9, price + 12, Localization.translate("Temel fiyat"), -5728902, false);
                // Price shown with Turkish digit grouping.
                p.drawCoinLabelRight(left + w - 9, price + 12, String.format(Locale.forLanguageTag("tr"), "%,d", tile.price()), -997530, false);
                price += 24;
                if (!description.isEmpty()) {
                    price += 4;
                    for (String line : description) {
                        p.drawText(left + 9, price, line, -9543604, false);
                        price += 10;
                    }
                }
            } else {
                p.drawText(left + 9, price, Localization.translate("Henüz yakalanmadı."), -5728902, false);
                p.drawText(left + 9, price + 11, Localization.translate("Rekorun burada görünür."), -9543604, false);
            }
        }
        y += cardH + 10;
        p.drawLabelWithRule(left + 6, y, w - 12, Localization.translate("OTOMATİK AYIKLAMA"));
        p.addTooltip(left + 6, y - 2, w - 12, 12, data.filterTip());
        y += 14;
        // Grade states: 0 is the current grade, 1 selectable, 2 locked and labelled with its
        // required level; only state 1 rows with a positive step count get a click action.
        if (gradeCount > 0) {
            for (int i = 0; i < gradeCount; ++i) {
                AlmanacViewData.Grade grade = data.grades().get(i);
                int ahead = FishAlmanacScreen.countGradeSteps(data.grades(), i);
                // Each "filter" request advances the selection by one grade
                Runnable press = grade.state() != 1 || ahead <= 0 ? null : () -> {
                    // Sends the requests back to back in one click without waiting for replies.
                    for (int step = 0; step < ahead; ++step) {
                        FishAlmanacScreen.sendOperation("filter", "");
                    }
                };
                p.drawRow("grade" + i, left + 4, y, w - 8, 16, grade.state() == 0, press);
                p.drawText(left + 10, y + 4, grade.name(), grade.state() == 0 ? -994157 : (grade.state() == 1 ? -1385536 : -9543604), grade.state() == 0);
                p.drawTextRight(left + w - 10, y + 4, grade.state() == 0 ? Localization.translate("seçili") : (grade.state() == 1 ? Localization.translate("seç") : Localization.translate("Sv. {0}", grade.level())), grade.state() == 0 ? -997530 : (grade.state() == 1 ? -5728902 : -9543604), false);
                p.addTooltip(left + 4, y, w - 8, 16, grade.name() + "\n" + grade.description() + "\n" + (grade.state() == 0 ? Localization.translate("Şu an seçili") : (grade.state() == 1 ? Localization.translate("Tıkla: bu kademeye geç") : Localization.translate("Balıkçılık Sv. {0} gerekir", grade.level()))));
                y += 18;
            }
        } else {
            // Without a grade list, shows the current filter name and a single change button that
            // sends one "filter" request.
            p.drawText(left + 6, y, Localization.translate("Seçili: "), -5728902, false);
            p.drawText(left + 6 + p.textWidth(Localization.translate("Seçili: "), false), y, data.filter(), -1385536, false);
            String action = Localization.translate("DEĞİŞTİR");
            int bw = p.textWidth(action, false) + 20;
            p.drawButton("change", left + 6, y + 13, bw, 16, action, data.canChange() ? 0 : 3, false, data.canChange() ? this.createOpAction("filter", "") : null);
            p.addTooltip(left + 6, y + 13, bw, 16, data.filterTip());
            y += 34;
        }
        if (!message.isEmpty()) {
            y += 4;
            for (String line : message) {
                p.drawText(left + 6, y, line, -997530, false);
                y += 10;
            }
        }
        p.endPane();
    }

    /**
     * Uses the last grade in state 0 as the start and walks forward with wrap-around, skipping
     * locked grades, counting stops until the target; e.g. states [1,0,2,1] give 1 step to index 3
     * and 2 steps to index 0. Returns 0 when nothing is selected or the target is not selectable.
     */
    static int countGradeSteps(List<AlmanacViewData.Grade> grades, int target) {
        int selected = -1;
        for (int i = 0; i < grades.size(); ++i) {
            if (grades.get(i).state() != 0) continue;
            selected = i;
        }
        if (selected < 0 || grades.get(target).state() != 1) {
            return 0;
        }
        int steps = 0;
        for (int offset = 1; offset <= grades.size(); ++offset) {
            int idx = (selected + offset) % grades.size();
            if (grades.get(idx).state() == 2) continue;
            ++steps;
            if (idx == target) {
                return steps;
            }
        }
        return 0;
    }

    /**
     * A picked tile not in visible counts as position 0; moves clamp at both ends without
     * wrapping, e.g. 12 tiles, 5 columns, position 8 plus 5 stops at 11.
     */
    private void moveSelection(int delta) {
        if (this.visible.isEmpty()) {
            return;
        }
        int position = Math.max(0, this.visible.indexOf(this.picked));
        int next = Math.max(0, Math.min(this.visible.size() - 1, position + delta));
        this.picked = this.visible.get(next);
        int row = next / this.cols;
        // Scrolls just enough to show the target row, whose pixel span is row × 50 to row × 50 +
        // 46.
        this.kit.ensureVisible(GRID, row * (TILE_H + GAP), row * (TILE_H + GAP) + TILE_H);
    }

    @Override
    protected boolean handleKeyShortcut(int key, int modifiers) {
        AlmanacViewData data = view;
        // While the search box has focus, only Enter or Tab leaves it; other keys return false so
        // typing reaches the box.
        if (this.search != null && this.search.isFocused()) {
            if (key == 257 || key == 335 || key == 258) {
                this.search.setFocused(false);
                this.setFocused(null);
                return true;
            }
            return false;
        }
        if (data == null) {
            return false;
        }
        // Ctrl+F or '/' is consumed even when the box is hidden; dropSlash is set only for '/', so
        // that key's character is not typed into the box.
        if (key == 70 && (modifiers & 2) != 0 || key == 47) {
            if (this.search != null && this.search.isVisible()) {
                this.dropSlash = key == 47;
                this.setFocused(this.search);
                this.search.setFocused(true);
            }
            return true;
        }
        if (key >= 49 && key <= 51) {
            this.state = key - 49;
            this.kit.scrollPane(GRID, 0, true);
            this.playClickSound();
            return true;
        }
        if (key == 82) {
            ArrayList<Integer> ranks = new ArrayList<Integer>(FishAlmanacScreen.indexTilesByRank(data).keySet());
            ranks.add(0, -1);
            // Cycles through -1 and the ascending ranks, Shift going backward; with ranks [-1,0,2]
            // and rarity 2, forward gives index 3 mod 3 = 0, back to all.
            int index = Math.floorMod(ranks.indexOf(this.rarity) + ((modifiers & 1) != 0 ? -1 : 1), ranks.size());
            this.rarity = ranks.get(index);
            this.kit.scrollPane(GRID, 0, true);
            this.playClickSound();
            return true;
        }
        switch (key) {
            case 264: {
                this.moveSelection(this.cols);
                return true;
            }
            case 265: {
                this.moveSelection(-this.cols);
                return true;
            }
            case 263: {
                this.moveSelection(-1);
                return true;
            }
            case 262: {
                this.moveSelection(1);
                return true;
            }
            default: {
                // Enter is consumed even when the filter cannot change.
                if (key == 257 || key == 335) {
                    if (data.canChange()) {
                        this.playClickSound();
                        FishAlmanacScreen.sendOperation("filter", "");
                    }
                    return true;
                }
                return false;
            }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean isDoubleClick) {
        // A left click outside the box, with 4 pixels of vertical slack, drops focus; the click
        // still goes to super so it can hit other widgets.
        if (this.search != null && this.search.isFocused() && event.button() == 0) {
            boolean onSearch = event.x() >= (double)this.search.getX() && event.x() < (double)(this.search.getX() + this.search.getWidth()) && event.y() >= (double)(this.search.getY() - 4) && event.y() < (double)(this.search.getY() + this.search.getHeight() + 4);
            if (!onSearch) {
                this.search.setFocused(false);
                this.setFocused(null);
            }
        }
        return super.mouseClicked(event, isDoubleClick);
    }
}
