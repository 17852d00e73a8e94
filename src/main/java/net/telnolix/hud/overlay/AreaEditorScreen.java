/*
 * Edits the corner polygons of areas sent by the server, and for some views a package's settings
 * form, then sends the results back. A server view comes in through the constructor or updateView,
 * and select or loadSelected copies the chosen area's corners and anchor into editable state.
 * Mouse and key input change that state through insertCorner, moveCorner, removeCorner and
 * moveAnchor, each of which first pushes a snapshot to UndoHistory. save checks the corners with
 * PolygonMath and sends them through AreaEditorSender. Each render stores the map geometry that
 * the input handlers later use to turn screen points into world points, so mouse input relies on a
 * frame having been drawn. While the settings form is open, it draws in screen coordinates through
 * the Host callbacks, which fill the zones and tips lists that mouseClicked and
 * extractExtraContent read.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Alan düzenleyici: solda hedefin alanları, ortada seçili alanın köşeleri merkezinin çevresinde
 * kuşbakışı (diğer alanlar soluk), sağda bilgi, düğmeler ve denetim notları. Köşe eklemek, taşımak
 * ve silmek yereldir ve {@link UndoHistory} ile geri alınır; kaydetmeden önce
 * {@link PolygonMath#validate} çalışır, hata varsa gönderilmez, hatalar gösterilir. AYARLAR,
 * alanın paket ayarları formunu ({@link PackageSettingsPanel}) açar.
 *
 * <p>Gönderilenler ({@link AreaEditorSender} → AreaEditorActionPayload, ham UTF-8 JSON):
 * <ul>
 *   <li>KAYDET (Ctrl+S) → {@code {"op":"save","target":T,"id":ID,"points":[x,z,x,z,…],"anchor":[x,z]}}
 *       ({@code anchor} yalnız görünüm {@code anchor} ise)</li>
 *   <li>YENİ / KOPYALA (manage) → {@code {"op":"create","target":T,"id":"<yeni id>"}} /
 *       {@code {"op":"create","target":T,"id":"<yeni id>","copy":ID}}</li>
 *   <li>SİL (manage; iki tıklama) → {@code {"op":"delete","target":T,"id":ID}}</li>
 *   <li>AYARLAR (props) → {@code {"op":"props","target":T,"id":ID}}; yanıt {@code screen:"props"}</li>
 *   <li>ayarlar / KAYDET → {@code {"op":"saveProps","target":T,"id":ID,"rev":REV,"valuesGz":"<base64 gzip>"}};
 *       formda hata varsa ya da 30 000 baytı aşarsa gönderilmez</li>
 *   <li>YENİLE → {@code {"op":"refresh","target":T,"id":ID}}</li>
 *   <li>kapatınca → {@code {"op":"closed"}}</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class AreaEditorScreen extends PanelScreen implements PackageSettingsPanel.Host {

    /**
     * AREAS names the scrollable list pane and is the main pane when nothing else takes it; MAP
     * names the map's pane.
     */
    static final String AREAS = "area_list", MAP = "area_map";
    /**
     * Sizes are in panel pixels: the list column and the side column are each 150 wide, and list
     * rows are ROW_H tall plus a 2 px gap, so each row takes 26 px.
     */
    static final int LIST_W = 150, SIDE_W = 150, ROW_H = 24;
    /** Köşe yakalama ve kenara ekleme mesafesi (panel pikseli). */
    static final double PICK_PX = 6, EDGE_PX = 5;
    /**
     * Time window for the second click on delete: a second click within 5000 ms of the first sends
     * the delete.
     */
    static final long CONFIRM_MS = 5000L;

    /**
     * view is the latest server view and is replaced by updateView. selected is the id of the area
     * being edited; pendingSelect holds a just-created id until a view lists it.
     */
    private AreaEditorModels.View view;
    private String selected, pendingSelect;
    /** Seçili alanın düzenlenen köşeleri ve merkezi. */
    final List<PolygonMath.Point> corners = new ArrayList<>();
    /**
     * Null only when no area is selected; otherwise built from the area's ax and az on load.
     */
    PolygonMath.Point anchor;
    /**
     * Undo history of the selected area's corners and anchor; loadSelected clears it, so it never
     * spans two areas.
     */
    private final UndoHistory history = new UndoHistory();
    /**
     * dirty marks local changes since the last load; reloadNext forces the next view to overwrite
     * them; anchorMode makes the next left click on the map move the anchor.
     */
    private boolean dirty, reloadNext, anchorMode;
    /** Son kaydetme denemesinin notları; ilk {@code problemErrors} tanesi hata. */
    List<String> problems = List.of();
    /**
     * How many of the leading entries in problems are errors; the rest are shown as warnings.
     */
    private int problemErrors;
    /**
     * Status line under the buttons, with its colour chosen by ok.
     */
    private String message;
    /**
     * Tri-state: null means pending or neutral (muted colour), true means success and false means
     * failure.
     */
    private Boolean ok;
    /**
     * dragIndex is the corner under a drag, or -1 for none; focus is the highlighted corner that
     * Delete removes, or -1.
     */
    private int dragIndex = -1, focus = -1;
    /**
     * Whether the current drag has already pushed an undo snapshot, so that a whole drag undoes in
     * one step.
     */
    private boolean dragRecorded;
    /**
     * Time of the first delete click; 0 disarms it, since the gap from 0 to now always exceeds
     * CONFIRM_MS.
     */
    private long deleteArmedAt;

    /** Son karedeki harita geometrisi (panel koordinatı). */
    private int mapX, mapY, mapSize;
    /**
     * World coordinates shown at the map's middle, and pixels per block; ppb starts at 1 so the
     * map-point maths never divides by zero before the first render.
     */
    private double centerX, centerZ, ppb = 1;

    /**
     * Settings form with this screen as its host, which supplies font, buttons, click areas and
     * the shared text box.
     */
    private final PackageSettingsPanel panel = new PackageSettingsPanel(this);
    /**
     * While true, the settings form replaces the list, map and side column.
     */
    private boolean propsOpen;
    /**
     * edit is the text box shared with the form and is created lazily; idBox takes the id for a
     * new area.
     */
    private EditBox edit, idBox;
    /**
     * Form viewport in panel coordinates, set by renderProps and converted to screen coordinates
     * in extractExtraContent.
     */
    private int pvX, pvY, pvW, pvH;
    /** Ayarlar formunun bu karedeki tıklama ve ipucu alanları (ekran koordinatı). */
    private final List<Zone> zones = new ArrayList<>(), tips = new ArrayList<>();

    /**
     * A rectangle with either a click action or a tooltip text, whichever was registered.
     */
    record Zone(int x, int y, int w, int h, Runnable action, String text) {
        boolean contains(double px, double py) {
            // Half-open bounds: with x 10 and w 5, points 10 to 14.999 are inside and 15 is not,
            // so touching zones never overlap.
            return px >= x && px < x + w && py >= y && py < y + h;
        }
    }

    /**
     * Selects the view's edit id; select falls back to the first listed area when that id is
     * absent.
     */
    public AreaEditorScreen(AreaEditorModels.View view) {
        super(Localization.translate("Alan Düzenleyici"));
        this.view = view;
        select(view.edit());
    }

    /** § biçim kodlarını (§ ve ardındaki harf) siler, satır sonlarını boşluk yapar; null → "". */
    static String stripFormatting(String s) {
        if (s == null) return "";
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Dropping the character after § removes codes such as §a; "§aHi\nyo" becomes "Hi yo",
            // and a trailing § simply ends the loop.
            if (c == '§') {
                i++; // the code letter goes too
            } else {
                out.append(c == '\n' ? ' ' : c);
            }
        }
        return out.toString();
    }

    /**
     * Fixed panel and inner sizes; the list, map and side layout is derived each frame from the
     * renderer's width and height.
     */
    @Override protected int getPanelWidth() { return 640; }
    @Override protected int getPanelHeight() { return 360; }
    @Override protected int getInnerWidth() { return 560; }
    @Override protected int getInnerHeight() { return 300; }

    @Override
    protected String getMainPane() {
        // No main pane while the form is open or the id box has focus; this is checked on every
        // call, so a focus change takes effect at once.
        return propsOpen || (idBox != null && idBox.isFocused()) ? null : AREAS;
    }

    @Override
    protected void init() {
        super.init();
        // Both boxes are registered as widgets here, and renderContent hides them at the start of
        // every frame.
        addRenderableWidget(getEditBox());
        idBox = addRenderableWidget(TextUtils.createSearchBox(font, Localization.translate("Yeni alan kimliği"), 48));
    }

    private List<AreaEditorModels.Area> areas() {
        // A missing list counts as empty, so callers can iterate without a null check.
        return view.areas() == null ? List.of() : view.areas();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Sunucudan gelenler
    // ---------------------------------------------------------------------------------------------------------------

    /** Yeni görünüm: açılışta baştan kurar; yoksa düzenlenmemiş (ya da kaydı onaylanmış) alanı yeniler. */
    public void updateView(AreaEditorModels.View view, boolean opened, Boolean ok, String message) {
        // A fresh open closes the settings form before the view is swapped in.
        if (opened) closeProps();
        this.view = view;
        this.ok = ok;
        this.message = message;
        // Branch order matters: a fresh open reselects the view's edit id; a pending create is
        // selected once listed; a vanished selection falls back; otherwise the area reloads only
        // when it is clean, a refresh was asked for, or a save was confirmed, so unsaved corners
        // survive other updates.
        if (opened) {
            pendingSelect = null;
            select(view.edit());
        } else if (pendingSelect != null && view.area(pendingSelect) != null) {
            select(pendingSelect);
            pendingSelect = null;
        } else if (view.area(selected) == null) {
            select(view.edit());
        } else if (!dirty || reloadNext || Boolean.TRUE.equals(ok)) {
            loadSelected();
        }
        // One-shot: cleared after every view, whichever branch ran.
        reloadNext = false;
    }

    /** Sunucunun ayarlar formu geldi. */
    public void applyPropsUpdate(PropsForm form) {
        panel.loadData(form);
        propsOpen = true;
    }

    /** Ayar kaydının yanıtı: {@code ok}, {@code message} ve {@code problems [{path, message}]}. */
    public void onPropsSaved(JsonObject root) {
        // A missing or JSON-null "ok" leaves ok null, which shows the neutral colour.
        ok = root.has("ok") && !root.get("ok").isJsonNull() ? root.get("ok").getAsBoolean() : null;
        message = PropsForm.str(root, "message");
        // Only a real array is passed on; anything else gives null.
        panel.applyServerProblems(root.has("problems") && root.get("problems").isJsonArray() ? root.getAsJsonArray("problems") : null);
        // A saved form becomes the new baseline; a newer revision from the reply is kept for the next save.
        PropsForm d = panel.data;
        if (Boolean.TRUE.equals(ok) && d != null) {
            String rev = PropsForm.str(root, "rev");
            // The id, world, schema and picks are kept, and the current values become the new
            // baseline that the reset and changed checks compare against.
            panel.loadData(new PropsForm(d.id(), d.world(), rev != null ? rev : d.rev(), d.schema(), panel.values, d.picks()));
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Köşe düzenleme (geri alınabilir)
    // ---------------------------------------------------------------------------------------------------------------

    private void select(String id) {
        // An unknown or null id falls back to the first area; with no areas selected becomes null,
        // leaving corners empty and anchor null.
        selected = id != null && view.area(id) != null ? id : areas().isEmpty() ? null : areas().getFirst().id();
        loadSelected();
    }

    /**
     * Reloading discards unsaved corners, the undo history, the notes and any drag or focus.
     */
    private void loadSelected() {
        corners.clear();
        AreaEditorModels.Area a = view.area(selected);
        if (a != null) corners.addAll(a.corners());
        anchor = a == null ? null : new PolygonMath.Point(a.ax(), a.az());
        history.clear();
        dirty = false;
        problems = List.of();
        problemErrors = 0;
        focus = -1;
        dragIndex = -1;
    }

    private UndoHistory.Snapshot snapshot() {
        return new UndoHistory.Snapshot(corners, anchor);
    }

    /** Değişiklikten önce: şimdiki durum geri alma yığınına, eski notlar düşer. */
    private void record() {
        // The snapshot is pushed before the change, so undo returns to the state before it; old
        // notes refer to the old corners and are dropped.
        history.pushUndo(snapshot());
        dirty = true;
        problems = List.of();
        problemErrors = 0;
    }

    /**
     * Marks the area dirty even when the restored state equals the loaded one.
     */
    private void restore(UndoHistory.Snapshot s) {
        corners.clear();
        corners.addAll(s.corners());
        anchor = s.anchor();
        dirty = true;
        focus = -1;
        problems = List.of();
        problemErrors = 0;
    }

    /**
     * An index equal to corners.size() appends; the new corner becomes the focus.
     */
    void insertCorner(int index, PolygonMath.Point p) {
        record();
        corners.add(index, p);
        focus = index;
    }

    void moveCorner(int index, PolygonMath.Point p) {
        record();
        corners.set(index, p);
    }

    void removeCorner(int index) {
        record();
        corners.remove(index);
        focus = -1;
    }

    void moveAnchor(PolygonMath.Point p) {
        record();
        anchor = p;
    }

    /**
     * A null step means there is nothing to undo, and the state stays as it is.
     */
    void undo() {
        UndoHistory.Snapshot s = history.undoStep(snapshot());
        if (s != null) restore(s);
    }

    void redo() {
        UndoHistory.Snapshot s = history.redoStep(snapshot());
        if (s != null) restore(s);
    }

    /**
     * Denetler ve geçerse kaydeder. Köşe sayısı, kendini kesme ya da genişliksiz alan hatası varsa
     * göndermez ({@code false}); çakışma ve merkez notları yalnız gösterilir.
     */
    boolean save() {
        // Without a selected area nothing is checked or sent.
        AreaEditorModels.Area a = view.area(selected);
        if (a == null) return false;
        // others and names are filled in step, so names.get(i) labels others.get(i); the selected
        // area is left out by id.
        List<List<PolygonMath.Point>> others = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (AreaEditorModels.Area o : areas()) {
            if (o.id().equals(a.id())) continue;
            others.add(o.corners());
            names.add(o.label());
        }
        // One-element array used as an out parameter: validate returns every note and writes the
        // error count here.
        int[] errors = {0};
        problems = PolygonMath.validate(corners, view.maxCorners(), view.allowEmpty(), anchor, others, names, errors);
        problemErrors = errors[0];
        // Any error blocks the send; warnings alone, such as overlap or anchor notes, still save.
        if (problemErrors > 0) {
            ok = false;
            message = Localization.translate("Kaydedilmedi: önce hataları düzelt.");
            return false;
        }
        // Corners go as flat x,z pairs; the anchor is sent only when the view uses one.
        AreaEditorSender.sendSave(view.target(), a.id(), PolygonMath.toFlatCoords(corners), view.anchor() ? anchor : null);
        // Neutral until the server's reply arrives through updateView.
        ok = null;
        message = Localization.translate("Kaydediliyor...");
        return true;
    }

    private void create(String copy) {
        // Surrounding spaces are stripped and a blank id does nothing.
        String id = idBox.getValue().strip();
        if (id.isEmpty()) return;
        AreaEditorSender.sendCreate(view.target(), id, copy);
        // The reply view lists the new area; it is selected when it arrives.
        pendingSelect = id;
        // Clearing the box also disables YENİ and KOPYALA until a new id is typed.
        idBox.setValue("");
    }

    private void delete() {
        // First click at t=1000 arms; a second at t=4000 (3000 ≤ 5000) sends, while one at t=7000
        // (6000 > 5000) re-arms instead.
        long now = System.currentTimeMillis();
        if (now - deleteArmedAt > CONFIRM_MS) {
            deleteArmedAt = now;
            return;
        }
        // Disarmed after sending, so a third click starts the two-click cycle again.
        deleteArmedAt = 0;
        AreaEditorSender.sendDelete(view.target(), selected);
    }

    private void refresh() {
        // Makes the reply view overwrite the corners even if they have unsaved edits.
        reloadNext = true;
        AreaEditorSender.sendRefresh(view.target(), selected);
    }

    private void openProps() {
        // The old form is dropped before the request, so the form shows as not loaded until
        // applyPropsUpdate arrives.
        panel.unloadData();
        propsOpen = true;
        message = null;
        ok = null;
        AreaEditorSender.sendProps(view.target(), selected);
    }

    private void closeProps() {
        // The shared text box is hidden and unfocused so keys stop going to it once back on the
        // map.
        panel.unloadData();
        propsOpen = false;
        message = null;
        ok = null;
        if (edit != null) edit.setVisible(false);
        setEditFocus(false);
    }

    private void saveProps() {
        // Commits any text still being typed so it is part of the values and of the error check.
        panel.commitEdit();
        if (panel.data == null || panel.values == null) return;
        int errors = panel.collectErrors().size();
        if (errors > 0) {
            ok = false;
            message = Localization.translate("Kaydedilmedi: {0} hata var.", errors);
            return;
        }
        // A false return means the payload was refused as too large, and the message says so.
        if (AreaEditorSender.sendSaveProps(view.target(), panel.getDataId(), panel.values, panel.data.rev())) {
            ok = null;
            message = Localization.translate("Kaydediliyor...");
        } else {
            ok = false;
            message = Localization.translate("Ayarlar çok büyük: gönderilemedi.");
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Çizim
    // ---------------------------------------------------------------------------------------------------------------

    @Override
    protected void renderContent(HudPanelRenderer r) {
        // Both boxes are hidden every frame and become visible again only if drawn this frame.
        if (edit != null) edit.setVisible(false);
        if (idBox != null) idBox.setVisible(false);
        r.drawCloseButton(this::onClose);
        // The map is not drawn while the form is open, so the map geometry keeps its last values;
        // mapPoint ignores clicks in this mode.
        if (propsOpen) {
            renderProps(r);
            return;
        }
        r.drawHeader(view.title(), view.world());
        int top = 36, bot = r.getHeight() - 14;
        renderList(r, top, bot);
        // The map fills the space between the list and the side column with 10 px gaps: with width
        // 560 and height 300, from 174 and to 386 give a span of 212; top 36 and bot 286 give 250,
        // so mapSize is 212 and mapX is 174.
        int from = 14 + LIST_W + 10, to = r.getWidth() - 14 - SIDE_W - 10;
        mapSize = Math.min(to - from, bot - top);
        mapX = from + (to - from - mapSize) / 2;
        mapY = top;
        renderMap(r);
        renderSide(r, r.getWidth() - 14 - SIDE_W, top, bot);
    }

    private void renderList(HudPanelRenderer r, int top, int bot) {
        List<AreaEditorModels.Area> list = areas();
        // With manage rights, 50 px under the list hold the id box and the three buttons.
        int manageH = view.manage() ? 50 : 0;
        int lt = top + 12, lb = bot - manageH;
        r.drawLabelWithRule(14, top, LIST_W, Localization.translate("ALANLAR ({0})", list.size()));
        r.drawPanel(14, lt, LIST_W, lb - lt, false);
        // Rows start at the pane top minus its returned scroll offset; the content height is 26 px
        // per area.
        int off = r.beginPane(AREAS, 15, lt + 1, LIST_W - 10, lb - lt - 2, list.size() * (ROW_H + 2));
        int y = lt + 1 - off;
        for (AreaEditorModels.Area a : list) {
            boolean sel = a.id().equals(selected);
            // Clicking a row selects and reloads that area, discarding unsaved corners, which the
            // tooltip warns about.
            r.drawRow("a:" + a.id(), 15, y, LIST_W - 10, ROW_H, sel, () -> select(a.id()));
            r.drawText(20, y + 4, a.label(), sel ? HudPanelRenderer.TITLE : HudPanelRenderer.TEXT, sel);
            String sub = (a.mob() == null ? "" : a.mob() + " · ") + Localization.translate("Sv. {0}", a.level());
            r.drawText(20, y + 14, sub, HudPanelRenderer.MUTED, false);
            r.addTooltip(15, y, LIST_W - 10, ROW_H, a.id() + (sel && dirty ? "\n" + Localization.translate("Başka alana geçmek kaydedilmemiş köşeleri bırakır") : ""));
            y += ROW_H + 2;
        }
        r.endPane();
        if (list.isEmpty()) r.drawTextCenter(14 + LIST_W / 2, (lt + lb) / 2, Localization.translate("Alan yok."), HudPanelRenderer.DIM, false);
        if (!view.manage()) return;

        int fy = lb + 6;
        TextUtils.renderFieldBox(r, "newid", idBox, 14, fy, LIST_W, 16, Localization.translate("Yeni alanın kimliği (Enter: yeni)"));
        boolean named = !idBox.getValue().isBlank();
        // Three buttons with 4 px gaps: (150 - 8) / 3 gives 47 px each.
        int bw = (LIST_W - 8) / 3, by = fy + 22;
        r.drawButton("new", 14, by, bw, 18, Localization.translate("YENİ"), named ? 1 : 3, false, named ? () -> create(null) : null);
        r.addTooltip(14, by, bw, 18, Localization.translate("Bu kimlikle boş bir alan oluştur"));
        boolean copy = named && selected != null;
        r.drawButton("copy", 14 + bw + 4, by, bw, 18, Localization.translate("KOPYALA"), copy ? 0 : 3, false, copy ? () -> create(selected) : null);
        r.addTooltip(14 + bw + 4, by, bw, 18, Localization.translate("Seçili alanın kopyasını bu kimlikle oluştur"));
        // Uses the same window as delete, so the label reads ONAYLA exactly while a second click
        // would send.
        boolean armed = System.currentTimeMillis() - deleteArmedAt <= CONFIRM_MS;
        r.drawButton("del", 14 + 2 * (bw + 4), by, bw, 18, armed ? Localization.translate("ONAYLA") : Localization.translate("SİL"),
                selected != null ? 2 : 3, armed, selected != null ? this::delete : null);
        r.addTooltip(14 + 2 * (bw + 4), by, bw, 18, Localization.translate("Seçili alanı sil (iki kez tıkla)"));
    }

    private double toMapX(double wx) {
        // World to panel pixels: with mapX 174, mapSize 212, centerX 100 and ppb 2, wx 110 maps to
        // 174 + 106 + 20 = 300.
        return mapX + mapSize / 2.0 + (wx - centerX) * ppb;
    }

    private double toMapY(double wz) {
        return mapY + mapSize / 2.0 + (wz - centerZ) * ppb;
    }

    private void renderMap(HudPanelRenderer r) {
        AreaEditorModels.Area a = view.area(selected);
        // The map centres on the area's anchor coordinates rather than on its corners; with no
        // area it centres on 0,0.
        centerX = a == null ? 0 : a.ax();
        centerZ = a == null ? 0 : a.az();
        // The map spans the view's limit around the centre; without one it fits the corners.
        double extent = view.limit();
        if (extent <= 0) {
            extent = 8;
            for (PolygonMath.Point p : corners) {
                extent = Math.max(extent, Math.max(Math.abs(p.x() - centerX), Math.abs(p.z() - centerZ)) * 1.25);
            }
        }
        // An 8 px margin is kept at each edge: mapSize 212 and extent 37.5 give (106 - 8) / 37.5 ≈
        // 2.61; the 1e-3 floor keeps ppb positive on a tiny map.
        ppb = Math.max(1e-3, (mapSize / 2.0 - 8) / extent);

        r.drawPanel(mapX, mapY, mapSize, mapSize, false);
        r.beginPane(MAP, mapX + 1, mapY + 1, mapSize - 2, mapSize - 2, mapSize - 2);
        // Grid lines at least 16 px apart: 1, 2, 5, 10, 20, 50 … blocks.
        double step = 1;
        // Factors alternate ×2, ×2.5, ×2, giving 1, 2, 5, 10, 20, 50, 100; at ppb 2.61, steps 1, 2
        // and 5 are narrower than 16 px, so step becomes 10.
        for (int i = 0; step * ppb < 16; i++) step *= i % 3 == 1 ? 2.5 : 2;
        // Blocks from the centre to the edge without the margin, so grid lines cover the whole
        // map, starting at the first multiple of step inside it.
        double half = mapSize / 2.0 / ppb;
        for (double g = Math.ceil((centerX - half) / step) * step; g <= centerX + half; g += step) {
            r.fillRect((int) Math.round(toMapX(g)), mapY, 1, mapSize, 0x14FFFFFF);
        }
        for (double g = Math.ceil((centerZ - half) / step) * step; g <= centerZ + half; g += step) {
            r.fillRect(mapX, (int) Math.round(toMapY(g)), mapSize, 1, 0x14FFFFFF);
        }
        // Other areas are drawn dim with their label at their anchor point, for context only; they
        // cannot be edited here.
        for (AreaEditorModels.Area o : areas()) {
            if (o.id().equals(selected)) continue;
            drawPolygon(r, o.corners(), 0xFF6E604C);
            r.drawTextCenter((int) Math.round(toMapX(o.ax())), (int) Math.round(toMapY(o.az())) - 4, o.label(), HudPanelRenderer.DIM, false);
        }
        // The edited outline turns red while the last check found errors.
        drawPolygon(r, corners, problemErrors > 0 ? HudPanelRenderer.BAD : HudPanelRenderer.GOLD);
        for (int i = 0; i < corners.size(); i++) {
            PolygonMath.Point p = corners.get(i);
            int px = (int) Math.round(toMapX(p.x())), py = (int) Math.round(toMapY(p.z()));
            // Each handle is a 7 px square centred on the corner; the focus colour wins over the
            // hover colour.
            boolean hot = r.isHovered(px - 3, py - 3, 7, 7);
            r.fillRect(px - 3, py - 3, 7, 7, 0xFF0E0B08);
            r.fillRect(px - 2, py - 2, 5, 5, i == focus ? HudPanelRenderer.TITLE : hot ? HudPanelRenderer.GOLD : HudPanelRenderer.TEXT);
            r.addTooltip(px - 3, py - 3, 7, 7, Localization.translate("Köşe {0}: {1}, {2}", i + 1,
                    PackageSettingsPanel.formatNumber(p.x()), PackageSettingsPanel.formatNumber(p.z())));
        }
        // The anchor shows as a 9 px cross in the good colour.
        if (anchor != null) {
            int ax = (int) Math.round(toMapX(anchor.x())), az = (int) Math.round(toMapY(anchor.z()));
            r.fillRect(ax - 4, az, 9, 1, HudPanelRenderer.GOOD);
            r.fillRect(ax, az - 4, 1, 9, HudPanelRenderer.GOOD);
            r.addTooltip(ax - 4, az - 4, 9, 9, Localization.translate("Merkez: {0}, {1}",
                    PackageSettingsPanel.formatNumber(anchor.x()), PackageSettingsPanel.formatNumber(anchor.z())));
        }
        r.endPane();
        r.drawText(mapX + 4, mapY + mapSize - 11, Localization.translate("Izgara: {0} blok", PackageSettingsPanel.formatNumber(step)), HudPanelRenderer.DIM, false);
    }

    /** Kapalı çokgeni 1 px noktalarla çizer. */
    private void drawPolygon(HudPanelRenderer r, List<PolygonMath.Point> pts, int color) {
        // Closed outline: the last corner joins the first via the modulo; one corner draws a
        // single dot and an empty list draws nothing.
        for (int i = 0; i < pts.size(); i++) {
            PolygonMath.Point a = pts.get(i), b = pts.get((i + 1) % pts.size());
            double x1 = toMapX(a.x()), y1 = toMapY(a.z()), x2 = toMapX(b.x()), y2 = toMapY(b.z());
            // Capped so a far-off corner cannot make thousands of steps.
            int steps = (int) Math.min(4096, Math.max(Math.abs(x2 - x1), Math.abs(y2 - y1)));
            for (int s = 0; s <= steps; s++) {
                // Zero steps means both ends fall on the same pixel; t is fixed at 0 so there is
                // no division by zero.
                double t = steps == 0 ? 0 : s / (double) steps;
                r.fillRect((int) Math.round(x1 + (x2 - x1) * t), (int) Math.round(y1 + (y2 - y1) * t), 1, 1, color);
            }
        }
    }

    private void renderSide(HudPanelRenderer r, int x, int top, int bot) {
        int w = SIDE_W, y = top;
        AreaEditorModels.Area a = view.area(selected);
        if (a == null) {
            r.drawText(x, y, Localization.translate("Alan seçilmedi."), HudPanelRenderer.MUTED, false);
            return;
        }
        r.drawText(x, y, a.label(), HudPanelRenderer.TITLE, true);
        y += 12;
        // The count turns red once it exceeds the view's limit, before save reports it.
        r.drawKeyValue(x, y, w, Localization.translate("Köşe"), corners.size() + " / " + view.maxCorners(),
                corners.size() > view.maxCorners() ? HudPanelRenderer.BAD : HudPanelRenderer.TEXT);
        y += 11;
        r.drawKeyValue(x, y, w, Localization.translate("Alan"),
                Localization.translate("{0} blok²", PackageSettingsPanel.formatNumber(Math.round(PolygonMath.polygonArea(corners)))), HudPanelRenderer.TEXT);
        y += 16;

        // Highlighted when dirty, but clickable either way, so an unchanged area can still be
        // checked and saved.
        r.drawButton("save", x, y, w, 18, Localization.translate("KAYDET"), HudPanelRenderer.PRIMARY, dirty, this::save);
        r.addTooltip(x, y, w, 18, Localization.translate("Denetle ve kaydet (Ctrl+S)"));
        y += 22;
        int hw = (w - 4) / 2;
        r.drawButton("undo", x, y, hw, 18, Localization.translate("GERİ AL"), history.canUndo() ? 0 : 3, false, history.canUndo() ? this::undo : null);
        r.addTooltip(x, y, hw, 18, "Ctrl+Z");
        r.drawButton("redo", x + hw + 4, y, hw, 18, Localization.translate("YİNELE"), history.canRedo() ? 0 : 3, false, history.canRedo() ? this::redo : null);
        r.addTooltip(x + hw + 4, y, hw, 18, "Ctrl+Y");
        y += 22;
        if (view.anchor()) {
            // The anchor toggle appears only for views that use an anchor; a second click cancels
            // anchor mode.
            r.drawButton("anchor", x, y, w, 18, Localization.translate("MERKEZİ TAŞI"), anchorMode ? 1 : 0, anchorMode, () -> anchorMode = !anchorMode);
            r.addTooltip(x, y, w, 18, Localization.translate("Sonra haritada tıkla: paket merkezi oraya taşınır"));
            y += 22;
        }
        // YENİLE takes the full width unless AYARLAR shares its row.
        r.drawButton("refresh", x, y, view.props() ? hw : w, 18, Localization.translate("YENİLE"), 0, false, this::refresh);
        r.addTooltip(x, y, view.props() ? hw : w, 18, Localization.translate("Alanı sunucudan yeniden al"));
        if (view.props()) {
            r.drawButton("props", x + hw + 4, y, hw, 18, Localization.translate("AYARLAR"), 0, false, this::openProps);
            r.addTooltip(x + hw + 4, y, hw, 18, Localization.translate("Paketin ayarlarını düzenle"));
        }
        y += 26;

        // The bottom 30 px hold three 10 px help lines; message and problem lines stop 10 px above
        // them, and extra lines are cut off.
        int helpTop = bot - 30;
        if (message != null) {
            int c = ok == null ? HudPanelRenderer.MUTED : ok ? HudPanelRenderer.GOOD : HudPanelRenderer.BAD;
            for (String l : r.wrapText(message, w, false)) {
                if (y > helpTop - 10) break;
                r.drawText(x, y, l, c, false);
                y += 10;
            }
            y += 4;
        }
        // Errors come first and show red; the remaining notes show gold as warnings.
        for (int i = 0; i < problems.size(); i++) {
            for (String l : r.wrapText("• " + problems.get(i), w, false)) {
                if (y > helpTop - 10) break;
                r.drawText(x, y, l, i < problemErrors ? HudPanelRenderer.BAD : HudPanelRenderer.GOLD, false);
                y += 10;
            }
        }
        r.drawText(x, helpTop, Localization.translate("Tık: köşe ekle / seç"), HudPanelRenderer.DIM, false);
        r.drawText(x, helpTop + 10, Localization.translate("Sürükle: taşı · Sağ tık: sil"), HudPanelRenderer.DIM, false);
        r.drawText(x, helpTop + 20, Localization.translate("Del: seçili köşeyi sil"), HudPanelRenderer.DIM, false);
    }

    private void renderProps(HudPanelRenderer r) {
        r.drawHeader(view.title(), Localization.translate("Paket ayarları"));
        // The form viewport leaves 14 px at the sides, 36 px for the header and 40 px at the
        // bottom for the button row.
        pvX = 14;
        pvY = 36;
        pvW = r.getWidth() - 28;
        pvH = r.getHeight() - 36 - 14 - 26;
        r.drawBorder(pvX - 1, pvY - 1, pvW + 2, pvH + 2, HudPanelRenderer.LINE);
        int y = r.getHeight() - 14 - 18;
        boolean loaded = panel.data != null;
        r.drawButton("back", 14, y, 90, 18, Localization.translate("◀ HARİTA"), 0, false, this::closeProps);
        r.addTooltip(14, y, 90, 18, Localization.translate("Haritaya dön (Esc); kaydedilmemiş ayarlar bırakılır"));
        // Buttons are laid from the right: KAYDET, then YİNELE, GERİ AL and SIFIRLA, each 84 px
        // further left.
        int bw = 80, x = r.getWidth() - 14 - bw;
        boolean changed = loaded && panel.hasChanges();
        r.drawButton("psave", x, y, bw, 18, Localization.translate("KAYDET"), changed ? 1 : 3, changed, changed ? this::saveProps : null);
        r.addTooltip(x, y, bw, 18, Localization.translate("Ayarları kaydet (Ctrl+S)"));
        x -= bw + 4;
        r.drawButton("predo", x, y, bw, 18, Localization.translate("YİNELE"), panel.canRedo() ? 0 : 3, false, panel.canRedo() ? panel::redo : null);
        x -= bw + 4;
        r.drawButton("pundo", x, y, bw, 18, Localization.translate("GERİ AL"), panel.canUndo() ? 0 : 3, false, panel.canUndo() ? panel::undo : null);
        x -= bw + 4;
        r.drawButton("preset", x, y, bw, 18, Localization.translate("SIFIRLA"), changed ? 2 : 3, false, changed ? panel::resetValues : null);
        r.addTooltip(x, y, bw, 18, Localization.translate("Yüklenen değerlere dön"));
        // Form errors take the note's place over the message; red shows for errors or a failed
        // save, green for a confirmed one.
        int errors = loaded ? panel.collectErrors().size() : 0;
        String note = errors > 0 ? Localization.translate("{0} hata", errors) : message;
        int c = errors > 0 || Boolean.FALSE.equals(ok) ? HudPanelRenderer.BAD : Boolean.TRUE.equals(ok) ? HudPanelRenderer.GOOD : HudPanelRenderer.MUTED;
        if (note != null) r.drawText(14 + 98, y + 5, note, c, false);
    }

    /** Ayarlar formu ekran koordinatında, panelin üstüne çizilir; yazı kutusu onun üstünde kalır. */
    @Override
    protected void extractExtraContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // Both lists are rebuilt each frame through the host callbacks; clearing first drops last
        // frame's areas, and they stay empty while the form is closed, so clicks are not routed to
        // it.
        zones.clear();
        tips.clear();
        if (!propsOpen || kit == null) return;
        // The viewport's corners are converted to screen coordinates, so the form's size follows
        // the panel's scale.
        int sx = kit.toScreenX(pvX), sy = kit.toScreenY(pvY);
        panel.render(graphics, sx, sy, kit.toScreenX(pvX + pvW) - sx, kit.toScreenY(pvY + pvH) - sy, mouseX, mouseY);
        // The last area added wins, as in the panel kit.
        for (int i = tips.size() - 1; i >= 0; i--) {
            if (!tips.get(i).contains(mouseX, mouseY)) continue;
            List<Component> lines = new ArrayList<>();
            for (String l : wrapText(tips.get(i).text(), 200, false)) lines.add(Component.literal(l));
            graphics.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
            break;
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // PackageSettingsPanel.Host
    // ---------------------------------------------------------------------------------------------------------------

    @Override
    public Font getFont() {
        return font;
    }

    @Override
    public void addClickArea(int x, int y, int w, int h, Runnable action) {
        // Zones are kept in the screen coordinates the form passes in, matching mouse event
        // coordinates.
        zones.add(new Zone(x, y, w, h, action, null));
    }

    @Override
    public void addTooltipArea(int x, int y, int w, int h, String text) {
        tips.add(new Zone(x, y, w, h, null, text));
    }

    /** Formun düğmesi: 0 normal, 1 birincil, 2 tehlike; kapalıyken soluk ve tıklanmaz. */
    @Override
    public void drawButton(GuiGraphicsExtractor g, int mx, int my, int x, int y, int w, int h, String label, int variant,
                           boolean enabled, String tooltip, Runnable action) {
        // Hover counts only on enabled buttons; a disabled button takes the dim colours whatever
        // its variant.
        boolean hot = enabled && mx >= x && mx < x + w && my >= y && my < y + h;
        int border = !enabled ? 0xFF3A3028 : variant == 1 ? 0xFFC9A04A : variant == 2 ? 0xFF8A3A2E : 0xFF6E5A40;
        int top = !enabled ? 0xFF221B15 : variant == 1 ? 0xFF6A4E22 : variant == 2 ? 0xFF52261C : 0xFF33281D;
        int bottom = !enabled ? 0xFF18130F : variant == 1 ? 0xFF3E2D14 : variant == 2 ? 0xFF2E1410 : 0xFF1F1812;
        int text = !enabled ? HudPanelRenderer.DIM : variant == 1 ? 0xFFFFF1C8 : variant == 2 ? 0xFFFFD9CF : HudPanelRenderer.TEXT;
        // Hovering blends the border 45% toward the title colour.
        g.fill(x, y, x + w, y + h, hot ? HudPanelRenderer.blendColor(border, HudPanelRenderer.TITLE, 0.45) : border);
        g.fillGradient(x + 1, y + 1, x + w - 1, y + h - 1, top, bottom);
        // The label is centred horizontally and, for 8 px text, vertically with a 1 px shift down.
        g.text(font, label, x + (w - font.width(label)) / 2, y + (h - 8) / 2 + 1, text, false);
        // Disabled buttons register no click area, but their tooltip is still registered.
        if (enabled && action != null) addClickArea(x, y, w, h, action);
        if (tooltip != null) addTooltipArea(x, y, w, h, tooltip);
    }

    @Override
    public List<String> wrapText(String text, int width, boolean bullet) {
        // Without a kit there is no wrapping: the whole text is one line and null becomes "".
        if (kit == null) return List.of(text == null ? "" : text);
        if (!bullet) return kit.wrapText(text, width, false);
        List<String> out = new ArrayList<>();
        // Bullet mode wraps to the width minus the bullet's width, prefixes the first line with
        // the bullet and indents the rest by two spaces.
        List<String> lines = kit.wrapText(text, width - font.width("• "), false);
        for (int i = 0; i < lines.size(); i++) out.add((i == 0 ? "• " : "  ") + lines.get(i));
        return out;
    }

    @Override
    public void playSound(float pitch) {
        if (minecraft != null) minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, pitch));
    }

    @Override
    public EditBox getEditBox() {
        // Created once, so init and every host call share the same box.
        if (edit == null) edit = TextUtils.createSearchBox(font, "", 64);
        return edit;
    }

    @Override
    public void setEditFocus(boolean focused) {
        EditBox box = getEditBox();
        box.setFocused(focused);
        // The screen's focus follows the box, so typed keys reach it only while focused.
        setFocused(focused ? box : null);
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Girdi
    // ---------------------------------------------------------------------------------------------------------------

    /** Ekrandaki nokta haritadaysa dünya koordinatı, değilse null. */
    private PolygonMath.Point mapPoint(double sx, double sy) {
        // Null whenever the click cannot be a map click: no kit yet, form open, or no area
        // selected.
        if (kit == null || propsOpen || view.area(selected) == null) return null;
        // Undoes the panel offset and scale: with scale 2 and the panel's left at screen x 100,
        // screen x 448 is panel x 174.
        double px = (sx - kit.toScreenX(0)) / kit.getScale(), py = (sy - kit.toScreenY(0)) / kit.getScale();
        if (px < mapX || py < mapY || px >= mapX + mapSize || py >= mapY + mapSize) return null;
        // Inverse of toMapX and toMapY, not rounded; callers round or snap as needed.
        return new PolygonMath.Point(centerX + (px - mapX - mapSize / 2.0) / ppb, centerZ + (py - mapY - mapSize / 2.0) / ppb);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // A click outside the focused id box unfocuses it before any other handling.
        if (idBox != null && idBox.isFocused() && !idBox.isMouseOver(click.x(), click.y())) {
            idBox.setFocused(false);
            setFocused(null);
        }
        if (propsOpen) {
            if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
                // The form sees the press before its click areas are checked.
                panel.handleMouseDown(click.x(), click.y());
                // A click on the open text box goes to the box itself.
                if (!(edit != null && edit.isVisible() && edit.isMouseOver(click.x(), click.y()))) {
                    // Searched from the end, so the area added last wins where areas overlap.
                    for (int i = zones.size() - 1; i >= 0; i--) {
                        if (zones.get(i).contains(click.x(), click.y())) {
                            zones.get(i).action().run();
                            return true;
                        }
                    }
                }
            }
            return super.mouseClicked(click, doubled);
        }
        PolygonMath.Point w = mapPoint(click.x(), click.y());
        if (w == null) return super.mouseClicked(click, doubled);
        // Pick radius of 6 panel pixels in blocks: at ppb 2 it is 3 blocks.
        int hit = PolygonMath.nearestPointIndex(corners, w.x(), w.z(), PICK_PX / ppb);
        // A right click on the map is consumed even when it hits no corner, so it never reaches
        // the base screen.
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            if (hit >= 0) {
                removeCorner(hit);
                playClickSound();
            }
            return true;
        }
        // Other mouse buttons on the map are consumed and do nothing.
        if (click.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) return true;
        if (anchorMode) {
            // Places the anchor via centeredPoint and ends anchor mode; this click adds no corner.
            moveAnchor(PolygonMath.centeredPoint(w.x(), w.z()));
            anchorMode = false;
        } else if (hit >= 0) {
            // Pressing a corner selects it; the first drag step records the move.
            focus = dragIndex = hit;
            // No snapshot yet: a press without movement leaves no undo step.
            dragRecorded = false;
        } else {
            // Near an edge the corner goes between its two ends, elsewhere after the last one.
            int edge = PolygonMath.nearestVertexIndex(corners, w.x(), w.z(), EDGE_PX / ppb);
            insertCorner(edge >= 0 ? edge : corners.size(), PolygonMath.roundedPoint(w.x(), w.z()));
            // The insert already recorded a snapshot, so dragging the new corner straight away
            // stays in the same undo step.
            dragIndex = focus;
            dragRecorded = true;
        }
        playClickSound();
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        // The index is checked against the size because undo or a removal can shrink the list
        // during a drag.
        if (dragIndex >= 0 && dragIndex < corners.size() && kit != null) {
            double px = (click.x() - kit.toScreenX(0)) / kit.getScale(), py = (click.y() - kit.toScreenY(0)) / kit.getScale();
            // Clamped to the map so a corner cannot be dragged off it.
            px = Math.max(mapX, Math.min(mapX + mapSize - 1, px));
            py = Math.max(mapY, Math.min(mapY + mapSize - 1, py));
            // Same inverse mapping as mapPoint, then rounded by roundedPoint.
            PolygonMath.Point p = PolygonMath.roundedPoint(centerX + (px - mapX - mapSize / 2.0) / ppb, centerZ + (py - mapY - mapSize / 2.0) / ppb);
            // Only a changed position does anything; the first change records a snapshot and later
            // ones overwrite in place.
            if (!p.equals(corners.get(dragIndex))) {
                if (dragRecorded) {
                    corners.set(dragIndex, p);
                } else {
                    moveCorner(dragIndex, p);
                    dragRecorded = true;
                }
            }
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any release ends the drag, whichever button was released.
        dragIndex = -1;
        return super.mouseReleased(click);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The form gets the wheel first, while it is open and takes the scroll.
        if (propsOpen && panel.handleScroll(mouseX, mouseY, scrollY)) return true;
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * Ayarlar açıkken: Enter / Esc / ↑ ↓ forma, Ctrl+Z / Ctrl+Y formun geçmişine, Ctrl+S ayar kaydı;
     * Esc boşta haritaya döner. Haritada: Ctrl+Z / Ctrl+Y (Ctrl+Shift+Z) köşe geçmişi, Ctrl+S kaydet,
     * Delete seçili köşeyi siler.
     */
    @Override
    protected boolean handleKeyShortcut(int key, int modifiers) {
        // Ctrl+Y or Ctrl+Shift+Z is redo and plain Ctrl+Z is undo; Shift with Y still counts as
        // redo.
        boolean ctrl = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0;
        boolean redoKey = ctrl && (key == GLFW.GLFW_KEY_Y || key == GLFW.GLFW_KEY_Z && (modifiers & GLFW.GLFW_MOD_SHIFT) != 0);
        boolean undoKey = ctrl && key == GLFW.GLFW_KEY_Z && !redoKey;
        if (propsOpen) {
            // Enter is consumed only when the form handles it.
            if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && panel.handleEnter()) return true;
            if (key == GLFW.GLFW_KEY_ESCAPE) {
                // Escape goes to the form first; if the form does not use it, the form closes. It
                // is consumed either way.
                if (!panel.handleEscape()) closeProps();
                return true;
            }
            if ((key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN) && panel.isPicking()) {
                panel.movePickSelection(key == GLFW.GLFW_KEY_UP ? -1 : 1);
                return true;
            }
            if (undoKey) { panel.undo(); return true; }
            if (redoKey) { panel.redo(); return true; }
            if (ctrl && key == GLFW.GLFW_KEY_S) { saveProps(); return true; }
            // Other keys return false and are not handled here.
            return false;
        }
        // While the id box has focus, only Enter (create) and Escape (unfocus) are taken; other
        // keys return false unhandled.
        if (idBox != null && idBox.isFocused()) {
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) { create(null); return true; }
            if (key == GLFW.GLFW_KEY_ESCAPE) { idBox.setFocused(false); setFocused(null); return true; }
            return false;
        }
        if (undoKey) { undo(); return true; }
        if (redoKey) { redo(); return true; }
        // The click sounds even when the check then blocks the save.
        if (ctrl && key == GLFW.GLFW_KEY_S) { playClickSound(); save(); return true; }
        // Backspace also removes the focused corner; the range check covers a focus left past the
        // end of the list.
        if ((key == GLFW.GLFW_KEY_DELETE || key == GLFW.GLFW_KEY_BACKSPACE) && focus >= 0 && focus < corners.size()) {
            removeCorner(focus);
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // Tell the server the editor was closed.
        AreaEditorSender.sendClosed();
        super.onClose();
    }
}
