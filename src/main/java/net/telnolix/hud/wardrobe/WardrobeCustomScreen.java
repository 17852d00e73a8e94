/*
 * Draws a client-side wardrobe window from the sheet held in ClientWardrobeData. On the left is a
 * preview stage: equip slots sit around a rotatable player model. On the right is a filterable,
 * scrollable grid of drawer item cards. On init the screen asks the server for a sync, and every
 * equip, unequip or helmet toggle goes out as a JSON action through send. The stage pass stores
 * the model rectangle (sx0..sy1) during draw, and afterKit and mouseClicked read it later. The
 * filter field is written by slot clicks, chip buttons and the F key, and is cleared when it
 * matches neither a slot nor an item.
 */
package net.telnolix.hud.wardrobe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class WardrobeCustomScreen extends ParchScreen {

    /**
     * Id of the scroll pane that holds the card grid; mainPane, k.pane, endPane and every scrollBy
     * call use the same id.
     */
    static final String DRAWER = "wardrobe_drawer";
    /**
     * SLOT is the side of a square slot box in pixels; GAP separates cards horizontally and card
     * rows vertically.
     */
    static final int SLOT = 22, GAP = 5;

    /**
     * Degrees applied to the preview model; mouseDragged clamps pitch to ±25 and the R key resets
     * both to zero.
     */
    private float yaw, pitch;
    private boolean dragging;
    /**
     * Millisecond timestamp of the last drag, release or reset; after 2500 ms without one,
     * afterKit adds an idle sway.
     */
    private long lastTouch;
    /**
     * Otherwise holds a slot key, and the drawer then lists only items with that key.
     */
    private String filter; // null = tümü
    /**
     * Model rectangle in kit coordinates, written by stage; both stay zero until the first stage
     * pass, so sy1 <= sy0 means nothing to draw or drag yet.
     */
    private int sx0, sy0, sx1, sy1;

    public WardrobeCustomScreen() {
        super("Gardırop");
    }

    @Override
    protected void init() {
        super.init();
        // Until the server answers, ClientWardrobeData.sheet stays null and draw shows the loading
        // state.
        ClientPlayNetworking.send(new WardrobeActionPayload("{\"action\":\"request_sync\"}"));
    }

    @Override
    protected int prefW() {
        return 600;
    }

    @Override
    protected int prefH() {
        return 340;
    }

    @Override
    protected int minW() {
        return 464;
    }

    @Override
    protected int minH() {
        return 254;
    }

    @Override
    protected String mainPane() {
        return DRAWER;
    }

    /**
     * A negative colour means "none" and yields the fallback; otherwise alpha is forced opaque,
     * e.g. 0x336699 becomes 0xFF336699.
     */
    static int argbOr(int c, int fallback) {
        return c < 0 ? fallback : 0xFF000000 | c;
    }

    @Override
    protected void draw(ParchKit k) {
        WardrobeSheetData d = ClientWardrobeData.sheet;
        // Registered before the null check so the window can be closed while still loading.
        k.close(this::onClose);
        if (d == null) {
            k.header("GARDIROP", null);
            k.empty(k.w() / 2, k.h() / 2, "Gardırop yükleniyor", null);
            return;
        }
        // The subtitle is shown only when the window is at least 560 px wide.
        k.header(d.title(), k.w() >= 560 ? d.subtitle() : null);
        int top = 36, bottom = k.h() - 14;
        // Önizleme genişliği: pencerenin %38'i, 176 ile 230 arasında.
        int stageW = Math.max(176, Math.min(230, k.w() * 38 / 100));
        // Example at k.w() = 600: 600*38/100 = 228, so the stage spans 14..242 and the drawer
        // spans 256..578.
        stage(k, d, 14, top, 14 + stageW, bottom);
        drawer(k, d, 14 + stageW + 14, top, k.w() - 14 - 8, bottom);
    }

    /* ---------------- Önizleme — geniş makyaj masası ---------------- */

    private void stage(ParchKit k, WardrobeSheetData d, int x, int y, int x1, int y1) {
        int w = x1 - x;
        // Keeps 58 px under the well for the worn line, the helmet row and the remove-all button.
        int bottom = y1 - 54 - 4;
        k.well(x, y, w, bottom - y, true);

        // Işık huzmesi — modeli çerçeveleyen yarı saydam katmanlar.
        int cx = x + w / 2;
        // Six stacked low-alpha rects, each 8 px wider per side and 6 px shorter, add up brightest
        // at the centre.
        for (int i = 0; i < 6; i++) {
            int bw = 14 + i * 8;
            k.rect(cx - bw, y + 10 + i * 3, bw * 2, bottom - y - 20 - i * 6, 0x07F0C766);
        }
        k.rect(x + 34, bottom - 16, w - 68, 1, 0x50C9A04A);

        // Slotlar: side 0 solda, diğerleri sağda.
        int py = y + 8, rowH = Math.max(33, (bottom - y - 16) / 4);
        for (WardrobeSheetData.Slot s : d.slots()) {
            int sx = s.side() == 0 ? x + 7 : x1 - 7 - SLOT;
            int sy = py + s.row() * rowH;
            int tint = argbOr(s.color(), 0xFF6E5A40);
            // Per the Slot record, a non-negative colour means something is equipped in that slot.
            boolean worn = s.color() >= 0;
            boolean hover = k.in(sx, sy, SLOT, SLOT);
            // Keyed by slot key, so each box fades its hover highlight on its own.
            float hv = k.anim("slot:" + s.key(), hover ? 1f : 0f, 14);
            // The slot acting as the drawer filter gets the bright fill whether or not it is worn.
            boolean active = s.key().equals(filter);
            k.rect(sx, sy, SLOT, SLOT, active ? 0xFFF0D493
                    : worn ? ParchKit.mix(tint, 0xFFF0D493, hv * .4f) : ParchKit.mix(0xFF3A2E24, 0xFF8C6A2E, hv));
            k.gradient(sx + 1, sy + 1, SLOT - 2, SLOT - 2,
                    worn ? ParchKit.mix(0xFF0E0B08, tint, .18f) : 0xFF0E0B08, 0xFF17120E);
            if (worn && s.icon() != null)
                k.itemIcon(sx + 3, sy + 3, s.icon());
            else
                k.center(sx + SLOT / 2 + 1, sy + 7, "+", ParchKit.mix(0xFF6E604C, 0xFFA8957A, hv), false);
            // Etiket kutunun altında.
            int ly = sy + SLOT + 2;
            if (s.side() == 0)
                k.text(sx, ly, s.label(), worn ? 0xFFEADBC0 : 0xFF6E604C, false);
            else
                k.right(sx + SLOT, ly, s.label(), worn ? 0xFFEADBC0 : 0xFF6E604C, false);
            if (worn) {
                // Clicking a worn slot unequips it and plays the equip sound.
                k.area(sx, sy, SLOT, SLOT, () -> send("{\"action\":\"unequip\",\"slot\":\"" + s.key() + "\"}", true),
                        false);
                k.tooltip(sx, sy, SLOT, SLOT, s.tooltip());
            } else {
                k.area(sx, sy, SLOT, SLOT, () -> {
                    // An empty slot becomes the drawer filter, and the pane call that follows
                    // every filter change is repeated here.
                    filter = s.key();
                    this.kit.scrollBy(DRAWER, 0, true);
                });
                k.tooltip(sx, sy, SLOT, SLOT, s.tooltip()
                        + "\nTıkla: dolapta yalnız " + s.label().toLowerCase(Locale.forLanguageTag("tr")) + " göster");
            }
        }

        // Kukla sürükleme alanı — serbest döner.
        sx0 = x + SLOT + 12;
        // sx0 and sx1 keep the model rectangle 12 px inside the two slot columns, so drags start
        // between the slot boxes.
        sx1 = x1 - SLOT - 12;
        sy0 = y + 4;
        sy1 = bottom - 6;
        k.tooltip(sx0, sy0, sx1 - sx0, sy1 - sy0, "Döndürmek için sürükle\nR: önden göster");

        // Sahnenin altı: görünüm satırı + toplu işlemler.
        int ry = bottom + 4;
        k.center(cx, ry, d.worn(), 0xFFA8957A, false);
        ry += 12;
        // vis comes from the sheet, so the switch flips only when ClientWardrobeData.sheet is
        // replaced after the server handles toggle_helmet.
        boolean vis = !d.hideHelmet();
        String label = "Kask görünümü";
        // The row is label, 8 px gap, then a 24 px switch, all centred on cx.
        int togW = 24, rowW = k.width(label, false) + 8 + togW;
        int rx = cx - rowW / 2;
        k.text(rx, ry + 2, label, 0xFFEADBC0, false);
        int tx = rx + rowW - togW;
        float flip = k.anim("helm", vis ? 1f : 0f, 12);
        k.rect(tx, ry, togW, 12, ParchKit.mix(0xFF4A3F33, 0xFF5E8A3A, flip));
        k.rect(tx + 1, ry + 1, togW - 2, 10, ParchKit.mix(0xFF2A231C, 0xFF3E5E25, flip));
        // The knob slides from tx+2 to tx+14 as flip goes 0→1, because (24-12)*1 = 12.
        k.rect(tx + 2 + Math.round((togW - 12) * flip), ry + 2, 8, 8,
                ParchKit.mix(0xFFA8957A, 0xFFEADBC0, flip));
        // The whole row is clickable, not only the switch; the H key sends the same action.
        k.area(rx, ry - 2, rowW, 16, () -> send("{\"action\":\"toggle_helmet\"}", false), false);
        k.tooltip(rx, ry - 2, rowW, 16,
                (vis ? "Kask görünümü: açık\nTıkla: gizle (statların korunur)"
                        : "Kask görünümü: gizli\nTıkla: görünür yap") + "\nKısayol: H");
        ry += 17;
        String toAll = "TÜMÜNÜ ÇIKAR";
        // The button is capped at the stage width so a long label cannot overflow it.
        int allW = Math.min(w, k.width(toAll, false) + 28);
        // With nothing equipped the button gets style 3 and a null action.
        k.button("all", cx - allW / 2, ry, allW, 17, toAll, d.anyEquipped() ? 2 : 3, false,
                d.anyEquipped() ? () -> send("{\"action\":\"unequip_all\"}", true) : null);
        k.tooltip(cx - allW / 2, ry, allW, 17,
                d.anyEquipped() ? "Bütün görünümleri çantana geri koy" : "Kuşanılı görünüm yok");
    }

    /* ---------------- Dolap — kart ızgarası + filtre ---------------- */

    private void drawer(ParchKit k, WardrobeSheetData d, int x, int y, int x1, int y1) {
        int w = x1 - x;
        k.text(x, y, d.drawerTitle(), 0xFFF0C766, true);

        // Per-key item counts; labels follows slot order, and the chips inherit that order.
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> labels = new LinkedHashMap<>();
        for (WardrobeSheetData.Slot s : d.slots()) labels.put(s.key(), s.label());
        for (WardrobeSheetData.Item it : d.drawer())
            if (it.key() != null) counts.merge(it.key(), 1, Integer::sum);
        // Drops a filter that no longer matches any slot or item, e.g. after a new sheet arrives.
        if (filter != null && !counts.containsKey(filter) && !labels.containsKey(filter)) filter = null;

        // Etiketler — eşyası olanlar + aktif filtre. Sığmayınca alt satıra geçer.
        List<String> chips = new ArrayList<>();
        // The null chip stands for all items and shows the full drawer size.
        chips.add(null);
        for (String key : labels.keySet())
            if (counts.containsKey(key) || key.equals(filter)) chips.add(key);
        int cx = x, cy = y + 14;
        for (String key : chips) {
            String lbl = (key == null ? "Tümü" : labels.get(key)) + " "
                    + (key == null ? d.drawer().size() : counts.getOrDefault(key, 0));
            int bw = k.width(lbl, false) + 14;
            // Wraps to the next line when the chip would pass x1, but never for the first chip of
            // a line, so an oversized chip is still placed.
            if (cx + bw > x1 && cx > x) {
                cx = x;
                cy += 17;
            }
            final String f = key;
            boolean on = key == null ? filter == null : key.equals(filter);
            k.button("f:" + key, cx, cy, bw, 15, lbl, on ? 0 : 4, false, () -> {
                filter = f;
                this.kit.scrollBy(DRAWER, 0, true);
            });
            if (on) k.rect(cx + 3, cy + 12, bw - 6, 1, 0xFFF0C766);
            k.tooltip(cx, cy, bw, 15, "Göster: " + lbl + "\nF: sıradaki parça");
            cx += bw + 4;
        }
        // The grid starts 20 px below the last chip line, so more chip lines push the list down.
        int listTop = cy + 20;

        // Kart ızgarası — sütunlu, kaydırmalı.
        List<WardrobeSheetData.Item> items = new ArrayList<>();
        for (WardrobeSheetData.Item it : d.drawer())
            if (filter == null || filter.equals(it.key())) items.add(it);
        int ch = y1 - listTop;
        // Each column needs about 133 px including its gap; e.g. w = 322 gives 2 columns, cardW =
        // 158, textW = 124.
        int cols = Math.max(1, (w + GAP) / 133);
        int cardW = (w - (cols - 1) * GAP) / cols;
        int textW = cardW - 34;
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        // A row is as tall as its tallest wrapped name, 20 + 10 per line with a minimum of 30; a
        // two-line name gives 40.
        for (int r = 0; r * cols < items.size(); r++) {
            int h = 30;
            for (int c = 0; c < cols && r * cols + c < items.size(); c++)
                h = Math.max(h, 8 + k.wrap(name(items.get(r * cols + c)), textW, false).size() * 10 + 12);
            heights.add(h);
            total += h + GAP;
        }
        k.well(x - 3, listTop - 3, w + 6, ch + 6, false);
        // k.pane gets the content height without the trailing GAP; its return value is subtracted
        // from listTop, so rows start shifted up by it.
        int py = listTop - k.pane(DRAWER, x, listTop, w, ch, Math.max(0, total - GAP));
        for (int r = 0, row = 0; r < heights.size(); r++, row += cols) {
            int h = heights.get(r);
            for (int c = 0; c < cols && row + c < items.size(); c++) {
                // Cards lying wholly outside the visible band are skipped, though py still
                // advances for their row.
                if (py + h < listTop || py > listTop + ch) continue;
                card(k, items.get(row + c), x + c * (cardW + GAP), py, cardW, h, textW);
            }
            py += h + GAP;
        }
        // Closes the pane opened by k.pane above; both calls have to stay paired.
        k.endPane();

        // An empty drawer gets a hint about where cosmetics come from; a filter that leaves
        // nothing gets a different message.
        if (d.drawer().isEmpty()) {
            List<String> hint = k.wrap("Kozmetikleri kasalardan ve etkinliklerden elde edebilirsin.", w - 20, false);
            int hy = listTop + ch / 2 - 10;
            k.center(x + w / 2, hy, "Çantanda kuşanılabilir kozmetik yok.", 0xFFA8957A, false);
            hy += 12;
            for (String l : hint) {
                k.center(x + w / 2, hy, l, 0xFF6E604C, false);
                hy += 10;
            }
        } else if (items.isEmpty())
            k.empty(x + w / 2, listTop + ch / 2, "Bu parçadan kozmetiğin yok", "Başka bir filtre seç");
    }

    /**
     * With no name, the first tooltip line is used, or the label if there is no tooltip; named
     * stacks of more than one get a count, e.g. "Şapka ×3".
     */
    static String name(WardrobeSheetData.Item it) {
        if (it.name() == null || it.name().isEmpty())
            return it.tooltip() != null ? it.tooltip().split("\n")[0] : it.label();
        return it.name() + (it.amount() > 1 ? " ×" + it.amount() : "");
    }

    private void card(ParchKit k, WardrobeSheetData.Item it, int x, int y, int w, int h, int textW) {
        boolean hover = k.in(x, y, w, h);
        // Keyed by inventory slot so each card animates separately.
        float hv = k.anim("item:" + it.invSlot(), hover ? 1f : 0f, 14);
        k.card(x, y, w, h, it.color(), hv, false);
        k.slot(x + 6, y + (h - 20) / 2, 20, hv);
        k.itemIcon(x + 8, y + (h - 16) / 2, it.icon());
        int ty = y + 5;
        for (String l : k.wrap(name(it), textW, false)) {
            k.text(x + 31, ty, l, ParchKit.mix(0xFFEADBC0, 0xFFF0D493, hv), false);
            ty += 10;
        }
        k.text(x + 31, ty + 1, it.label(), 0xFF000000 | it.color(), false);
        // Equip identifies the item only by its inventory slot index.
        k.area(x, y, w, h, () -> send("{\"action\":\"equip\",\"slotIndex\":" + it.invSlot() + "}", true), false);
        k.tooltip(x, y, w, h, it.tooltip());
    }

    /**
     * The sound plays only when minecraft is set; the payload is sent either way, with the equip
     * sound or a button click.
     */
    private void send(String json, boolean equip) {
        if (minecraft != null)
            minecraft.getSoundManager()
                    .play(SimpleSoundInstance.forUI(
                            equip ? SoundEvents.ARMOR_EQUIP_GENERIC.value() : SoundEvents.UI_BUTTON_CLICK.value(),
                            1f));
        ClientPlayNetworking.send(new WardrobeActionPayload(json));
    }

    /** Döner player — kit'in dışında, önizleme alanında çizilir. */
    @Override
    protected void afterKit(GuiGraphicsExtractor g, int mx, int my, float delta) {
        // Draws nothing while loading, before the first stage pass, or with no local player.
        if (ClientWardrobeData.sheet == null || kit == null || minecraft == null || minecraft.player == null
                || sy1 <= sy0)
            return;
        float y = yaw;
        long idle = System.currentTimeMillis() - lastTouch;
        // The sway starts at phase 0 when idle reaches 2500 ms, swings ±18°, and repeats about
        // every 10 s (2π·1600 ms).
        if (!dragging && idle > 2500) // dinleme hali — hafif salınım
            y += (float) Math.sin((idle - 2500) / 1600.0) * 18f;
        // Model scale is 30% of the rectangle height times the kit scale, at least 10; a 200 px
        // height at scale 1 gives 60.
        drawRotatablePlayer(g, kit.screenX(sx0), kit.screenY(sy0), kit.screenX(sx1), kit.screenY(sy1),
                Math.max(10, Math.round((sy1 - sy0) * 0.30f * kit.scale())), y, pitch, minecraft.player);
    }

    /* ---------------- Klavye + serbest dönüş ---------------- */

    private void cycleFilter(int dir) {
        WardrobeSheetData d = ClientWardrobeData.sheet;
        if (d == null) return;
        // Builds the cycle order: null, then slot keys that have at least one item, in slot order.
        List<String> keys = new ArrayList<>();
        keys.add(null);
        for (WardrobeSheetData.Slot s : d.slots())
            for (WardrobeSheetData.Item it : d.drawer())
                if (s.key().equals(it.key())) {
                    keys.add(s.key());
                    break;
                }
        // indexOf gives -1 for a filter not in the list, and max(0, …) treats it as "all"; with
        // [null,a,b], F from b wraps to null and Shift+F from null goes to b.
        filter = keys.get(Math.floorMod(Math.max(0, keys.indexOf(filter)) + dir, keys.size()));
        kit.scrollBy(DRAWER, 0, true);
    }

    @Override
    protected boolean key(int key, int mods) {
        // Returning false lets other handlers see keys while nothing has loaded.
        if (ClientWardrobeData.sheet == null) return false;
        switch (key) {
            case GLFW.GLFW_KEY_F -> {
                cycleFilter((mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1);
                clickSound();
            }
            case GLFW.GLFW_KEY_R -> {
                yaw = 0f;
                pitch = 0f;
                // Resetting lastTouch holds the front view for 2.5 s before the sway resumes.
                lastTouch = System.currentTimeMillis();
            }
            case GLFW.GLFW_KEY_H -> send("{\"action\":\"toggle_helmet\"}", false);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean bl) {
        // Kit widgets get the click first; a drag only starts if none of them used it.
        if (super.mouseClicked(event, bl)) return true;
        // Only the left button inside the model rectangle, converted to screen coordinates, starts
        // a drag.
        if (event.button() == 0 && kit != null && sy1 > sy0 && event.x() >= kit.screenX(sx0)
                && event.x() < kit.screenX(sx1) && event.y() >= kit.screenY(sy0) && event.y() < kit.screenY(sy1)) {
            dragging = true;
            lastTouch = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            lastTouch = System.currentTimeMillis();
        }
        // The release always reaches super, even when it ended a drag.
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            // 1.5° of yaw and 0.8° of pitch per pixel dragged; pitch stays within ±25°.
            yaw -= (float) dx * 1.5f;
            pitch = Math.max(-25f, Math.min(25f, pitch + (float) dy * 0.8f));
            lastTouch = System.currentTimeMillis();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    /**
     * Verilen yaw/pitch ile döndürülmüş player'ı kırpma alanı içinde çizer;
     * entity açıları çizimden sonra geri yüklenir.
     */
    public static void drawRotatablePlayer(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2, int scale,
            float yaw, float pitch, LivingEntity entity) {
        graphics.enableScissor(x1, y1, x2, y2);
        float p = (float) Math.toRadians(pitch);
        // pose is a half turn about Z plus the pitch about X, while rotation carries only the
        // pitch.
        Quaternionf pose = new Quaternionf().rotateZ((float) Math.PI);
        if (pitch != 0.0F) pose.mul(new Quaternionf().rotateX(p));
        Quaternionf rotation = new Quaternionf().rotateX(p);
        // Saves five angles so the finally block can restore the live player even if building the
        // render state throws.
        float bodyYaw = entity.yBodyRot, savedYaw = entity.getYRot(), savedPitch = entity.getXRot(),
                savedHeadO = entity.yHeadRotO, headYaw = entity.yHeadRot;
        try {
            // Yaw 0 maps to 180°, the front view that the R key returns to.
            entity.yBodyRot = 180.0f + yaw;
            entity.setYRot(180.0f + yaw);
            entity.yHeadRot = 180.0f + yaw;
            entity.yHeadRotO = 180.0f + yaw;
            entity.setXRot(-pitch);
            EntityRenderState state = Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(entity)
                    .createRenderState(entity, 1.0F);
            // Shadow pieces and the outline colour are cleared so the panel draws the bare model.
            state.shadowPieces.clear();
            state.outlineColor = 0;
            if (state instanceof LivingEntityRenderState living) {
                // Undoes the entity's own scale so it does not change the model's size in the
                // panel; e.g. scale 2 with a 3.6 box gives 1.8.
                living.boundingBoxWidth /= living.scale;
                living.boundingBoxHeight /= living.scale;
                living.scale = 1.0f;
            }
            // The model is centred vertically by half its box height, plus 1/16 block.
            graphics.entity(state, scale, new Vector3f(0.0f, state.boundingBoxHeight / 2.0f + 0.0625f, 0.0f),
                    pose, rotation, x1, y1, x2, y2);
        } finally {
            entity.yBodyRot = bodyYaw;
            entity.setYRot(savedYaw);
            entity.setXRot(savedPitch);
            entity.yHeadRotO = savedHeadO;
            entity.yHeadRot = headYaw;
            // Pairs with enableScissor above and runs even when rendering fails.
            graphics.disableScissor();
        }
    }
}
