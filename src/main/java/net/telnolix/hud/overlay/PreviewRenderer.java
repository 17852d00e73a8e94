package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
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

/**
 * The wardrobe screen.
 *
 * <p><b>Left section:</b> a 3D preview of the player with the worn-item slots
 * on either side of the body and the door slots below it. Rotate the preview
 * by dragging. Press <b>R</b> to reset rotation.
 *
 * <p><b>Right section:</b> the inventory drawer, filterable by category.
 */
@Environment(EnvType.CLIENT)
public class PreviewRenderer extends PanelScreen {

    /** Scroll pane id of the inventory drawer. */
    static final String DRAWER = "wardrobe_drawer";

    /** Slot size (px) and gap between drawer cells (px). */
    static final int SLOT = 22;
    static final int GAP = 5;

    /* ======================================================= state == */

    /** Layout constants for the slot columns and the door pair. */
    static final int STRIP = 2, STRIP_STEP = 25, STRIP_GAP = 14;

    /** Preview rotation (degrees). Drag to change, R to reset. */
    private float yaw = 0, pitch = 0;
    private boolean dragging;
    private long lastTouch;

    /** Active inventory-drawer filter: an item {@code key}, or {@code null} for all. */
    private String filter;

    /** Preview region (layout coords) between the slot columns. */
    private int sx0, sy0, sx1, sy1;

    /** Whether the layout has any door slot
     *  ({@link WardrobeLayout.WardrobeSlot#side()} 2). */
    static boolean hasSideSlots(WardrobeLayout layout) {
        return layout.slots().stream().anyMatch(s -> s.side() == 2);
    }

    /** Legacy ids behave like the new combined doors. */
    static String normalizeKey(String key) {
        if (key == null) {
            return null;
        } else if (key.startsWith("entrance")) {
            return "entrance";
        } else {
            // Any key starting with these prefixes collapses to the combined id. null passes
            // through unchanged.
            return key.startsWith("exit") ? "exit" : key;
        }
    }

    /** Display label of a cosmetic slot (localized, legacy ids merged). */
    static String slotLabel(WardrobeLayout.WardrobeSlot slot) {
        String key = normalizeKey(slot.key());
        // The entrance label applies only to door slots. The exit label applies on any side.
        if ("entrance".equals(key) && slot.side() == 2) {
            return Localization.translate("Giriş");
        } else {
            return "exit".equals(key) ? Localization.translate("Çıkış") : slot.label();
        }
    }

    /* =============================================== setup & sizing == */

    public PreviewRenderer() {
        super(Localization.translate("Gardırop"));
    }

    @Override
    protected void init() {
        super.init();
        // Ask the server for up-to-date wardrobe data.
        ClientPlayNetworking.send(new WardrobeActionPayload("{\"action\":\"request_sync\"}"));
    }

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
        return DRAWER;
    }

    /* ===================================================== contents == */

    /** Server colour (0xRRGGBB, -1 = none) as a packed ARGB value. */
    static int argb(int rgb, int emptyColor) {
        // Any negative colour means none. Otherwise alpha is forced opaque, e.g. 0x3A2E24 becomes
        // 0xFF3A2E24.
        return rgb < 0 ? emptyColor : 0xFF000000 | rgb;
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        WardrobeLayout layout = SkinConfig.sheet;
        panel.drawCloseButton(this::onClose);

        if (layout == null) {
            panel.drawHeader(Localization.translate("GARDIROP"), null);
            panel.drawTitledLine(panel.getWidth() / 2, panel.getHeight() / 2,
                Localization.translate("Gardırop yükleniyor"), null);
            return;
        }

        panel.drawHeader(layout.title(), panel.getWidth() >= 560 ? layout.subtitle() : null);

        int by = 36;  // Below header
        int bb = panel.getHeight() - 14;  // Above bottom

        // Width of the left (slots and preview) section
        int slotPanelWidth = Math.max(176, Math.min(230, panel.getWidth() * 38 / 100));

        // Left panel: slots around the preview
        int leftPanelX = 14;
        renderSlots(panel, layout, leftPanelX, by, leftPanelX + slotPanelWidth, bb);

        // Right panel: inventory drawer
        int drawerX = leftPanelX + slotPanelWidth + 14;
        int drawerRight = panel.getWidth() - 14;
        renderDrawer(panel, layout, drawerX, by, drawerRight - 8, bb);
    }

    /* ------------------------------------------------- left: slots == */

    /** The preview panel with the worn slots: side 0 slots on the left,
     *  others on the right, door slots in a pair below the model. Below the
     *  panel: the worn summary, the helmet toggle and the action buttons. */
    private void renderSlots(HudPanelRenderer panel, WardrobeLayout layout,
                             int x0, int y0, int x1, int y1) {
        // This reserves 58 px under the panel for the worn summary, the helmet row and the button
        // row, which start at panelBottom + 4.
        int panelBottom = y1 - 54 - 4;   // leaves room for the rows below the panel
        panel.drawPanel(x0, y0, x1 - x0, panelBottom - y0, true);
        int cx = x0 + (x1 - x0) / 2;

        // A faint column behind the model.
        for (int i = 0; i < 6; i++) {
            // Each layer is wider and shorter than the last. The faint alpha stacks, so the centre
            // is brightest.
            int w = 14 + i * 8;
            panel.fillRect(cx - w, y0 + 10 + i * 3, w * 2, panelBottom - y0 - 20 - i * 6,
                0x07F0C766);
        }

        boolean whiteDoors = PreviewRenderer.hasSideSlots(layout);
        int doorRoom = whiteDoors ? 36 : 0;   // height taken by the door pair

        // Door pair sits at the bottom of the preview panel.
        int doorY = panelBottom - SLOT - 6;
        int DOOR = 72;
        int doorGap = STRIP_GAP;
        // This centres the pair, whose total width is 72 + 14 + 72 = 158.
        int doorX0 = cx - (DOOR * 2 + doorGap) / 2;
        int leftX = x0 + 7, rightX = x1 - 7 - SLOT;
        if (whiteDoors) {
            panel.drawTextCenter(doorX0 + DOOR / 2, doorY - 11, Localization.translate("GİRİŞ"), 0xFF6E604C, false);
            panel.drawTextCenter(doorX0 + DOOR + doorGap + DOOR / 2, doorY - 11, Localization.translate("ÇIKIŞ"), 0xFF6E604C, false);
        }
        panel.fillRect(x0 + 34, panelBottom - 16 - doorRoom, (x1 - x0) - 68, 1, 0x50C9A04A);

        // Side slots are spread over the panel height by their row.
        int firstRowY = y0 + 8;
        // Side rows share the height left after margins and the door area, with at least 33 px
        // each. For example, a 200 px panel gives (200-16)/4 = 46 without doors and 37 with them.
        int rowGap = Math.max(33, (panelBottom - y0 - 16 - doorRoom) / 4);

        for (WardrobeLayout.WardrobeSlot slot : layout.slots()) {
            boolean primary = slot.side() == 0;      // left column
            boolean door = slot.side() == 2;         // entrance / exit
            int x;
            if (door) {
                // Rows 0-2 form the entrance group, rows from 3 on the exit group.
                x = doorX0 + (slot.row() >= 3 ? DOOR + doorGap + (slot.row() - 3) * STRIP_STEP : slot.row() * STRIP_STEP);
            } else {
                x = primary ? leftX : rightX;
            }
            int y = door ? doorY : firstRowY + slot.row() * rowGap;
            boolean equipped = slot.color() >= 0;
            boolean hovered = panel.isHovered(x, y, SLOT, SLOT);
            float hover = panel.animate("slot:" + slot.key(), hovered ? 1f : 0f, 14f);
            // A locked slot never sets the filter and draws no label. It can only be unequipped,
            // and only when something is worn.
            if (slot.locked()) {
                // Locked (VIP) slot: dimmed icon if something is worn, "VIP" mark on top.
                panel.fillRect(x, y, SLOT, SLOT, HudPanelRenderer.blendColor(0xFF3A2E24, 0xFF8C6A2E, hover * 0.5f));
                panel.fillGradientRect(x + 1, y + 1, SLOT - 2, SLOT - 2, 0xFF0B0907, 0xFF120E0B);
                if (equipped && slot.icon() != null) {
                    panel.drawItemSimple(x + 3, y + 3, slot.icon());
                    panel.fillRect(x + 1, y + 1, SLOT - 2, SLOT - 2, 0xB0100C09);
                }
                panel.drawTextCenter(x + SLOT / 2 + 1, y + 7, "VIP",
                    HudPanelRenderer.blendColor(0xFF6E604C, 0xFFF0C766, hover), false);
                if (equipped) {
                    panel.addHitZoneWithSound(x, y, SLOT, SLOT, () ->
                        sendAction("{\"action\":\"unequip\",\"slot\":\"" + slot.key() + "\"}", true), false);
                }
                panel.addTooltip(x, y, SLOT, SLOT, slot.tooltip());
                continue;
            }
            // The highlight needs the filter to equal the normalized slot key.
            boolean drawerFiltered = normalizeKey(slot.key()).equals(filter);
            int slotColor = argb(slot.color(), 0xFF6E5A40);
            int slotBg = drawerFiltered ? 0xFFF0D493 : equipped
                ? HudPanelRenderer.blendColor(slotColor, 0xFFF0D493, hover * 0.4f)
                : HudPanelRenderer.blendColor(0xFF3A2E24, 0xFF8C6A2E, hover);
            panel.fillRect(x, y, SLOT, SLOT, slotBg);
            int slotFill = equipped
                ? HudPanelRenderer.blendColor(0xFF0E0B08, slotColor, 0.18f) : 0xFF0E0B08;
            panel.fillGradientRect(x + 1, y + 1, SLOT - 2, SLOT - 2, slotFill, 0xFF17120E);
            if (equipped && slot.icon() != null) {
                panel.drawItemSimple(x + 3, y + 3, slot.icon());
            } else {
                panel.drawTextCenter(x + SLOT / 2 + 1, y + 7, "+",  // empty slot
                    HudPanelRenderer.blendColor(0xFF6E604C, 0xFFA8957A, hover), false);
            }
            // Door slots are labeled by the captions above the pair.
            int by = y + SLOT + 2;
            if (!door) {
                if (primary) {
                    panel.drawText(x, by, slot.label(), equipped ? 0xFFEADBC0 : 0xFF6E604C, false);
                } else {
                    panel.drawTextRight(x + SLOT, by, slot.label(), equipped ? 0xFFEADBC0 : 0xFF6E604C, false);
                }
            }
            if (equipped) {
                panel.addHitZoneWithSound(x, y, SLOT, SLOT, () ->
                    sendAction("{\"action\":\"unequip\",\"slot\":\"" + slot.key() + "\"}", true), false);
                panel.addTooltip(x, y, SLOT, SLOT, slot.tooltip());
            } else {
                // Clicking an empty slot filters the drawer to its category.
                panel.addHitZone(x, y, SLOT, SLOT, () -> {
                    // The filter is stored normalized, so legacy entrance/exit keys select the
                    // merged category.
                    filter = normalizeKey(slot.key());
                    kit.scrollPane(DRAWER, 0, true);
                });
                panel.addTooltip(x, y, SLOT, SLOT, slot.tooltip() + "\n"
                    + Localization.translate("Tıkla: dolapta yalnız {0} göster",
                        slotLabel(slot).toLowerCase(Locale.forLanguageTag(Localization.getCode()))));
            }
        }

        // The free preview area between the slot columns.
        sx0 = x0 + SLOT + 12; sx1 = x1 - SLOT - 12;
        // The preview area stops above the door pair plus 4 px, so dragging never starts over a
        // door slot.
        sy0 = y0 + 4; sy1 = panelBottom - 6 - (whiteDoors ? (doorRoom + 4) : 0);
        panel.addTooltip(sx0, sy0, sx1 - sx0, sy1 - sy0,
            Localization.translate("Döndürmek için sürükle\nR: önden göster"));

        // Below the panel: worn summary, then the helmet visibility toggle.
        int rowY = panelBottom + 4;
        panel.drawTextCenter(cx, rowY, layout.worn(), 0xFFA8957A, false);
        rowY += 12;
        boolean helmetVisible = !layout.hideHelmet();
        int toggleW = 24;
        String helmetLabel = Localization.translate("Kask görünümü");
        int rowW = panel.textWidth(helmetLabel, false) + 8 + toggleW;
        int helmetX = cx - rowW / 2;
        panel.drawText(helmetX, rowY + 2, helmetLabel, 0xFFEADBC0, false);
        int shown = helmetX + rowW - toggleW;
        float toggleAnim = panel.animate("helm", helmetVisible ? 1f : 0f, 12f);
        panel.fillRect(shown, rowY, toggleW, 12, HudPanelRenderer.blendColor(0xFF4A3F33, 0xFF5E8A3A, toggleAnim));
        panel.fillRect(shown + 1, rowY + 1, toggleW - 2, 10, HudPanelRenderer.blendColor(0xFF2A231C, 0xFF3E5E25, toggleAnim));
        // The knob travels toggleW - 12 = 12 px as the animation goes from 0 to 1.
        panel.fillRect(shown + 2 + Math.round((toggleW - 12) * toggleAnim), rowY + 2, 8, 8, HudPanelRenderer.blendColor(0xFFA8957A, 0xFFEADBC0, toggleAnim));
        panel.addHitZoneWithSound(helmetX, rowY - 2, rowW, 16,
            () -> sendAction("{\"action\":\"toggle_helmet\"}", false), false);
        panel.addTooltip(helmetX, rowY - 2, rowW, 16,
            (helmetVisible
                ? Localization.translate("Kask görünümü: açık\nTıkla: gizle\nGizlersen kaskın sana ve di\u011fer oyunculara görünmez, statların korunur.")
                : Localization.translate("Kask görünümü: gizli\nKaskın sana ve di\u011fer oyunculara görünmüyor, statların korunuyor.\nTıkla: görünür yap"))
            + "\n" + Localization.translate("K\u0131sayol: {0}", "H"));
        rowY += 17;

        // Button row: optional preview button, then unequip-all.
        String unequipAll = Localization.translate("TÜMÜNÜ ÇIKAR");
        int allW = Math.min(x1 - x0, panel.textWidth(unequipAll, false) + 28);
        // The preview button is shown only when the layout has an entrance slot.
        WardrobeLayout.WardrobeSlot entryDoor = PreviewRenderer.findEntrance(layout);
        String previewLabel = Localization.translate("ÖNİZLE");
        // A width of 0 means there is no preview button. The entrance lookup uses the exact key
        // "entrance".
        int previewW = entryDoor != null ? panel.textWidth(previewLabel, false) + 24 : 0;
        // Without an unlocked, equipped door slot the button still shows, but in style 3 and with
        // no action.
        boolean preview = previewW > 0 && PreviewRenderer.canPreview(layout);
        int rowTotalW = previewW == 0 ? allW : Math.min(x1 - x0, allW + 4 + previewW);
        int rowX = cx - rowTotalW / 2;
        int effAllW = allW;
        if (previewW > 0) {
            panel.drawButton("preview", rowX, rowY, previewW, 17, previewLabel, preview ? 0 : 3, false,
                preview ? this::previewAnimation : null);
            panel.addTooltip(rowX, rowY, previewW, 17, (preview
                ? (whiteDoors ? Localization.translate("Kuşandığ\u0131n animasyonları önizle\nHer basışta s\u0131radaki oynar (önce girişler, sonra çıkışlar)")
                              : Localization.translate("Giriş animasyonunu önizle"))
                    + "\n" + Localization.translate("Ekran kapanır, animasyon önünde yalnız sana oynar\nK\u0131sayol: P")
                : (whiteDoors ? Localization.translate("Kuşan\u0131lı giriş ya da çıkış animasyonu yok")
                              : Localization.translate("Kuşan\u0131lı giriş animasyonu yok"))));
            rowX += previewW + 4;
            // The unequip-all button takes whatever width the clamped row has left.
            effAllW = rowTotalW - previewW - 4;
        }
        panel.drawButton("all", rowX, rowY, effAllW, 17, unequipAll,
            layout.anyEquipped() ? 2 : 3, false,
            layout.anyEquipped() ? () -> sendAction("{\"action\":\"unequip_all\"}", true) : null);
        panel.addTooltip(rowX, rowY, effAllW, 17, layout.anyEquipped()
            ? Localization.translate("Bütün görünümleri çantana geri koy")
            : Localization.translate("Kuşan\u0131lı görünüm yok"));
    }

    /** Whether any unlocked entrance or exit slot has something equipped,
     *  i.e. whether there is an animation to preview. */
    static boolean canPreview(WardrobeLayout layout) {
        if (layout == null) {
            return false;
        } else {
            for (WardrobeLayout.WardrobeSlot slot : layout.slots()) {
                String key = normalizeKey(slot.key());
                // Locked door slots never count as previewable.
                if (("entrance".equals(key) || "exit".equals(key)) && slot.color() >= 0 && !slot.locked()) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The layout's slot with the key "entrance", or {@code null}. */
    static WardrobeLayout.WardrobeSlot findEntrance(WardrobeLayout layout) {
        if (layout == null) {
            return null;
        }
        for (WardrobeLayout.WardrobeSlot slot : layout.slots()) {
            // This is an exact match with no normalization, unlike canPreview.
            if ("entrance".equals(slot.key())) {
                return slot;
            }
        }
        return null;
    }

    /** Asks the server to preview the equipped animations and closes the
     *  screen so the animation is visible. */
    private void previewAnimation() {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK.value(), 1f));
        }
        ClientPlayNetworking.send(new WardrobeActionPayload("{\"action\":\"preview\"}"));
        // The screen closes so the animation can be seen in the world.
        onClose();
    }

    /* ------------------------------------------------ right: drawer == */

    /** The inventory drawer: chips for the categories found in this
     *  inventory, then a compact multi-column list of the matching items. */
    private void renderDrawer(HudPanelRenderer panel, WardrobeLayout layout,
                              int x, int y, int x1, int y1) {
        int w = x1 - x;
        panel.drawText(x, y, layout.drawerTitle(), 0xFFF0C766, true);

        // One chip per category present in THIS inventory.
        Map<String, Integer> counts = new LinkedHashMap<>();
        Map<String, String> keyLabels = new LinkedHashMap<>();
        for (WardrobeLayout.WardrobeSlot slot : layout.slots()) {
            // The first slot with a given normalized key supplies the chip label for that key.
            keyLabels.putIfAbsent(PreviewRenderer.normalizeKey(slot.key()), PreviewRenderer.slotLabel(slot));
        }
        for (WardrobeLayout.DrawerItem item : layout.drawer()) {
            if (item.key() != null) {
                counts.merge(item.key(), 1, Integer::sum);
            }
        }
        // The filter is dropped only when neither the drawer nor any slot knows the key. A slot
        // category with no items keeps its filter.
        if (filter != null && !counts.containsKey(filter) && !keyLabels.containsKey(filter)) {
            filter = null;   // the filtered category no longer exists
        }

        List<String> chipKeys = new ArrayList<>();
        // null is the "all" chip and always comes first.
        chipKeys.add(null);
        for (String key : keyLabels.keySet()) {
            // Chips follow slot order. Drawer items whose key no slot has get no chip and are
            // counted only under "all".
            if (counts.containsKey(key) || key.equals(filter)) {
                chipKeys.add(key);   // the active filter keeps its chip even with no items
            }
        }
        int cx = x, cy = y + 14;
        for (String key : chipKeys) {
            String label = (key == null ? Localization.translate("Tümü") : keyLabels.get(key))
                + " " + (key == null ? layout.drawer().size() : counts.getOrDefault(key, 0));
            int tw = panel.textWidth(label, false) + 14;
            // A new chip row starts only if this chip is not already at the row start, so a chip
            // wider than the drawer still gets placed.
            if (cx + tw > x1 && cx > x) {
                cx = x;
                cy += 17;
            }
            boolean active = key == null ? filter == null : key.equals(filter);
            panel.drawButton("f:" + key, cx, cy, tw, 15, label, active ? 0 : 4, false, () -> {
                filter = key;
                kit.scrollPane(DRAWER, 0, true);
            });
            if (active) {
                panel.fillRect(cx + 3, cy + 12, tw - 6, 1, 0xFFF0C766);
            }
            panel.addTooltip(cx, cy, tw, 15, Localization.translate("Göster: {0}", label)
                + "\n" + Localization.translate("F: s\u0131radaki parça"));
            cx += tw + 4;
        }

        List<WardrobeLayout.DrawerItem> items = new ArrayList<>();
        for (WardrobeLayout.DrawerItem item : layout.drawer()) {
            // The filter is compared with the raw item key.
            if (filter == null || filter.equals(item.key())) {
                items.add(item);
            }
        }

        // Compact grid for the item boxes so several boxes share a row.
        int gridY = cy + 20;
        int gridH = y1 - gridY;
        int minCell = 133;
        // Columns fit at least 133 px each. For example, w=300 gives (305)/133 = 2 columns and
        // cellW = (300-5)/2 = 147. Then labelWW = 147-34 = 113 for the text beside the icon.
        int cols = Math.max(1, (w + GAP) / minCell);
        int cellW = (w - GAP * (cols - 1)) / cols;
        int labelWW = cellW - (27 + 2 + 5);
        List<Integer> rowHeights = new ArrayList<>();
        int totalH = 0;
        for (int start = 0; start < items.size(); start += cols) {
            int h = 30;
            for (int c = 0; c < cols && start + c < items.size(); c++) {
                // Row height is 8 top + 10 per wrapped name line + 12 for the category line, with
                // a minimum of 30. Two lines give 40. The tallest cell sets the row.
                h = Math.max(h, 8 + panel.wrapText(itemLabel(items.get(start + c)), labelWW, false).size() * 10 + 12);
            }
            rowHeights.add(h);
            // Each row adds a trailing GAP. The content height passed to beginPane drops the last
            // one and is 0 for an empty list.
            totalH += h + GAP;
        }
        panel.drawPanel(x - 3, gridY - 3, w + 6, gridH + 6, false);
        int scroll = panel.beginPane(DRAWER, x, gridY, w, gridH, Math.max(0, totalH - GAP));
        int ry = gridY - scroll;
        for (int r = 0; r < rowHeights.size(); r++) {
            int rh = rowHeights.get(r);
            for (int c = 0; c < cols && r * cols + c < items.size(); c++) {
                // Rows fully outside the visible pane are skipped. Their offset still advances, so
                // later rows stay in place.
                if (ry + rh < gridY || ry > gridY + gridH) {
                    continue;
                }
                // The index r*cols+c matches the grouping used when the row heights were measured.
                // The last row may be partial.
                renderItem(panel, items.get(r * cols + c), x + c * (cellW + GAP), ry, cellW, rh, labelWW);
            }
            ry += rh + GAP;
        }
        panel.endPane();

        // Empty drawer, or nothing matching the filter.
        if (layout.drawer().isEmpty()) {
            List<String> guide = panel.wrapText(
                Localization.translate("Kozmetikleri kasalardan ve etkinliklerden elde edebilirsin."), w - 20, false);
            panel.drawTextCenter(x + w / 2, gridY + gridH / 2 - 10, Localization.translate("Çantanda kuşan\u0131labilir kozmetik yok."), 0xFFA8957A, false);
            int guideY = gridY + gridH / 2 + 2;
            for (String line : guide) {
                panel.drawTextCenter(x + w / 2, guideY, line, 0xFF6E604C, false);
                guideY += 10;
            }
        } else if (items.isEmpty()) {
            panel.drawTitledLine(x + w / 2, gridY + gridH / 2,
                Localization.translate("Bu parçadan kozmetiğin yok"), Localization.translate("Başka bir filtre seç"));
        }
    }

    /** What to show for a drawer item: its name (with the amount if more
     *  than one), else the tooltip's first line, else its label. */
    static String itemLabel(WardrobeLayout.DrawerItem item) {
        if (item.name() != null && !item.name().isEmpty()) {
            return item.name() + (item.amount() > 1 ? " ×" + item.amount() : "");
        } else {
            return item.tooltip() == null ? item.label() : item.tooltip().split("\n")[0];
        }
    }

    /** One drawer cell: accent panel, icon, name (wrapping), and the
     *  item's category below it. Click equips. */
    private void renderItem(HudPanelRenderer panel, WardrobeLayout.DrawerItem item,
                            int x, int y, int w, int h, int labelWW) {
        boolean hovered = panel.isHovered(x, y, w, h);
        // The hover animation is keyed by inventory slot, so items with the same name animate
        // separately.
        float hover = panel.animate("item:" + item.invSlot(), hovered ? 1f : 0f, 14f);
        panel.drawAccentPanel(x, y, w, h, item.color(), hover, false);
        panel.drawSquareFrame(x + 6, y + (h - 20) / 2, 20, hover);
        panel.drawItemSimple(x + 8, y + (h - 16) / 2, item.icon());
        int ty = y + 5;
        for (String line : panel.wrapText(itemLabel(item), labelWW, false)) {
            panel.drawText(x + 31, ty, line, HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, hover), false);
            ty += 10;
        }
        panel.drawText(x + 31, ty + 1, item.label(), 0xFF000000 | item.color(), false);
        panel.addHitZoneWithSound(x, y, w, h, () ->
            sendAction("{\"action\":\"equip\",\"slotIndex\":" + item.invSlot() + "}", true), false);
        panel.addTooltip(x, y, w, h, item.tooltip());
    }

    /** Sends a wardrobe action payload, playing feedback sounds. */
    private void sendAction(String json, boolean equipSound) {
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance.forUI(equipSound
                ? SoundEvents.ARMOR_EQUIP_GENERIC.value()
                : SoundEvents.UI_BUTTON_CLICK.value(), 1f));
        }
        ClientPlayNetworking.send(new WardrobeActionPayload(json));
    }

    /** The 3D model; it sways slowly once left untouched for a while. */
    @Override
    protected void extractExtraContent(GuiGraphicsExtractor ctx, int mx, int my, float delta) {
        // sy0 and sy1 stay 0 until renderSlots has run, so the preview is skipped before the first
        // layout.
        if (SkinConfig.sheet == null || kit == null
            || minecraft == null || minecraft.player == null || sy1 <= sy0) {
            return;
        }
        float previewYaw = yaw;
        long idle = System.currentTimeMillis() - lastTouch;
        if (!dragging && idle > 2500) {
            // Sway starts at phase 0 after 2.5 s idle, so it begins without a jump. It swings ±18°
            // with a period of about 10 s (2π × 1.6 s). lastTouch starts at 0, so the sway is
            // already running when the screen opens.
            previewYaw += (float) Math.sin((idle - 2500) / 1600d) * 18f;
        }

        int x0 = kit.toScreenX(sx0), y0 = kit.toScreenY(sy0);
        int x1 = kit.toScreenX(sx1), y1 = kit.toScreenY(sy1);
        // The model is 30% of the preview height in layout px, converted to screen px, with a
        // minimum of 10. For example, height 150 at scale 2 gives 90.
        int playerSize = Math.max(10, Math.round((sy1 - sy0) * 0.30f * kit.getScale()));
        drawPreview(ctx, x0, y0, x1, y1, playerSize, previewYaw, pitch, minecraft.player);
    }

    /** Steps the inventory-drawer filter through "all" and then each
     *  cosmetic category that currently has an item in the drawer. */
    private void cycleFilter(int step) {
        WardrobeLayout layout = SkinConfig.sheet;
        if (layout == null) {
            return;
        }
        List<String> keys = new ArrayList<>();
        keys.add(null);
        // Keys come in slot order and are the raw slot keys. A slot is listed only when at least
        // one drawer item has exactly that key.
        for (WardrobeLayout.WardrobeSlot slot : layout.slots()) {
            for (WardrobeLayout.DrawerItem item : layout.drawer()) {
                if (slot.key().equals(item.key())) {
                    keys.add(slot.key());
                    break;
                }
            }
        }
        // indexOf gives -1 when the current filter is not in the list, which counts as the "all"
        // position. For example, keys [null, a, b] with a stale filter and step 1 land on a. With
        // filter b and step 1, 3 wraps to 0 ("all"). From "all" with step -1, floorMod turns -1
        // into 2 (b).
        int next = Math.max(0, keys.indexOf(filter)) + step;
        next = Math.floorMod(next, keys.size());
        filter = keys.get(next);
        kit.scrollPane(DRAWER, 0, true);
    }

    /** Shortcuts: F cycles the drawer filter, H toggles helmet visibility,
     *  P previews the animations, R resets the preview rotation. */
    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        if (SkinConfig.sheet == null) {
            return false;
        } else {
            switch (keyCode) {
                case 70 -> {   // GLFW_KEY_F
                    // Bit 1 is the GLFW Shift modifier.
                    cycleFilter((modifiers & 1) != 0 ? -1 : 1);   // Shift = backwards
                    playClickSound();
                    return true;
                }
                case 72 -> {   // GLFW_KEY_H
                    sendAction("{\"action\":\"toggle_helmet\"}", false);
                    return true;
                }
                case 80 -> {   // GLFW_KEY_P
                    if (PreviewRenderer.canPreview(SkinConfig.sheet)) {
                        previewAnimation();
                    }
                    // P is consumed even when there is nothing to preview.
                    return true;
                }
                case 82 -> {   // GLFW_KEY_R
                    yaw = 0f;
                    pitch = 0f;
                    // Resetting the idle timer restarts the sway from phase 0 after 2.5 s.
                    lastTouch = System.currentTimeMillis();
                    return true;
                }
                default -> {
                    return false;
                }
            }
        }
    }

    /* ================================================ interactivity == */

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubled) {
        // Panel widgets get the click first. A drag starts only on an unhandled left click inside
        // the preview.
        if (super.mouseClicked(event, doubled)) {
            return true;
        } else {
            // The layout bounds are mapped to screen coordinates. The right and bottom edges are
            // excluded.
            if (event.button() == 0 && kit != null && sy1 > sy0
                && event.x() >= kit.toScreenX(sx0) && event.x() < kit.toScreenX(sx1)
                && event.y() >= kit.toScreenY(sy0) && event.y() < kit.toScreenY(sy1)) {
                this.dragging = true;
                this.lastTouch = System.currentTimeMillis();
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            this.dragging = false;
            // Releasing restarts the idle timer, so the sway waits another 2.5 s.
            lastTouch = System.currentTimeMillis();
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging) {
            yaw -= (float) dx * 1.5f;
            // Pitch is clamped to ±25°, while yaw is unbounded. Dragging right lowers yaw by 1.5°
            // per pixel.
            pitch = Math.max(-25f, Math.min(25f, pitch + (float) dy * 0.8f));
            lastTouch = System.currentTimeMillis();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    /**
     * Draws the entity inside the given screen rectangle:
     * - rotates around the entity's center so it stays inside the panel
     * - shadow and outline are disabled
     * - body/head rotations are temporarily forced and restored afterwards
     */
    public static void drawPreview(GuiGraphicsExtractor context, int x0, int y0, int x1, int y1,
                                   int size, float yaw, float pitch, LivingEntity entity) {
        context.enableScissor(x0, y0, x1, y1);
        float pitchRad = (float) Math.toRadians(pitch);
        // The Z half-turn stands the model upright in GUI space. Pitch is applied to both the
        // model and the camera quaternion.
        Quaternionf flip = new Quaternionf().rotateZ((float) Math.PI);
        if (pitch != 0) flip.mul(new Quaternionf().rotateX(pitchRad));
        Quaternionf camera = new Quaternionf().rotateX(pitchRad);
        // Save the entity's rotations; they are restored in the finally block.
        float savedBody = entity.yBodyRot, savedYaw = entity.getYRot(), savedPitch = entity.getXRot();
        float savedHeadOld = entity.yHeadRotO, savedHead = entity.yHeadRot;
        try {
            // Adding 180 makes the model face the viewer at yaw 0. Dragging moves all four angles
            // together, so the body and head never twist apart.
            entity.yBodyRot = 180f + yaw;
            entity.setYRot(180f + yaw);
            entity.yHeadRot = 180f + yaw;
            // The old head yaw is set as well, so any blend between the old and current values
            // still gives the forced angle.
            entity.yHeadRotO = 180f + yaw;
            entity.setXRot(-pitch);

            EntityRenderState entityState = Minecraft.getInstance().getEntityRenderDispatcher()
                .getRenderer(entity).createRenderState(entity, 1F);
            entityState.shadowPieces.clear();   // no shadow in the panel
            entityState.outlineColor = 0;       // no outline

            // Render at unit scale, keeping the bounding box proportional.
            if (entityState instanceof LivingEntityRenderState living) {
                // Dividing by scale before resetting it makes the box match the unscaled model.
                // For example, scale 0.5 with height 0.9 becomes 1.8 at scale 1.
                living.boundingBoxWidth /= living.scale;
                living.boundingBoxHeight /= living.scale;
                living.scale = 1F;
            }
            // Centered at half height, lifted slightly.
            context.entity(entityState, size, new Vector3f(0, entityState.boundingBoxHeight / 2F + 0.0625F, 0),
                flip, camera, x0, y0, x1, y1);
        } finally {
            entity.yBodyRot = savedBody;
            entity.setYRot(savedYaw);
            entity.setXRot(savedPitch);
            entity.yHeadRotO = savedHeadOld;
            entity.yHeadRot = savedHead;
            context.disableScissor();
        }
    }
}
