/*
 * Draws a full-screen world map each frame and turns mouse and key input into panning, zooming and
 * waypoint actions. Every frame, extractRenderState measures the elapsed time, resets the viewport
 * to the area between the top bar and the hint strip, and advances the camera. It then draws the
 * tiles, spots, markers, forts, route and player arrow inside a scissor, followed by the tooltip,
 * the toolbar and the walk controls. Each frame stores the walk-button boxes and the spot bounds,
 * and mouseClicked hit-tests against them, so input always uses the layout of the latest frame. A
 * left press on the map sets the dragging flag, mouseDragged pans while it is set, and the release
 * clears it.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;

/**
 * Full-screen world map: a pannable, zoomable map clipped to a viewport, with
 * town, NPC and fort markers, the active route, a toolbar along the top, the
 * walk controls and a hint strip at the bottom.
 */
public class WorldMapScreen extends Screen {
    static final int SEA = 0xFF3565C3;
    static final int VOID = 0xFF0E0B08;
    static final int GOLD = 0xFFF0D493;
    static final int CREAM = 0xFFEADBC0;
    static final int MUTED = 0xFFA8957A;
    static final int DIM = 0xFF6E604C;
    static final int PILL = 0xD0140F0B;
    static final int RIM = 0xFF8C6A36;
    static final int BAR = 0xF516110D;
    static final int BAR_EDGE = 0xFF3A2E24;
    static final int BUTTON_GOLD = 0xFFF0C766;
    static final int MINI_W = 28;
    static final int MINI_H = 14;
    static final String[] BUTTONS = {"\u2718", "\u2302", "+", "\u2212"};
    static final double MIN_ZOOM = 0.025;
    static final double MAX_ZOOM = 2.0;
    static final int EDGE = 14;
    static final double EDGE_SPEED = 700.0;
    static final int TOP = 22;
    static final String[] HINTS = {"Sürükle ya da kenara git: kaydır",
            "Tekerlek: yakınlaştır", "Sağ tık: işaret koy / kaldır",
            "Bölgeye çift tık: yol göster", "Boşluk: konumuna dön", "M / ESC: kapat"};
    static final String MAPPED_WORLD = "spawn";
    /**
     * The shared camera: every world-to-screen conversion, zoom step and pan in this screen goes
     * through this view.
     */
    private final MinimapView view = new MinimapView(0.3);
    private boolean dragging;
    /**
     * System.nanoTime of the previous frame; zero means no frame has been drawn yet, so the first
     * frame gets zero elapsed time.
     */
    private long lastFrame;
    private final SpotMarkers creatures = new SpotMarkers();
    /**
     * Spot bounds from the last drawn frame, used for hover tooltips and double-click hit tests
     * until the next frame replaces them.
     */
    private List<SpotMarkers.SpotBounds> shown = List.of();
    /**
     * Box as x, y, width, height, written by drawWalkControls each frame; while the width is still
     * zero, hitButton rejects every click.
     */
    private final int[] walkButton = new int[4];
    /**
     * Same layout as walkButton; the width is reset to zero on frames without a waypoint, so the
     * hidden button cannot be clicked.
     */
    private final int[] clearButton = new int[4];
    static final int ROUTE_STEP = 6;
    /** Click tolerance in pixels for removing the waypoint with a right-click. */
    static final int WAYPOINT_REACH = 7;

    public WorldMapScreen() {
        super(Component.literal(Localization.translate("Dünya Haritası")));
    }

    @Override
    protected void init() {
        // The map area is set here and again every frame in extractRenderState, so a resize or a
        // change in hint-line count takes effect immediately.
        super.init();
        // Full screen minus the banner and hint strip.
        view.setBounds(0, mapTop(), width, mapBottom());
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running underneath while the map is open.
        return false;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The map draws its own background.
    }

    private int mapTop() {
        return TOP;
    }

    private int mapBottom() {
        // Calls hintHeight, which re-wraps every hint each time, so the map bottom follows the
        // current width and font.
        return height - hintHeight();
    }

    /** The hint strip wraps the hints into as many centered lines as the width needs. */
    private List<String> hintLines() {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String hint : HINTS) {
            String text = Localization.translate(hint);
            String joined = line.isEmpty() ? text : line + "  ·  " + text;
            if (!line.isEmpty() && font.width(joined) > width - 8) {
                lines.add(line);
                line = text;
            } else {
                line = joined;
            }
        }
        if (!line.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    private int hintHeight() {
        // Ten pixels per wrapped line plus 6 of padding; for example, two lines give a 26-pixel
        // strip.
        return 6 + hintLines().size() * 10;
    }

    private double mapCenterX() {
        return width / 2.0;
    }

    private double mapCenterY() {
        return (mapTop() + mapBottom()) / 2.0;
    }

    double toScreenX(double x) {
        return view.toScreenX(x);
    }

    double toScreenY(double z) {
        return view.toScreenY(z);
    }

    double toWorldX(double x) {
        return view.toWorldX(x);
    }

    double toWorldZ(double y) {
        return view.toWorldZ(y);
    }

    private boolean hasMap() {
        return MinimapView.isSpawnMap();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        long now = System.nanoTime();
        // The step is capped at 0.1 s, so after a stall the smoothing zoom and edge pan advance by
        // at most one tenth of a second instead of jumping.
        double elapsed = lastFrame == 0 ? 0 : Math.min(0.1, (now - lastFrame) / 1e9);
        lastFrame = now;
        view.setBounds(0, mapTop(), width, mapBottom());
        updateCamera(mouseX, mouseY, elapsed);

        Font font = this.font;
        int top = mapTop();
        int bottom = mapBottom();
        // Dark background behind the map and around it.
        g.fill(0, 0, width, height, VOID);

        if (!hasMap()) {
            String msg = Localization.translate("Bu bölgenin haritası yok.");
            g.text(font, msg, (width - font.width(msg)) / 2, height / 2 - 4, MUTED, false);
        } else {
            // Everything up to disableScissor is clipped to the map band, so markers near the
            // edges cannot draw over the toolbar or the hint strip.
            g.enableScissor(0, top, width, bottom);
            view.drawTiles(g);
            // The spots come first so that markers, forts and the route are drawn above them; the
            // returned bounds are kept for hit tests.
            shown = creatures.drawSpots(g, font, this::toScreenX, this::toScreenY, view.zoom,
                    width, top, bottom, currentStat());
            List<Tooltip> tip = new ArrayList<>();
            // Markers, then forts, offer tooltips; a fort can replace a marker's tooltip only when
            // it is nearer to the cursor.
            drawMarkers(g, font, mouseX, mouseY, tip);
            drawForts(g, font, mouseX, mouseY, tip);
            // A spot tooltip is a fallback, used only when no marker or fort is under the cursor
            // and the cursor is inside the map band.
            if (tip.isEmpty() && mouseY > top && mouseY < bottom) {
                SpotMarkers.SpotBounds hit = SpotMarkers.spotAt(shown, mouseX, mouseY);
                if (hit != null) {
                    tip.add(new Tooltip(cleanLabel(hit.spot().name()),
                            String.join("\n", SpotMarkers.tooltipLines(hit.spot(), currentStat(),
                                    System.currentTimeMillis())), 0));
                }
            }
            // The active route drawn over the tiles.
            drawRoute(g);
            view.drawPlayerArrow(g);
            g.disableScissor();
            if (!tip.isEmpty()) {
                // Drawn after the scissor is removed, so a tooltip near the top of the map can
                // extend outside the map band.
                drawTooltip(g, font, tip.getFirst(), mouseX, mouseY);
            }
        }
        drawTopBar(g, font, mouseX, mouseY);
        if (hasMap()) {
            drawWalkControls(g, font, mouseX, mouseY);
        }
    }

    /** The bottom-left walk controls: auto-walk toggle, clear-target button and the target name. */
    private void drawWalkControls(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
        boolean hasWaypoint = WaypointNavigator.hasWaypoint();
        boolean walking = WaypointNavigator.isAutoWalk();
        // The label changes with the auto-walk state, and its width sets the button width, so the
        // clear button and the target label move with it.
        String walkLabel = walking
                ? Localization.translate("■ Yürümeyi durdur")
                : Localization.translate("🏃 Otomatik Yürü") + " (" + WaypointNavigator.getAutoWalkKeyName() + ")";
        int btnH = 16;
        // The buttons sit 6 pixels above the map bottom, which keeps them above the hint strip
        // whatever its height.
        int btnY = mapBottom() - btnH - 6;
        int btnX = 8;
        int btnW = font.width(walkLabel) + 16;
        walkButton[0] = btnX;
        walkButton[1] = btnY;
        walkButton[2] = btnW;
        walkButton[3] = btnH;
        // Red style 2 while walking, gold style 1 otherwise; the button is shown disabled only
        // when there is neither a waypoint nor auto-walk.
        drawButton(g, font, mouseX, mouseY, btnX, btnY, btnW, btnH, walkLabel,
                walking ? 2 : 1, hasWaypoint || walking);

        clearButton[2] = 0;
        if (hasWaypoint) {
            String clearLabel = Localization.translate("✘ Hedefi kaldır");
            int clearW = font.width(clearLabel) + 16;
            int clearX = btnX + btnW + 4;
            clearButton[0] = clearX;
            clearButton[1] = btnY;
            clearButton[2] = clearW;
            clearButton[3] = btnH;
            drawButton(g, font, mouseX, mouseY, clearX, btnY, clearW, btnH, clearLabel, 0, true);

            String wpName = Localization.translate("Hedef: {0}", cleanLabel(WaypointNavigator.getWaypointName()));
            int labelX = clearX + clearW + 8;
            // The target name is drawn only if it fits with an 8-pixel margin; otherwise it is
            // omitted instead of being cut off.
            if (labelX + font.width(wpName) + 8 < width) {
                g.fill(labelX - 3, btnY + 2, labelX + font.width(wpName) + 3, btnY + btnH - 2, PILL);
                g.text(font, wpName, labelX, btnY + 4, CREAM, false);
            }
        } else if (!walking) {
            String hint = Localization.translate("Hedef yok: haritaya sağ tıkla ya da bir bölgeye çift tıkla.");
            int hintX = btnX + btnW + 8;
            if (hintX + font.width(hint) + 8 < width) {
                g.fill(hintX - 3, btnY + 2, hintX + font.width(hint) + 3, btnY + btnH - 2, PILL);
                g.text(font, hint, hintX, btnY + 4, MUTED, false);
            }
        }
    }

    /** A framed button with a gradient face; style 0, 1 or 2 picks its colours. */
    private void drawButton(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY,
                            int x, int y, int w, int h, String label, int style, boolean enabled) {
        // Hover counts only for enabled buttons, so a disabled button never gets the gold hover
        // border.
        boolean hover = enabled && mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        int border;
        int top;
        int bottom;
        int text;
        if (!enabled) {
            border = 0xFF3A3028;
            top = 0xFF221B15;
            bottom = 0xFF18130F;
            text = DIM;
        } else {
            switch (style) {
                case 1 -> {
                    border = 0xFFC9A04A;
                    top = 0xFF6A4E22;
                    bottom = 0xFF3E2D14;
                    text = 0xFFFFF1C8;
                }
                case 2 -> {
                    border = 0xFF8A3A2E;
                    top = 0xFF52261C;
                    bottom = 0xFF2E1410;
                    text = 0xFFFFD9CF;
                }
                default -> {
                    border = 0xFF6E5A40;
                    top = 0xFF33281D;
                    bottom = 0xFF1F1812;
                    text = CREAM;
                }
            }
            if (hover) {
                border = GOLD;
            }
        }
        g.fill(x, y, x + w, y + h, border);
        g.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, top, bottom);
        // A translucent white one-pixel line just inside the top border gives the face a
        // highlight.
        g.fill(x + 1, y + 1, x + w - 1, y + 2, 0x30FFFFFF);
        // Vertical centering assumes an 8-pixel glyph height; for h = 16 the text starts 4 pixels
        // below the top.
        g.text(font, label, x + (w - font.width(label)) / 2, y + (h - 8) / 2, text, false);
    }

    private static boolean hitButton(int[] box, double x, double y) {
        return box[2] > 0 && x >= box[0] && x < box[0] + box[2]
                && y >= box[1] && y < box[1] + box[3];
    }

    /** Smoothed zoom toward the target, and edge-panning when the cursor nears a screen border. */
    private void updateCamera(int mouseX, int mouseY, double dt) {
        // The zoom animation runs before the early returns, so zoom still eases toward its target
        // while dragging or over the toolbar.
        view.animateZoom(dt);
        if (dragging || dt <= 0) {
            return;
        }
        // Edge panning is suppressed over the toolbar buttons, which sit inside the top edge zone;
        // buttonX of the last button minus 4 is the left end of that strip.
        if (mouseY < TOP && mouseX >= buttonX(BUTTONS.length - 1) - 4) {
            return;                               // the cursor is over the toolbar buttons
        }
        double dx = 0;
        double dz = 0;
        if (mouseX <= EDGE) {
            // The pan strength rises linearly toward the border: with EDGE 14, mouseX 0 gives -1
            // and mouseX 7 gives -0.5. The vertical test uses the full screen height, so the top
            // zone lies within the 22-pixel bar.
            dx = -(1 - mouseX / (double) EDGE);
        } else if (mouseX >= width - 1 - EDGE) {
            dx = 1 - (width - 1 - mouseX) / (double) EDGE;
        }
        if (mouseY <= EDGE) {
            dz = -(1 - mouseY / (double) EDGE);
        } else if (mouseY >= height - 1 - EDGE) {
            dz = 1 - (height - 1 - mouseY) / (double) EDGE;
        }
        if (dx != 0 || dz != 0) {
            // Dividing by zoom keeps the pan speed constant in screen pixels: at zoom 0.5, dx -1
            // and a 0.016 s frame, the center moves 700 * 0.016 / 0.5 = 22.4 world units.
            view.centerX += dx * EDGE_SPEED * dt / view.zoom;
            view.centerZ += dz * EDGE_SPEED * dt / view.zoom;
        }
    }

    /** Town and NPC markers in one list, sorted by kind priority. */
    private List<Marker> markers() {
        List<Marker> all = new ArrayList<>();
        for (MarkerState.ZoneMarker zone : MarkerState.getZoneMarkers()) {
            // Names starting with a crown are left out.
            String name0 = zone.name() == null ? "" : zone.name();
            if (name0.startsWith("\uD83D\uDC51")) {
                continue;
            }
            // Any name with a role symbol or another leading non-alphanumeric character becomes an
            // NPC, shown by its role label; plain names are towns.
            String role = npcRole(name0);
            MarkerKind kind = role != null ? MarkerKind.NPC : MarkerKind.TOWN;
            // Every marker is built with a null detail, which drawTooltip treats as a title-only
            // tooltip.
            all.add(new Marker(kind, kind == MarkerKind.NPC ? role : name0, zone.x(), zone.z(), null));
        }
        // List.sort is stable and towns have the lower priority, so towns come first and claim
        // label space in drawMarkers before any NPC.
        all.sort(Comparator.comparingInt(m -> m.kind().priority));
        return all;
    }

    /**
     * The NPC role label for a marker name starting with a role symbol, or the
     * name itself when it starts with any other non-alphanumeric character;
     * null for a plain name.
     */
    static String npcRole(String name) {
        if (name.startsWith("\ud83c\udfa3")) {
            return Localization.translate("\ud83c\udfa3 Balıkçı");
        }
        if (name.startsWith("\ud83d\udd28")) {
            return Localization.translate("\ud83d\udd28 Demirci");
        }
        if (name.startsWith("\ud83d\uded2")) {
            return Localization.translate("\ud83d\uded2 Market");
        }
        if (name.startsWith("\ud83d\udc34")) {
            return Localization.translate("\ud83d\udc34 Seyis");
        }
        if (name.startsWith("\u2694")) {
            return Localization.translate("\u2694 Ekipman");
        }
        if (name.startsWith("\ud83d\udcdc")) {
            return Localization.translate("\ud83d\udcdc Görevci");
        }
        if (name.startsWith("\ud83c\udfea")) {
            return Localization.translate("\ud83c\udfea Pazar");
        }
        if (name.startsWith("\ud83e\uddd9")) {
            return Localization.translate("\ud83e\uddd9 Eğitmen");
        }
        if (name.startsWith("\ud83e\uddda")) {
            return Localization.translate("\ud83e\uddda Peri");
        }
        if (name.startsWith("\ud83d\udc3e")) {
            // This label is returned as is, without going through Localization.
            return "\ud83d\udc3e Pet";
        }
        // An empty name is excluded here and therefore falls through to null, the town case.
        if (!name.isEmpty() && !Character.isLetterOrDigit(name.codePointAt(0))) {
            return name;
        }
        return null;
    }

    /** Fort icons with their tag labels; a fort at war blinks. */
    private void drawForts(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, List<Tooltip> tip) {
        // True during odd-numbered seconds, so a fort at war switches icon once per second.
        boolean flash = System.currentTimeMillis() / 1000 % 2 == 1;
        for (MarkerState.NodeMarker fort : MarkerState.getNodeMarkers()) {
            int x = (int) Math.round(toScreenX(fort.x()));
            int y = (int) Math.round(toScreenY(fort.z()));
            // The culling margin is wider than the icon so that a fort just off screen still draws
            // its label, which is centered below the icon.
            if (x < -40 || x > width + 40 || y < mapTop() - 20 || y > mapBottom() + 20) {
                continue;
            }
            boolean war = fort.war() && flash;
            // & binds tighter than |, so only the RGB part of the fort colour is kept and alpha is
            // forced to opaque.
            int color = 0xFF000000 | fort.colour() & 0xFFFFFF;
            Identifier icon = Identifier.fromNamespaceAndPath("minecraft",
                    "textures/font/minimap/" + (war ? "fort_war" : "fort") + ".png");
            // While flashing, the war icon is drawn untinted in white; otherwise the normal icon
            // takes the fort colour.
            g.blit(RenderPipelines.GUI_TEXTURED, icon, x - 4, y - 4, 0, 0, 9, 9, 9, 9, war ? 0xFFFFFFFF : color);
            String lbl = fort.tag() == null ? Localization.translate("Sahipsiz") : "[" + fort.tag() + "]";
            int lblX = x - font.width(lbl) / 2;
            int lblY = y + 8;
            g.fill(lblX - 3, lblY - 2, lblX + font.width(lbl) + 3, lblY + 10, PILL);
            g.text(font, lbl, lblX, lblY, color, false);
            int dist = Math.abs(mouseX - x) + Math.abs(mouseY - y);
            // The hover area is a 6-pixel square around the icon; among the hovered items, the
            // smallest Manhattan distance wins the tooltip slot.
            if (Math.abs(mouseX - x) <= 6 && Math.abs(mouseY - y) <= 6 && (tip.isEmpty() || dist < tip.getFirst().dist())) {
                tip.clear();
                tip.add(new Tooltip(fort.name() + (fort.region() != null && !fort.region().isBlank() ? " (" + fort.region() + ")" : ""),
                        lbl + (fort.war() ? " · " + Localization.translate("savaş sürüyor") : ""), dist));
            }
        }
    }

    /**
     * Draws each marker as an icon or dot, offers it as a tooltip candidate, and places its label
     * only if the label box does not overlap a box already placed this frame. Because markers()
     * lists towns first, a town label wins over an NPC label it would overlap.
     */
    private void drawMarkers(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY, List<Tooltip> tip) {
        List<int[]> taken = new ArrayList<>(); // label boxes drawn so far, so labels never overlap
        for (Marker marker : markers()) {
            int x = (int) Math.round(toScreenX(marker.x()));
            int y = (int) Math.round(toScreenY(marker.z()));
            if (x < -40 || x > width + 40 || y < mapTop() - 20 || y > mapBottom() + 20) {
                continue;
            }
            // Half the icon size, used to lift the label clear of the icon: 2 for towns and 0 for
            // NPC dots.
            int size = marker.kind().iconSize / 2;
            if (marker.kind().icon != null) {
                int iconPx = marker.kind().iconSize;
                g.blit(RenderPipelines.GUI_TEXTURED,
                        Identifier.fromNamespaceAndPath("minecraft",
                                "textures/font/minimap/world/" + marker.kind().icon + ".png"),
                        x - iconPx / 2, y - iconPx / 2, 0, 0, iconPx, iconPx, iconPx, iconPx, iconPx, iconPx);
            } else {
                g.fill(x - 1, y - 1, x + 2, y + 2, 0xFFFFE6A0);
            }
            int dist = Math.abs(mouseX - x) + Math.abs(mouseY - y);
            // The tooltip check comes before the label-zoom test, so a marker whose label is
            // hidden at the current zoom still shows a tooltip on hover.
            if (Math.abs(mouseX - x) <= 6 && Math.abs(mouseY - y) <= 6) {
                Tooltip candidate = new Tooltip(cleanLabel(marker.name()), marker.detail(), dist);
                if (tip.isEmpty() || dist < tip.getFirst().dist()) {
                    tip.clear();
                    tip.add(candidate);
                }
            }
            // The label only from the kind's zoom on, centered above the
            // marker, and only where its box does not overlap an earlier one.
            if (view.zoom < marker.kind().labelZoom) {
                continue;
            }
            String text = cleanLabel(marker.name());
            if (text.isEmpty()) {
                continue;
            }
            int lx = x - font.width(text) / 2;
            // The label baseline is placed size + 12 pixels above the marker center: 14 pixels for
            // a town and 12 for an NPC.
            int ly = y - size - 12;
            int[] box = new int[] {lx - 3, ly - 2, lx + font.width(text) + 3, ly + 10};
            boolean clear = true;
            for (int[] other : taken) {
                // Strict inequalities mean boxes that only touch at an edge do not count as
                // overlapping.
                if (box[0] < other[2] && box[2] > other[0] && box[1] < other[3] && box[3] > other[1]) {
                    clear = false;
                    break;
                }
            }
            if (clear) {
                taken.add(box);
                g.fill(box[0], box[1], box[2], box[3], PILL);
                g.text(font, text, lx, ly, marker.kind() == MarkerKind.TOWN ? GOLD : CREAM, false);
            }
        }
    }

    /** Strips tags and formatting codes from a name; null gives an empty string. */
    static String cleanLabel(String name) {
        if (name == null) {
            return "";
        }
        // Removes <...> tags first and then each § and the character after it; for example,
        // "<b>§6Town</b> " becomes "Town".
        return name.replaceAll("<[^>]*>", "").replaceAll("§.", "").trim();
    }

    /**
     * The active route: evenly spaced dots from the player through the route
     * ahead, with the target icon at the end.
     */
    private void drawRoute(GuiGraphicsExtractor g) {
        if (!WaypointNavigator.hasWaypoint()) {
            return;
        }
        LocalPlayer pl = Minecraft.getInstance().player;
        if (pl == null) {
            return;
        }
        List<double[]> pts = new ArrayList<>();
        // The route starts at the player's current position, so the first segment always runs from
        // the player to the next route point.
        pts.add(new double[] {pl.getX(), pl.getZ()});
        // Followed by the rest of the route.
        double endX = WaypointNavigator.getWaypointX();
        double endZ = WaypointNavigator.getWaypointZ();
        for (double[] m : WaypointNavigator.getRouteAhead(pl.getX(), pl.getZ())) {
            pts.add(m);
        }
        // With only the player point there is no segment, so no dots are drawn; the target icon
        // below is still drawn.
        if (pts.size() < 2) {
            pts.clear(); // a single point draws nothing
        }
        double spacing = 6.0;
        // Starting carry at spacing puts the first dot 6 pixels from the player, not on the player
        // arrow.
        double carry = spacing;
        for (int i = 0; i + 1 < pts.size(); i++) {
            double sx0 = toScreenX(pts.get(i)[0]);
            double sy0 = toScreenY(pts.get(i)[1]);
            double sx1 = toScreenX(pts.get(i + 1)[0]);
            double sy1 = toScreenY(pts.get(i + 1)[1]);
            double len = Math.hypot(sx1 - sx0, sy1 - sy0);
            double f;
            for (f = carry; f < len; f += spacing) {
                // The dots are placed along the segment in screen pixels, so their spacing stays 6
                // pixels at any zoom.
                int sx = (int) Math.round(sx0 + (sx1 - sx0) * f / len);
                int sy = (int) Math.round(sy0 + (sy1 - sy0) * f / len);
                // Dots outside the map band are skipped, although the spacing still advances past
                // them.
                if (sy >= mapTop() && sy <= mapBottom() && sx >= 0 && sx <= width) {
                    g.fill(sx - 1, sy - 1, sx + 2, sy + 2, 0xFF2A1C0E);
                    g.fill(sx, sy, sx + 1, sy + 1, 0xFFF5D58C);
                    g.fill(sx - 1, sy, sx + 2, sy + 1, 0xFFF5D58C);
                    g.fill(sx, sy - 1, sx + 1, sy + 2, 0xFFF5D58C);
                }
            }
            // The spacing carries over into the next segment.
            carry = f - len;
        }
        int sx = (int) Math.round(toScreenX(endX));
        int sy = (int) Math.round(toScreenY(endZ));
        // Only the vertical range is checked here; the scissor clips anything drawn past the side
        // edges.
        if (sy >= mapTop() && sy <= mapBottom()) {
            g.blit(
                    RenderPipelines.GUI_TEXTURED,
                    Identifier.fromNamespaceAndPath("minecraft", "textures/font/minimap/target.png"),
                    sx - 5, sy - 5, 0, 0, 10, 10, 9, 9, 9, 9);
        }
    }

    private void drawTooltip(GuiGraphicsExtractor g, Font font, Tooltip tooltip, int mouseX, int mouseY) {
        // The detail is split on newlines into one text line each; a null detail gives a
        // title-only box.
        java.util.List<String> detail = tooltip.detail() == null ? List.of() : List.of(tooltip.detail().split("\n"));
        int w = font.width(tooltip.title());
        for (String d : detail) {
            w = Math.max(w, font.width(d));
        }
        w += 8;
        // 14 pixels for the title plus 10 for each line; for example, two detail lines give a
        // 34-pixel box.
        int h = 14 + detail.size() * 10;
        // The box is placed to the right of and above the cursor, pushed left to stay 2 pixels
        // inside the screen and down to stay 2 pixels below the map top.
        int x = Math.min(width - w - 2, mouseX + 10);
        int y = Math.max(mapTop() + 2, mouseY - h - 4);
        g.fill(x, y, x + w, y + h, 0xF0140F0B);
        g.fill(x, y, x + w, y + 1, RIM);
        g.text(font, tooltip.title(), x + 4, y + 3, GOLD, false);
        for (int d = 0; d < detail.size(); d++) {
            String line = detail.get(d);
            // Line colours are chosen by comparing against the translated texts, so these strings
            // must match the ones the spot tooltip lines use.
            int color = line.equals(Localization.translate("Çift tık: yol göster")) ? DIM
                    : line.equals(Localization.translate("Şu an hayatta!")) ? 0xFFFF6A5A : MUTED;
            // The AP line is found by its translated prefix with an empty argument, and its suffix
            // picks the difficulty colour; any other suffix gets red.
            if (line.startsWith(Localization.translate("Senin AP: {0}", ""))) {
                color = 0xFF000000 | (line.endsWith(Localization.translate("Kolay")) ? 0x6CCBFF : line.endsWith(Localization.translate("Uygun")) ? 0xFFD54A
                        : line.endsWith(Localization.translate("Zorlu")) ? 0xFF8A3D : 0xFF3B3B);
            }
            g.text(font, line, x + 4, y + 13 + d * 10, color, false);
        }
    }

    static int currentStat() {
        PlayerCharacter character = KnglCraftHudMod.getClientStats();
        // Without client stats the value is 0, which is passed to the spot drawing and the tooltip
        // lines.
        return character == null ? 0 : character.getTotalAp();
    }

    /** The top bar (title, zone, buttons, cursor coordinates) and the hint strip at the bottom. */
    private void drawTopBar(GuiGraphicsExtractor g, Font font, int mouseX, int mouseY) {
        g.fill(0, 0, width, TOP, BAR);
        g.fill(0, TOP - 2, width, TOP - 1, BAR_EDGE);
        g.fill(0, TOP - 1, width, TOP, RIM);

        String zone = cleanLabel(MarkerState.getCurrentZoneName());
        String title = Localization.translate("DÜNYA HARİTASI");
        g.text(font, Component.literal(title).withStyle(ChatFormatting.BOLD), 8, 7, GOLD, false);
        // The title width is measured on the bold component, because bold text is wider than plain
        // text.
        int tx = 8 + font.width(Component.literal(title).withStyle(ChatFormatting.BOLD)) + 8;
        // The zone name is shown only if it ends at least 90 pixels before the leftmost button,
        // which leaves room for the cursor coordinates.
        if (!zone.isEmpty() && tx + font.width(zone) <= buttonX(BUTTONS.length - 1) - 90) {
            g.text(font, zone, tx, 7, MUTED, false);
        }

        for (int i = 0; i < BUTTONS.length; i++) {
            int bx = buttonX(i);
            int by = 4;
            boolean enabled = isButtonEnabled(i);
            boolean hover = enabled && mouseX >= bx && mouseX < bx + MINI_W
                    && mouseY >= by && mouseY < by + MINI_H;
            // Each state has its own sprite, off, hover or normal, and the glyph is drawn on top
            // in gold, or dim when disabled.
            String sprite = !enabled ? "mini_off" : hover ? "mini_hi" : "mini_on";
            g.blit(RenderPipelines.GUI_TEXTURED,
                    Identifier.fromNamespaceAndPath("minecraft", "textures/font/ui_bronze/" + sprite + ".png"),
                    bx, by, 0, 0, MINI_W, MINI_H, MINI_W, MINI_H, MINI_W, MINI_H);
            MutableComponent label = Component.literal(BUTTONS[i]).withStyle(ChatFormatting.BOLD);
            int color = enabled ? BUTTON_GOLD : DIM;
            g.text(font, label, bx + (MINI_W - font.width(label)) / 2, by + 4, color, false);
        }

        if (hasMap() && mouseY >= TOP && mouseY < mapBottom()) {
            // Math.floor before the cast makes negative positions round down: a world x of -0.5
            // shows as -1, not 0.
            String coords = (int) Math.floor(toWorldX(mouseX)) + ", " + (int) Math.floor(toWorldZ(mouseY));
            g.text(font, coords, buttonX(BUTTONS.length - 1) - font.width(coords) - 10, 7, CREAM, false);
        }

        int hintH = hintHeight();
        g.fill(0, height - hintH, width, height, BAR);
        g.fill(0, height - hintH, width, height - hintH + 1, RIM);
        g.fill(0, height - hintH + 1, width, height - hintH + 2, BAR_EDGE);
        java.util.List<String> hints = hintLines();
        for (int i = 0; i < hints.size(); i++) {
            g.text(font, hints.get(i), Math.max(4, (width - font.width(hints.get(i))) / 2),
                    height - hintH + 4 + i * 10, MUTED, false);
        }
    }

    /** The buttons fill the bar from the right: close, recenter, zoom in, zoom out. */
    private int buttonX(int index) {
        // The buttons are 32 pixels apart from the right edge: at width 400, index 0 is at 364 and
        // index 3 at 268.
        return width - 8 - MINI_W - index * 32;
    }

    private boolean isButtonEnabled(int index) {
        return switch (index) {
            // Checked against the target zoom, so a button is disabled as soon as the goal reaches
            // a limit, even while the animation is still moving.
            case 2 -> view.targetZoom < MAX_ZOOM;
            case 3 -> view.targetZoom > MIN_ZOOM;
            default -> true;
        };
    }

    private void onButton(int index) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        }
        switch (index) {
            case 0 -> onClose();
            case 1 -> {
                LocalPlayer pl = Minecraft.getInstance().player;
                if (pl != null) {
                    view.setCenter(pl.getX(), pl.getZ());
                }
            }
            // 1.6 and 0.625 are reciprocals, so one zoom-in followed by one zoom-out returns to
            // the same target.
            default -> view.zoomBy(index == 2 ? 1.6 : 0.625);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Order of tests: toolbar, walk button, clear button, double-click on a spot, drag start,
        // then right-click marking; the first match consumes the click.
        if (event.button() == 0 && event.y() < TOP) {
            for (int i = 0; i < BUTTONS.length; i++) {
                int bx = buttonX(i);
                if (isButtonEnabled(i) && event.x() >= bx && event.x() < bx + MINI_W
                        && event.y() >= 4 && event.y() < 4 + MINI_H) {
                    onButton(i);
                    return true;
                }
            }
        }
        if (event.button() == 0 && hasMap() && hitButton(walkButton, event.x(), event.y())) {
            boolean wasWalking = WaypointNavigator.isAutoWalk();
            WaypointNavigator.startAutoWalk();
            // The map closes only when this click actually switched auto-walk from off to on, so
            // the player can walk at once.
            if (!wasWalking && WaypointNavigator.isAutoWalk()) {
                onClose();
            }
            return true;
        }
        if (event.button() == 0 && hasMap() && hitButton(clearButton, event.x(), event.y())) {
            WaypointNavigator.clearWaypoint();
            Minecraft.getInstance().getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.8F));
            return true;
        }
        // The first click of a double-click has already started a drag; on the second click a spot
        // hit returns before the drag test below.
        if (event.button() == 0 && doubled && hasMap()
                && event.y() >= TOP && event.y() < mapBottom()) {
            // Double-click on a spot sets it as the named destination.
            SpotMarkers.SpotBounds hit = SpotMarkers.spotAt(shown, event.x(), event.y());
            if (hit != null) {
                WaypointNavigator.setNamedWaypoint(cleanLabel(hit.spot().name()),
                        hit.spot().x(), hit.spot().z());
                Minecraft.getInstance().getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.2F));
                return true;
            }
        }
        // Any left press inside the map band that no control has taken starts a drag, which
        // mouseReleased ends.
        if (event.button() == 0 && event.y() >= TOP && event.y() < mapBottom()) {
            dragging = true;
            return true;
        }
        if (event.button() == 1 && hasMap() && event.y() >= TOP && event.y() < mapBottom()) {
            // Right click marks a place on the map, or clears the current
            // waypoint when clicked within reach of it.
            if (WaypointNavigator.hasWaypoint()
                    && Math.abs(event.x() - toScreenX(WaypointNavigator.getWaypointX())) <= WAYPOINT_REACH
                    && Math.abs(event.y() - toScreenY(WaypointNavigator.getWaypointZ())) <= WAYPOINT_REACH) {
                WaypointNavigator.clearWaypoint();
                Minecraft.getInstance().getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 0.8F));
                return true;
            }
            // The cursor position is converted to world coordinates with the current camera, so
            // the mark lands where the player clicked.
            WaypointNavigator.setNamedWaypoint("Harita İşareti",
                    toWorldX(event.x()), toWorldZ(event.y()));
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.playSound(SoundEvents.LODESTONE_COMPASS_LOCK, 0.8F, 1.2F);
            }
            return true;
        }
        return super.mouseClicked(event, doubled);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) {
            dragging = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging) {
            // The drag deltas are screen pixels and are passed unchanged to the view.
            view.pan(dragX, dragY);
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horiz, double vert) {
        if (vert == 0) {
            return super.mouseScrolled(mouseX, mouseY, horiz, vert);
        }
        // Each wheel step scales the zoom by 1.25 around the cursor: vert 1 gives 1.25, -1 gives
        // 0.8 and 2 gives 1.5625.
        view.zoomAt(Math.pow(1.25, vert), mouseX, mouseY);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        if (key == 256 || key == 77) { // escape or M
            onClose();
            return true;
        }
        if (key == 32) { // space: back to the player
            LocalPlayer pl = Minecraft.getInstance().player;
            if (pl != null) {
                // Same action as the recenter toolbar button, but without the click sound.
                view.setCenter(pl.getX(), pl.getZ());
            }
            return true;
        }
        return super.keyPressed(event);
    }

    /** Marker kinds: sort priority, label zoom, icon and icon size. */
    enum MarkerKind {
        TOWN(0, 0.0, "town", 5),               // labelled at any zoom
        NPC(1, 0.45, null, 0);                 // labelled only close up, drawn as a dot

        /**
         * Lower values sort earlier in markers(), which gives those labels first claim on space.
         */
        final int priority;
        final double labelZoom;                // smallest map zoom that shows the label
        final String icon;                     // a world-map icon, or null for a dot
        /**
         * Side length in pixels of the icon; half of it lifts the label above the marker.
         */
        final int iconSize;

        MarkerKind(int priority, double labelZoom, String icon, int iconSize) {
            this.priority = priority;
            this.labelZoom = labelZoom;
            this.icon = icon;
            this.iconSize = iconSize;
        }
    }

    record Marker(MarkerKind kind, String name, double x, double z, String detail) {}

    /**
     * dist is the Manhattan pixel distance from the cursor that ranks hovered candidates; spot
     * tooltips use 0.
     */
    record Tooltip(String title, String detail, int dist) {}
}
