/*
 * Quick menu that lays out a fixed list of server screens as a grid of icon tiles above an info
 * bar, and opens the chosen screen by sending its command to the server. Each frame, draw measures
 * the info bar, sizes the tiles to fit the panel, works out which tile the cursor is over, then
 * draws the tiles and the bar. Selection rests on two pieces of shared state: hovered, rebuilt
 * every frame from the cursor, and focus, moved by the arrow keys and Tab. Enter, Space or a tile
 * click leads to open, which closes the screen before sending the command.
 */
package net.telnolix.hud.uimode;

import java.util.List;

import net.telnolix.hud.KnglCraftHudMod;
import net.telnolix.hud.minimap.MinimapData;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Hızlı menü: sunucu ekranlarına kısayol karoları.
 */
public class UiModeOverlayScreen extends ParchScreen {
    /** Menü girişleri: kimlik, etiket, komut, gösterilen komut, açıklama. */
    static final List<Entry> ENTRIES = List.of(
        new Entry("stats",       "Karakter",    "stats",       "/stats",      "Statlar, AP/DP, nitelikler ve set bonusu"),
        new Entry("mastery",     "Ustalık",     "skills",      "/skills",     "Silah ustalığı: yetenek ağacı ve kombolar"),
        new Entry("wardrobe",    "Gardırop",    "wardrobe",    "/gardırop",   "Zırh ve silah kostümleri"),
        new Entry("boss",        "Bosslar",     "boss",        "/boss",       "World boss doğuş saatleri ve ganimetleri"),
        new Entry("battlepass",  "Sezon",       "bp",          "/bp",         "BattlePass: 100 seviyelik sezon ödülleri"),
        new Entry("market",      "Pazar",       "pazar",       "/pazar",      "Pazar: satın al, sat, ön sipariş"),
        new Entry("clan",        "Klan",        "klan",        "/klan",       "Klan yönetimi, üyeler, görevler ve 32x32 logo"),
        new Entry("daily",       "Günlük",      "gunluk",      "/gunluk",     "30 günlük giriş ve oynama ödülleri"),
        new Entry("enhance",     "Yükselt",     "yukselt",     "/yukselt",    "Yükseltme masası: failstack ve Cron taşı"),
        new Entry("knowledge",   "Bilgi",       "bilgi",       "/bilgi",      "Canavar bilgi kütüphanesi ve bilgi bonusları"),
        new Entry("spots",       "Spotlar",     "spot",        "/spot",       "Av bölgeleri: AP/DP tavsiyesi ve ganimetler"),
        new Entry("mount",       "Binek",       "binek info",  "/binek",      "Binek istatistikleri, becerileri ve ahır"),
        new Entry("leaderboard", "Sıralama",    "top",         "/top",        "Oyuncu, klan ve yaşam sıralamaları"),
        new Entry("titles",      "Unvanlar",    "unvan",       "/unvan",      "Kazanılan unvanlar ve bonusları"),
        new Entry("quest",       "Görevler",    "gorevler",    "/gorevler",   "Aktif ve günlük görevler, ilerleme ve ödüller"),
        new Entry("map",         "Harita",      "map",         "/harita",     "Dünya haritası"));

    /** Satır başına karo sayısı, karo aralığı ve simge boyutu. */
    static final int PER_ROW = 8;
    static final int GAP = 6;
    static final int ICON = 22;

    /**
     * A value of -1 means there is no keyboard focus yet; in that state the first arrow or Tab
     * press only places focus and does not move it.
     */
    private int focus = -1;
    /**
     * Rebuilt at the start of every draw, so it reflects the cursor as of the last frame; it is -1
     * when the cursor is over no tile.
     */
    private int hovered = -1;

    /**
     * The command is sent without a leading slash and can differ from the shown text; for example,
     * "binek info" is sent while "/binek" is displayed. The id also forms the "dock_" icon texture
     * name.
     */
    record Entry(String id, String label, String command, String shown, String description) {}

    public UiModeOverlayScreen() { super("Hızlı Menü"); }

    @Override protected int prefW() { return 540; }
    @Override protected int prefH() { return 206; }
    @Override protected int minW() { return 464; }
    @Override protected int minH() { return 196; }

    private void open(Entry e) {
        Minecraft mc = Minecraft.getInstance();
        // Without a server connection nothing happens and the screen stays open.
        if (mc == null || mc.getConnection() == null) return;
        // SkyBlock adalarında büyük harita açılmaz
        if ("map".equals(e.id()) && MinimapData.isSkyBlockIsland()) {
            // The map entry is refused on SkyBlock islands with an overlay message, and the menu
            // stays open.
            if (mc.player != null)
                mc.player.sendOverlayMessage(Component.literal("§c✕ SkyBlock adalarındayken büyük harita açılamaz!"));
            return;
        }
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        mc.gui.setScreen(null);
        // komut '/' olmadan gönderilir
        mc.getConnection().sendCommand(e.command());
    }

    /** Hızlı menü tuşunun etiketi; tuş yoksa "ALT". */
    private static String keyName() {
        return KnglCraftHudMod.quickMenuKey != null
            ? KnglCraftHudMod.quickMenuKey.getTranslatedKeyMessage().getString() : "ALT";
    }

    @Override
    protected void draw(ParchKit k) {
        k.header("HIZLI MENÜ", null);
        String hint = keyName() + " / Esc: kapat";
        int hw = k.width(hint, false);
        // The hint is right-aligned so that it ends 38 pixels in from the panel's right edge; its
        // width is measured with the same flag used to draw it.
        k.text(k.w() - 14 - 16 - 8 - hw, 11, hint, 0xFFA8957A, false);
        k.close(this::onClose);

        int pad = 14;
        int top = 38;
        int avail = k.w() - pad * 2;
        int cols = PER_ROW;
        // Tile width is the available width minus seven gaps, split over eight columns and
        // truncated; for example, a 540-wide panel gives avail 512 and tw (512 - 42) / 8 = 58.
        int tw = (avail - GAP * (cols - 1)) / cols;
        // Açıklama satırı sayısı önce ölçülür; alt çubuğun yüksekliği ona göre büyür.
        int infoLines = 1;
        // Each description is wrapped at the same width info uses (the bar width minus 44 for the
        // icon and margins), and the longest one sets the bar height, so the bar keeps its size as
        // the selection changes.
        for (Entry e : ENTRIES)
            infoLines = Math.max(infoLines, k.wrap(e.description(),
                avail - 8 - 6 - ICON - 8, false).size());
        // One wrapped line gives a 31-pixel bar, and each extra line adds 10.
        int infoH = Math.max(30, 21 + infoLines * 10);
        int usable = k.h() - pad - infoH - 8;
        int rows = (ENTRIES.size() + cols - 1) / cols;
        // The 16 entries fill two rows, which share the height left between the top offset and the
        // bar, clamped to 40–58; for example, panel height 206 with a 31-pixel bar gives usable
        // 153 and (153 - 38 - 6) / 2 = 54.
        int th = Math.clamp((usable - top - (rows - 1) * GAP) / rows, 40, 58);

        int gridW = cols * tw + (cols - 1) * GAP;
        // This centers the grid in the pixels lost to truncation; with tw 58 the grid is 506 wide
        // and starts at 14 + 3 = 17.
        int startX = pad + (avail - gridW) / 2;
        // Hover is resolved for all tiles before any tile is drawn, so every tile and the info bar
        // agree on the same hovered index within a frame.
        hovered = -1;
        for (int i = 0; i < ENTRIES.size(); i++) {
            int x = startX + (i % cols) * (tw + GAP);
            int y = top + (i / cols) * (th + GAP);
            if (k.in(x, y, tw, th)) hovered = i;
        }
        for (int i = 0; i < ENTRIES.size(); i++) {
            int x = startX + (i % cols) * (tw + GAP);
            int y = top + (i / cols) * (th + GAP);
            tile(k, ENTRIES.get(i), i, x, y, tw, th);
        }
        info(k, pad, k.h() - pad - infoH, avail, infoH);
    }

    private void tile(ParchKit k, Entry e, int i, int x, int y, int w, int h) {
        // The hovered tile is highlighted; the focused tile is highlighted only when the cursor is
        // over no tile.
        boolean sel = i == hovered || (hovered < 0 && i == focus);
        // Vurgu animasyonla geçer.
        float sp = k.anim("tile:" + i, sel ? 1f : 0f, 14f);
        // A fully selected tile is lifted by 2 pixels.
        int ty = y - Math.round(sp * 2f); // seçili karo hafifçe yükselir

        if (sp > 0.02f)
            k.outline(x - 1, ty - 1, w + 2, h + 2, ((int) (sp * 80) << 24) | 0xF0C766);
        k.rect(x, ty, w, h, ParchKit.mix(0xFF3A2E24, 0xFFC9A04A, sp));
        k.gradient(x + 1, ty + 1, w - 2, h - 2,
            ParchKit.mix(0xFF1F1812, 0xFF3A2D1C, sp),
            ParchKit.mix(0xFF15100C, 0xFF2A2116, sp));
        k.rect(x + 1, ty + 1, w - 2, 1, 0x30FFFFFF);

        // The icon and its label are centered vertically with at least 4 pixels above them; for
        // example, h 54 gives (54 - 22 - 12) / 2 - 1 = 9.
        int iy = ty + Math.max(4, (h - ICON - 12) / 2 - 1);
        k.blit("dock_" + e.id(), x + (w - ICON) / 2, iy, ICON, ICON, 0xFFFFFFFF);
        k.center(x + w / 2 + 1, iy + ICON + 3, e.label(), sel ? 0xFFF0D493 : 0xFFEADBC0, false);

        // tıklama alanı yükselen karoyu da kapsar
        k.area(x, y - 2, w, h + 2, () -> open(e), false);
        k.tooltip(x, y - 2, w, h + 2, e.label() + "  " + e.shown() + "\n" + e.description());
    }

    /** Alt bilgi çubuğu: seçili girişin simgesi, adı ve açıklaması. */
    private void info(ParchKit k, int x, int y, int w, int h) {
        k.well(x, y, w, h, true);
        // This uses the same priority as tile: hover comes before focus.
        int sel = hovered >= 0 ? hovered : focus;
        if (sel < 0) {
            k.center(x + w / 2, y + (h - 8) / 2,
                "Bir kutuya tıkla ya da oklarla seçip Enter'a bas", 0xFFA8957A, false);
            return;
        }
        Entry e = ENTRIES.get(sel);
        k.blit("dock_" + e.id(), x + 6, y + (h - ICON) / 2, ICON, ICON, 0xFFFFFFFF);
        int tx = x + 6 + ICON + 8;
        k.text(tx, y + 6, e.label(), 0xFFF0D493, true);
        k.text(tx + k.width(e.label(), true) + 8, y + 6, e.shown(), 0xFFF0C766, false);
        int ty = y + 17;
        // The wrap width matches the width draw measured, so the number of lines fits the bar
        // height computed there.
        for (String line : k.wrap(e.description(), x + w - 8 - tx, false)) {
            k.text(tx, ty, line, 0xFFA8957A, false);
            ty += 10;
        }
    }

    private void move(int dx, int dy) {
        int count = ENTRIES.size();
        // The first navigation key only places focus, either on the hovered tile or on the first
        // entry.
        if (focus < 0) { focus = hovered >= 0 ? hovered : 0; return; }
        if (dx != 0) {
            // Horizontal moves walk the list in order and wrap at both ends, crossing rows; Right
            // on the last entry goes to the first.
            focus = Math.floorMod(focus + dx, count);
        } else {
            int col = focus % PER_ROW, row = focus / PER_ROW;
            int rows = (count + PER_ROW - 1) / PER_ROW;
            // Vertical moves keep the column and wrap through the rows; for example, Down from 3
            // goes to 11, and Down again returns to 3. With 16 entries both rows are full, so the
            // clamp below applies only to a shorter last row.
            row = Math.floorMod(row + dy, rows);
            // boş hücreye düşerse son girişe sabitle
            focus = Math.min(count - 1, row * PER_ROW + col);
        }
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // hızlı menü tuşu ya da Esc ekranı kapatır
        if ((KnglCraftHudMod.quickMenuKey != null && KnglCraftHudMod.quickMenuKey.matches(e))
                || e.key() == GLFW.GLFW_KEY_ESCAPE) { onClose(); return true; }
        // The close check runs before ParchScreen's handling; other keys reach key() through
        // super, and because mainPane stays null here, the scroll keys never apply.
        return super.keyPressed(e);
    }

    @Override
    protected boolean key(int code, int mods) {
        switch (code) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_SPACE -> {
                // Enter with nothing selected is consumed and does nothing.
                if (focus < 0 && hovered < 0) return true;
                // Here keyboard focus takes precedence over hover.
                int i = focus >= 0 ? focus : hovered;
                open(ENTRIES.get(i));
                return true;
            }
            case GLFW.GLFW_KEY_UP -> move(0, -1);
            case GLFW.GLFW_KEY_DOWN -> move(0, 1);
            case GLFW.GLFW_KEY_LEFT -> move(-1, 0);
            // Tab moves forward like Right, and Shift+Tab moves backward.
            case GLFW.GLFW_KEY_RIGHT, GLFW.GLFW_KEY_TAB ->
                move(code == GLFW.GLFW_KEY_TAB && (mods & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1, 0);
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean dbl) {
        // Only non-left buttons are checked against the quick-menu binding, so left clicks always
        // reach the tiles through ParchScreen.
        if (e.button() != 0 && KnglCraftHudMod.quickMenuKey != null
                && KnglCraftHudMod.quickMenuKey.matchesMouse(e)) { onClose(); return true; }
        return super.mouseClicked(e, dbl);
    }
}
