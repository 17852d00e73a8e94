/*
 * Shows a grid of shortcut tiles that each close the screen and send a server command, plus a
 * delivery button and a detail bar for the selected tile. Each frame renderContent lays the grid
 * out from the panel size and the longest description. It finds the hovered tile first, then draws
 * every tile and registers its hit zone. Mouse and keyboard selection share the hovered and focus
 * fields, and launchEntry is the only path that sends a menu command. The character-selection
 * entry needs a second call through the confirmation dialog, whose state is kept in the confirming
 * field.
 */
package net.telnolix.hud.overlay;

import java.util.List;

import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

public class QuickMenuScreen extends PanelScreen {

    /**
     * command is sent without a leading slash; shown is only displayed next to the label in the
     * tooltip and detail bar; id selects the "dock_" icon and marks the entries launchEntry treats
     * specially.
     */
    record MenuEntry(String id, String label, String command, String shown, String description) {}

    /**
     * The order sets grid position: index i sits at column i % PER_ROW and row i / PER_ROW, so the
     * 24 entries fill exactly three rows of eight.
     */
    static final List<MenuEntry> ENTRIES = List.of(
            new MenuEntry("stats", "Karakter", "stats", "/stats", "Statlar, AP/DP, nitelikler ve set bonusu"),
            new MenuEntry("mastery", "Ustalık", "skills", "/skills", "Silah ustalığı: yetenek ağacı ve kombolar"),
            new MenuEntry("wardrobe", "Gardırop", "wardrobe", "/gardırop", "Zırh ve silah kostümleri"),
            new MenuEntry("boss", "Bosslar", "boss", "/boss", "World boss doğuş saatleri ve ganimetleri"),
            new MenuEntry("battlepass", "Sezon", "bp", "/bp", "BattlePass: 100 seviyelik sezon ödülleri"),
            new MenuEntry("market", "Pazar", "pazar", "/pazar", "Pazar: satın al, sat, ön sipariş"),
            new MenuEntry("clan", "Klan", "klan", "/klan", "Klan yönetimi, üyeler, görevler ve 32x32 logo"),
            new MenuEntry("daily", "Günlük", "gunluk", "/gunluk", "30 günlük giriş ve oynama ödülleri"),
            new MenuEntry("enhance", "Yükselt", "yukselt", "/yukselt", "Yükseltme masası: failstack ve Cron taşı"),
            new MenuEntry("knowledge", "Bilgi", "bilgi", "/bilgi", "Canavar bilgi kütüphanesi ve bilgi bonusları"),
            new MenuEntry("spots", "Spotlar", "spot", "/spot", "Av bölgeleri: AP/DP tavsiyesi ve ganimetler"),
            new MenuEntry("mount", "Binek", "binek info", "/binek", "Binek istatistikleri, becerileri ve ahır"),
            new MenuEntry("leaderboard", "Sıralama", "top", "/top", "Oyuncu, klan ve yaşam sıralamaları"),
            new MenuEntry("titles", "Unvanlar", "unvan", "/unvan", "Kazanılan unvanlar ve bonusları"),
            new MenuEntry("quest", "Görevler", "gorevler", "/gorevler", "Aktif ve günlük görevler, ilerleme ve ödüller"),
            new MenuEntry("map", "Harita", "map", "/harita", "Dünya haritası"),
            new MenuEntry("settings", "Ayarlar", "ayarlar", "/ayarlar", "Arayüz, nişangah, bildirimler, beceri çubuğu ve dil"),
            new MenuEntry("pets", "Evcil Hayvanlar", "pet", "/pet", "Evcil hayvanların: kulübe, besleme ve ganimet toplama"),
            new MenuEntry("fairy", "Peri", "peri", "/peri", "Peri yoldaşın: besleme, yetenekler ve yükseltme"),
            new MenuEntry("autohunt", "Oto Av", "oto ayar", "/oto ayar", "Otomatik av: kalan süre, kullanılacak beceriler, başlat ve durdur"),
            new MenuEntry("goals", "Hedefler", "hedefler", "/hedefler", "Savaş, yaşam, seviye ve oyun süresi hedefleri ve ödülleri"),
            new MenuEntry("journal", "Kâşif Defteri||hızlı menü", "defter", "/defter", "Ciltler ve sayfalar: görevleri bitir, kalıcı ödülleri al"),
            new MenuEntry("processing", "İşleme||hızlı menü", "isleme", "/isleme", "Ham maddeleri işle: tarifler ve süren işler"),
            new MenuEntry("characters", "Karakter Seçimi", "karakter", "/karakter", "Karakter seçim ekranına dön (karakterin kaydedilir)")
    );

    /**
     * Also used by moveFocus for row stepping, so the keyboard navigation and the drawn grid stay
     * aligned.
     */
    static final int PER_ROW = 8;
    static final int GAP = 6;
    static final int ICON = 22;

    /**
     * Index into ENTRIES, or -1 when no tile has keyboard focus; hovered uses the same convention
     * and is recomputed every frame.
     */
    private int focus = -1; // klavye odağı (ok tuşlarıyla)
    private int hovered = -1;
    /** Bekleyen "Karakter Seçimi" onayı (null = yok). */
    private MenuEntry confirming;

    public QuickMenuScreen() {
        super(Localization.translate("Hızlı Menü"));
    }

    @Override protected int getPanelWidth() { return 540; }
    @Override protected int getPanelHeight() { return 250; }
    @Override protected int getInnerWidth() { return 464; }
    @Override protected int getInnerHeight() { return 236; }

    /**
     * The first call for "characters" only records it in confirming and returns; the dialog's Yes
     * button or Enter calls again with confirming set, which passes this check and launches.
     */
    private void launchEntry(MenuEntry entry) {
        // Karakter Seçimi yanlışlıkla tetiklenmesin: önce onay dialoğu aç.
        if (entry.id().equals("characters") && confirming == null) {
            confirming = entry;
            return;
        }
        // Cleared before the connection check, so a failed launch still closes the dialog.
        confirming = null;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.getConnection() == null) return;
        // SkyBlock adalarındayken haritayı açma, uyarı göster.
        if (entry.id().equals("map") && MarkerState.isIslandZone()) {
            // The screen stays open here and no command is sent; only the overlay message is
            // shown.
            if (mc.player != null)
                mc.player.sendOverlayMessage(net.minecraft.network.chat.Component.literal(
                        Localization.translate("§c✕ SkyBlock adalarındayken büyük harita açılamaz!")));
            return;
        }
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
        // The screen is closed before the command is sent.
        mc.gui.setScreen(null);
        mc.getConnection().sendCommand(entry.command());
    }

    /**
     * Falls back to "ALT" when the key mapping has not been registered.
     */
    private static String getQuickMenuKeyLabel() {
        return KnglCraftHudMod.quickMenuKey != null
                ? KnglCraftHudMod.quickMenuKey.getTranslatedKeyMessage().getString() : "ALT";
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        panel.drawHeader(Localization.translate("HIZLI MENÜ"), null);
        String hint = Localization.translate("{0} / Esc: kapat", getQuickMenuKeyLabel());
        // Right-aligned with a 38px margin (14 + 16 + 8) from the panel's right edge.
        panel.drawText(panel.getWidth() - 14 - 16 - 8 - panel.textWidth(hint, false), 11, hint, 0xFFA8957A, false);
        panel.drawCloseButton(this::onClose);
        // The delivery button may use only the space between the title's right edge plus 12 and
        // 10px left of the hint.
        renderDelivery(panel, 16 + panel.textWidth(Localization.translate("HIZLI MENÜ"), true) + 12,
                panel.getWidth() - 14 - 16 - 8 - panel.textWidth(hint, false) - 10);

        final int pad = 14;
        final int top = 38;
        // The panel width minus both paddings and seven gaps is split evenly; for a width of 464:
        // (464 − 28 − 42) / 8 = 49, with the remainder of 2 handled by gridLeft.
        final int tileW = (panel.getWidth() - pad * 2 - (PER_ROW - 1) * GAP) / PER_ROW;
        // Açıklama kutusunun yüksekliği için en uzun açıklamanın satır sayısını ölç.
        int maxDescLines = 1;
        for (MenuEntry entry : ENTRIES) {
            maxDescLines = Math.max(maxDescLines,
                    panel.wrapText(Localization.translate(entry.description()), panel.getWidth() - pad * 2 - 8 - GAP - ICON - 8, false).size());
        }
        // The box fits the longest wrapped description, at least 30px: 9 + 12 + lines × 10, so two
        // lines give 41.
        final int descBoxH = Math.max(30, 9 + 12 + maxDescLines * 10);
        final int descTopFixed = panel.getHeight() - pad - descBoxH - 8;
        final int rows = (ENTRIES.size() + PER_ROW - 1) / PER_ROW;
        final int rowsAvail = descTopFixed - top - (rows - 1) * GAP;
        // For a height of 236 and two description lines: 236 − 14 − 41 − 8 = 173, minus top 38 and
        // two gaps = 123, / 3 = 41, clamped up to 44; the clamp keeps tiles between 44 and 58px
        // tall.
        final int tileH = Math.max(44, Math.min(58, rowsAvail / rows));
        // Centres the grid by splitting the integer-division remainder; with the numbers above
        // (436 − 434) / 2 = 1, so gridLeft is 15.
        final int gridLeft = pad + (panel.getWidth() - pad * 2 - (PER_ROW * tileW + (PER_ROW - 1) * GAP)) / 2;

        // Fare altındaki kutuyu bul, sonra kutuları çiz.
        hovered = -1;
        // Hover is found in its own pass before drawing because renderTile shows focus only when
        // no tile is hovered, so every tile must know the final hovered value.
        for (int i = 0; i < ENTRIES.size(); i++) {
            int cx = gridLeft + (i % PER_ROW) * (tileW + GAP);
            int cy = top + (i / PER_ROW) * (tileH + GAP);
            if (panel.isHovered(cx, cy, tileW, tileH)) hovered = i;
        }
        for (int i = 0; i < ENTRIES.size(); i++) {
            int cx = gridLeft + (i % PER_ROW) * (tileW + GAP);
            int cy = top + (i / PER_ROW) * (tileH + GAP);
            renderTile(panel, ENTRIES.get(i), i, cx, cy, tileW, tileH);
        }
        renderSelectedDetail(panel, pad, panel.getHeight() - pad - descBoxH,
                panel.getWidth() - pad * 2, descBoxH);
        // Drawn last so the overlay and its catch-all hit zone cover the grid.
        if (confirming != null) renderConfirmDialog(panel);
    }

    /** "Karakter Seçimi" onay dialoğu. Fare veya kısayollarla
     *  (Enter onay, Esc iptal) yönetilir. */
    private void renderConfirmDialog(HudPanelRenderer panel) {
        final int w = Math.min(260, panel.getWidth() - 40), pad = 12, bw = w - 2 * pad;
        List<String> q = panel.wrapText(Localization.translate(
                "Karakter seçim ekranına dönülsün mü? Karakterin kaydedilir; oyuna yine seçerek girersin."), bw, false);
        // Matches the cursor steps below: top pad, 18 for the title (12 + 6), 10 per line, 10
        // spacing, 18 button height and bottom pad; three lines give 12 + 18 + 30 + 10 + 18 + 12 =
        // 100.
        final int h = pad + 12 + 6 + q.size() * 10 + 10 + 18 + pad;
        int x = (panel.getWidth() - w) / 2, y = Math.max(30, (panel.getHeight() - h) / 2);
        // Modal karartma; alttaki tıklamaları yutar.
        panel.fillRect(0, 0, panel.getWidth(), panel.getHeight(), 0x88000000);
        // A panel-sized zone with an empty action, added before the buttons, so clicks that miss
        // the buttons do nothing instead of reaching the tiles.
        panel.addHitZoneWithSound(0, 0, panel.getWidth(), panel.getHeight(), () -> {}, false);
        panel.drawPanel(x, y, w, h, true);
        panel.fillRect(x, y, w, 1, 0xFFC9A04A);
        int cy = y + pad;
        panel.drawText(x + pad, cy, Localization.translate("KARAKTER SEÇİMİ"), 0xFFF0D493, true); cy += 18;
        for (String line : q) { panel.drawText(x + pad, cy, line, 0xFFEADBC0, false); cy += 10; }
        cy += 10;
        int bh = 18, gap = 8, bbw = (bw - gap) / 2;
        // Copied into a local so the lambda keeps this entry even if the field changes before the
        // click runs; with confirming still set, launchEntry proceeds.
        final MenuEntry go = confirming;
        panel.drawButton("chars_yes", x + pad, cy, bbw, bh, Localization.translate("Evet, dön"),
                1, false, () -> launchEntry(go));
        panel.drawButton("chars_no", x + pad + bbw + gap, cy, bbw, bh, Localization.translate("Vazgeç"),
                0, false, () -> confirming = null);
        panel.addTooltip(x + pad, cy, bbw, bh, Localization.translate("Kısayol: Enter"));
        panel.addTooltip(x + pad + bbw + gap, cy, bbw, bh, Localization.translate("Kısayol: Esc"));
    }

    /** Teslimat Kutusu kısayol butonu: web mağazadan gelen eşyaları/sandıkları teslim al.
     *  Bekleyen teslimat varsa vurgulu ve sayıyla belirir. */
    private void renderDelivery(HudPanelRenderer panel, int leftX, int rightLimit) {
        int n = DeliveryScreen.waiting();
        String lbl = n > 0
                ? Localization.translate("Teslimat Kutusu · {0}", n)
                : Localization.translate("Teslimat Kutusu");
        // Bold width is used when deliveries are waiting, matching the highlighted style passed to
        // drawButton.
        int bw = panel.textWidth(lbl, n > 0) + 18;
        if (leftX + bw > rightLimit) return; // dar panelde sağdaki ipucunun üstüne binmesin
        panel.drawButton("delivery", leftX, 6, bw, 16, lbl,
                n > 0 ? 1 : 0, n > 0,
                () -> {
                    Minecraft m = Minecraft.getInstance();
                    if (m == null || m.getConnection() == null) return;
                    // Like launchEntry, the screen closes before the command is sent; nothing
                    // happens without a connection.
                    m.gui.setScreen(null);
                    m.getConnection().sendCommand("teslimat");
                });
        panel.addTooltip(leftX, 6, bw, 16, Localization.translate(
                "Teslimat Kutusu  /teslimat\nWeb mağazadan aldığın eşyalar ve sandıklar")
                + (n > 0 ? "\n" + Localization.translate("{0} teslimat seni bekliyor", n) : ""));
    }

    /** Kompakt ızgara kutusu: 22px ikon (ID "dock_<id>"), altında sarılı etiket. */
    private void renderTile(HudPanelRenderer panel, MenuEntry entry, int idx, int cx, int cy, int w, int h) {
        // Hover wins over keyboard focus; the focused tile is highlighted only while the mouse is
        // over no tile.
        boolean sel = idx == hovered || (hovered < 0 && idx == focus);
        // Eases toward 1 or 0 under a per-tile key, so each tile fades on its own; the value lifts
        // the tile by up to 2px and blends its colours.
        float selAmt = panel.animate("tile:" + idx, sel ? 1f : 0f, 14f);
        int ly = cy - Math.round(selAmt * 2);
        if (selAmt > 0.02f) {
            // Border alpha scales with the animation, e.g. 0x50 × 0.5 = 0x28; the 0.02 threshold
            // skips a border that would be invisible.
            panel.drawBorder(cx - 1, ly - 1, w + 2, h + 2,
                    ((int) (0x50 * selAmt) << 24) | 0xF0C766);
        }
        panel.fillRect(cx, ly, w, h, HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A, selAmt));
        panel.fillGradientRect(cx + 1, ly + 1, w - 2, h - 2,
                HudPanelRenderer.blendColor(0xFF1F1812, 0xFF3A2D1C, selAmt),
                HudPanelRenderer.blendColor(0xFF15100C, 0xFF2A2116, selAmt));
        panel.fillRect(cx + 1, ly + 1, w - 2, 1, 0x30FFFFFF);

        // İkon + sarılı etiketi birlikte ortala.
        List<String> lines = panel.wrapText(Localization.translate(entry.label()), w - 2, false);
        int groupH = ICON + 3 + lines.size() * 9;
        // Centres icon plus label vertically but keeps at least 3px at the top; one label line
        // gives 22 + 3 + 9 = 34, so a 44px tile starts the group 5px down.
        int gy = ly + Math.max(3, (h - groupH) / 2);
        panel.drawIcon("dock_" + entry.id(), cx + (w - ICON) / 2, gy, ICON, ICON, 0xFFFFFFFF);
        int ty = gy + ICON + 3;
        for (String line : lines) {
            panel.drawTextCenter(cx + w / 2 + 1, ty, line, sel ? 0xFFF0D493 : 0xFFEADBC0, false);
            ty += 9;
        }
        // The zone spans from cy − 2 to the unlifted bottom, covering the tile in both raised and
        // resting positions so hovering stays stable during the lift.
        panel.addHitZoneWithSound(cx, cy - 2, w, h + 2, () -> launchEntry(entry), false);
        panel.addTooltip(cx, cy - 2, w, h + 2, Localization.translate(entry.label())
                + "  " + entry.shown() + "\n" + Localization.translate(entry.description()));
    }

    /** Alt detay çubuğu: odaktaki/üzerindeki eylemin ikonu + tam açıklaması (sarılı). */
    private void renderSelectedDetail(HudPanelRenderer panel, int pad, int top, int w, int h) {
        panel.drawPanel(pad, top, w, h, true);
        // Same priority as the tile highlight: hovered first, else focus, else the prompt text.
        int idx = hovered >= 0 ? hovered : focus;
        if (idx < 0) {
            panel.drawTextCenter(pad + w / 2, top + (h - 8) / 2,
                    Localization.translate("Bir kutuya tıkla ya da oklarla seçip Enter'a bas"), 0xFFA8957A, false);
            return;
        }
        MenuEntry entry = ENTRIES.get(idx);
        panel.drawIcon("dock_" + entry.id(), pad + 6, top + (h - ICON) / 2, ICON, ICON, 0xFFFFFFFF);
        int tx = pad + 6 + ICON + 8;
        panel.drawText(tx, top + 6, Localization.translate(entry.label()), 0xFFF0D493, true);
        panel.drawText(tx + panel.textWidth(Localization.translate(entry.label()), true) + 8, top + 6,
                entry.shown(), 0xFFF0C766, false);
        int y = top + 17;
        // Wraps to the bar's inner width right of the icon, leaving 8px on the right.
        for (String line : panel.wrapText(Localization.translate(entry.description()), pad + w - 8 - tx, false)) {
            panel.drawText(tx, y, line, 0xFFA8957A, false);
            y += 10;
        }
    }

    /** Klavye navigasyonu: ±1 = bir kutu (sarar), ±1 satır = bir satır (sarar). */
    private void moveFocus(int deltaCells, int deltaRows) {
        int n = ENTRIES.size();
        // The first navigation key only claims focus (the hovered tile, or the first tile) without
        // moving.
        if (focus < 0) {
            focus = hovered >= 0 ? hovered : 0;
            return;
        }
        if (deltaCells != 0) {
            // Wraps both ways: Left from index 0 goes to 23.
            focus = Math.floorMod(focus + deltaCells, n);
        } else {
            int col = focus % PER_ROW;
            int rows = (n + PER_ROW - 1) / PER_ROW;
            // Keeps the column and wraps the row over the three rows; from index 3, Up gives row
            // 2, so 2 × 8 + 3 = 19. The min clamps into a short last row.
            focus = Math.min(n - 1, Math.floorMod(focus / PER_ROW + deltaRows, rows) * PER_ROW + col);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        // Escape closes only the dialog when one is open; a second Escape closes the menu.
        if (confirming != null && input.key() == GLFW.GLFW_KEY_ESCAPE) { confirming = null; return true; }
        // The menu's own key toggles it shut, checked before the base handler so it is not treated
        // as a shortcut.
        if ((KnglCraftHudMod.quickMenuKey != null && KnglCraftHudMod.quickMenuKey.matches(input))
                || input.key() == GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        return super.keyPressed(input);
    }

    /** Kısayollar: ok tuşları ve Tab ızgarada seçimi taşır (Shift+Tab geri),
     *  Enter/Boşluk seçileni açar. */
    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        // Onay dialoğu açıkken Enter onaylar; diğer tuşlar dialoğa yutulur.
        if (confirming != null) {
            // While the dialog is open every key returns true, so arrows and Tab cannot move focus
            // behind it.
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER)
                launchEntry(confirming);
            return true;
        }
        switch (keyCode) {
            case GLFW.GLFW_KEY_RIGHT -> { moveFocus(1, 0); return true; }
            case GLFW.GLFW_KEY_LEFT -> { moveFocus(-1, 0); return true; }
            case GLFW.GLFW_KEY_DOWN -> { moveFocus(0, 1); return true; }
            case GLFW.GLFW_KEY_UP -> { moveFocus(0, -1); return true; }
            case GLFW.GLFW_KEY_TAB -> {
                moveFocus((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1, 0);
                return true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE -> {
                // Unlike drawing, keyboard focus wins over hover when launching.
                int n = focus >= 0 ? focus : hovered;
                if (n >= 0) launchEntry(ENTRIES.get(n));
                return true;
            }
        }
        // Returning false lets the base class try its pane scrolling, which does nothing here
        // since this screen names no main pane.
        return false;
    }

    /**
     * Left clicks are excluded so they always reach the tiles and buttons even if the menu key is
     * bound to the left mouse button.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Menü tuşu bir fare tuşuna atanmışsa menüyü kapat.
        if (click.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT
                && KnglCraftHudMod.quickMenuKey != null && KnglCraftHudMod.quickMenuKey.matchesMouse(click)) {
            onClose();
            return true;
        }
        return super.mouseClicked(click, doubled);
    }
}
