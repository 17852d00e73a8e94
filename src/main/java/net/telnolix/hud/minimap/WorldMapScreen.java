package net.telnolix.hud.minimap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.telnolix.hud.waypoint.ClientWaypointManager;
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
import net.minecraft.util.Mth;

/**
 * Tam ekran dünya haritası.
 * Sürükle / kenara git = kaydır, tekerlek / düğmeler = yakınlaştır, sağ tık = işaret koy,
 * Boşluk = oyuncuya dön, M / ESC = kapat.
 * Bölge haritaları 512 blokluk tile'lar halinde kaynaklardan okunur.
 */
public class WorldMapScreen extends Screen {
    static final int SEA = 0xFF3565C3, VOID = 0xFF0E0B08;

    // Renk paleti.
    static final int GOLD = 0xFFF0D493, CREAM = 0xFFEADBC0, MUTED = 0xFFA8957A, DIM = 0xFF6E604C;
    static final int PILL = 0xD0140F0B;            // etiket hapı (üstte okunsun)
    static final int RIM = 0xFF8C6A36;             // çerçeve filetosu
    static final int BAR = 0xF516110D, BAR_EDGE = 0xFF3A2E24;   // şerit dolgusu
    static final int BUTTON_GOLD = 0xFFF0C766;     // aktif ölçek düğmesi altını
    static final int MINI_W = 28, MINI_H = 14;     // mini düğme ölçüsü
    // Üst şerit düğmeleri (sağdan sola): ✘ kapat, ⌂ oyuncuya dön, + ve − yakınlaştır.
    static final String[] BUTTONS = {"✘", "⌂", "+", "−"};
    static final double MIN_ZOOM = 0.025, MAX_ZOOM = 2.0;

    // İmleç ekran kenarına yanaşınca harita süzülerek kayar.
    static final int EDGE = 14;                    // kenara bu kadar piksel kala kaydırma başlar
    static final double EDGE_SPEED = 700;          // tam kenarda px/sn (zoom'a göre ölçeklenir)

    // Üst şerit yüksekliği (başlık + düğmeler).
    static final int TOP = 22;
    // Alt şeritte gösterilen kontrol ipuçları.
    static final String[] HINTS = {
        "Sürükle ya da kenara git: kaydır",
        "Tekerlek: yakınlaştır",
        "Sağ tık: işaret koy",
        "Boşluk: konumuna dön",
        "M / ESC: kapat",
    };
    private int mapTop() { return TOP; }
    private int mapBottom() { return height - bottomH(); }
    /** İpuçlarını tek satırda gösterir; dar ekranda sığacak şekilde gerektiği kadar satıra kırar. */
    private List<String> hintLines() {
        List<String> lines = new ArrayList<>();
        String line = "";
        for (String h : HINTS) {
            String trial = line.isEmpty() ? h : line + "  ·  " + h;
            // Wraps only between hints; a single hint wider than the screen stays on its own line.
            if (!line.isEmpty() && font.width(trial) > width - 8) { lines.add(line); line = h; }
            else line = trial;
        }
        if (!line.isEmpty()) lines.add(line);
        return lines;
    }
    /**
     * 6 px padding plus 10 px per hint line; one line gives a 16 px strip.
     */
    private int bottomH() { return 6 + hintLines().size() * 10; }

    /** Haritası olan tek dünya; diğer dünyalarda harita gösterilmez. */
    static final String MAPPED_WORLD = "spawn";

    private double centerX, centerZ;   // merkezdeki dünya noktası (blok)
    private double zoom = 0.3;         // 1 blok = kaç piksel
    private double targetZoom = 0.3;   // zoom her karede buna doğru yaylanır
    private double zoomAnchorX = Double.NaN, zoomAnchorY; // zoom'u imleçte tut (NaN = merkez)
    private boolean dragging;
    private long lastFrame;            // kare zamanı (zoom yaylanması + kenara kaydırma)
    private final Map<Long, Identifier> tiles = new HashMap<>(); // null = bu bölgenin haritası yok

    public WorldMapScreen() {
        super(Component.literal("Dünya Haritası"));
        // Açılışta oyuncuyu ortala.
        LocalPlayer p = Minecraft.getInstance().player;
        // Without a player, the view starts centred on 0, 0.
        if (p != null) { centerX = p.getX(); centerZ = p.getZ(); }
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // Vanilla arka planı çizilmez; harita kendi zeminini doldurur.
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) { }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float delta) {
        // Geçen kare zamanı: zoom yaylanması + kenara-kaydırma hızı BU saate bağlı (kare hızından
        // bağımsız pürüzsüz). İlk karede dt=0 → sıçrama yok.
        long now = System.nanoTime();
        // dt is capped at 0.1 s, so a long stall cannot fling the edge scroll. At that cap 0.1*14
        // > 1, so zoom simply lands on its target.
        double dt = lastFrame == 0 ? 0 : Math.min(0.1, (now - lastFrame) / 1e9);
        lastFrame = now;
        step(mouseX, mouseY, dt);

        Font font = this.font;
        int top = mapTop(), bottom = mapBottom();

        // Önce tüm ekranı karart; harita yalnız üst ve alt şeritler arasındaki bantta çizilir.
        g.fill(0, 0, width, height, VOID);
        if (!mapped()) {
            String msg = "Bu bölgenin haritası yok.";
            g.text(font, msg, (width - font.width(msg)) / 2, height / 2 - 4, MUTED, false);
        } else {
            g.enableScissor(0, top, width, bottom); // tile+işaret+oyuncu YALNIZ bandda kalsın
            g.fill(0, top, width, bottom, SEA);
            drawTiles(g, top, bottom);
            List<Hover> hits = new ArrayList<>();
            drawMarkers(g, font, mouseX, mouseY, hits);
            drawPlayer(g);
            g.disableScissor();
            // Drawn after the scissor is disabled, so the card is not clipped at the band edges.
            if (!hits.isEmpty()) drawTooltip(g, font, hits.getFirst(), mouseX, mouseY);
        }

        // Drawn last so both strips cover the map band's edges.
        drawBars(g, font, mouseX, mouseY); // başlık + üst şerit + alt ipucu çubuğu
    }

    /** Hedef zoom'a (imleç etrafında) yaylanır; imleç ekran kenarındaysa harita kayar. */
    private void step(int mouseX, int mouseY, double dt) {
        if (Math.abs(targetZoom - zoom) > 1.0E-5) { // yaylan: imleçte sabit kalarak süzül
            // Only zoomAnchorX is tested for NaN; zoomAnchorY counts only when X holds a cursor
            // position.
            double ax = Double.isNaN(zoomAnchorX) ? midX() : zoomAnchorX;
            double ay = Double.isNaN(zoomAnchorX) ? midY() : zoomAnchorY;
            double wx = toWorldX(ax), wz = toWorldZ(ay);
            // Exponential easing: each frame closes dt*14 of the remaining gap. At 60 fps that is
            // about 23%; once dt reaches 1/14 s, zoom snaps straight to the target.
            zoom += (targetZoom - zoom) * Math.min(1.0, dt * 14);
            // Solves toWorldX(ax) == wx for the new zoom, so the world point under the anchor
            // stays at the same pixel while zooming.
            centerX = wx - (ax - midX()) / zoom;  // imleç aynı dünya noktasında kalsın
            centerZ = wz - (ay - midY()) / zoom;
        }
        // Dragging disables edge scrolling. On the first frame dt is 0, so the map does not move.
        if (dragging || dt <= 0) return;
        // Üst şeritteki düğmelerin üzerindeyken kenar kaydırması yok.
        if (mouseY < TOP && mouseX >= buttonX(BUTTONS.length - 1) - 4) return;
        double dx = 0, dy = 0;
        // Linear ramp over the EDGE band: mouseX 0 gives -1 (full speed), 7 gives -0.5, and 14
        // gives 0.
        if (mouseX <= EDGE) dx = -(1 - mouseX / (double) EDGE);
        else if (mouseX >= width - 1 - EDGE) dx = 1 - (width - 1 - mouseX) / (double) EDGE;
        if (mouseY <= EDGE) dy = -(1 - mouseY / (double) EDGE);
        else if (mouseY >= height - 1 - EDGE) dy = 1 - (height - 1 - mouseY) / (double) EDGE;
        if (dx == 0 && dy == 0) return;
        // Dividing by zoom keeps the on-screen speed constant. At zoom 0.3, full edge speed is
        // about 2333 blocks per second.
        centerX += dx * EDGE_SPEED * dt / zoom;
        centerZ += dy * EDGE_SPEED * dt / zoom;
    }

    // ---- görünüm matematiği ----
    private double midX() { return width / 2.0; }
    /**
     * The vertical centre of the map band between the strips, not of the whole screen.
     */
    private double midY() { return (mapTop() + mapBottom()) / 2.0; }
    double toScreenX(double wx) { return midX() + (wx - centerX) * zoom; }
    double toScreenY(double wz) { return midY() + (wz - centerZ) * zoom; }
    double toWorldX(double sx)  { return centerX + (sx - midX()) / zoom; }
    double toWorldZ(double sy)  { return centerZ + (sy - midY()) / zoom; }

    private boolean mapped() {
        String w = MinimapData.getCurrentInstanceName();
        // A missing or blank instance name counts as mapped.
        return w == null || w.isBlank() || MAPPED_WORLD.equalsIgnoreCase(w); // kimlik yoksa spawn varsay
    }

    // ---- tile'lar (512 blok) : yalnız görünen bantta ----
    private Identifier tile(int tx, int tz) {
        // Packs both signed tile indices into one long: tx in the high 32 bits, tz masked to the
        // low 32. For example, tx=-1, tz=2 gives 0xFFFFFFFF00000002.
        long key = ((long) tx << 32) ^ (tz & 0xffffffffL);
        Identifier id = tiles.get(key);
        // get() returns null both for a missing key and for a stored "no tile" entry.
        // containsKey() tells the two apart, so each tile costs at most one resource lookup.
        if (id == null && !tiles.containsKey(key)) {
            // Kaynak yoksa null saklanır; aynı tile tekrar aranmaz.
            Identifier path = Identifier.fromNamespaceAndPath("minecraft",
                "textures/font/minimap/tiles/r." + tx + "." + tz + ".png");
            id = Minecraft.getInstance().getResourceManager().getResource(path).isPresent() ? path : null;
            tiles.put(key, id);
        }
        return id;
    }
    private void drawTiles(GuiGraphicsExtractor g, int top, int bottom) {
        // Floor division, so negative coordinates map correctly: world x = -1 is in tile -1, not
        // tile 0.
        int tx0 = Mth.floor(toWorldX(0) / 512.0), tx1 = Mth.floor(toWorldX(width) / 512.0);
        int tz0 = Mth.floor(toWorldZ(top) / 512.0), tz1 = Mth.floor(toWorldZ(bottom) / 512.0);
        for (int tx = tx0; tx <= tx1; tx++) for (int tz = tz0; tz <= tz1; tz++) {
            Identifier id = tile(tx, tz);
            if (id == null) continue;
            // Kenarlar floor ile hesaplanır; komşu tile'lar aynı piksel sınırını paylaşır.
            int x0 = (int) Math.floor(toScreenX(tx * 512.0));
            int y0 = (int) Math.floor(toScreenY(tz * 512.0));
            int x1 = (int) Math.floor(toScreenX((tx + 1) * 512.0));
            int y1 = (int) Math.floor(toScreenY((tz + 1) * 512.0));
            // The 128x128 texture is stretched to the tile's screen span. At zoom 0.3, a 512-block
            // tile is about 153 px wide.
            g.blit(RenderPipelines.GUI_TEXTURED, id, x0, y0, 0, 0, x1 - x0, y1 - y0, 128, 128, 128, 128);
        }
    }

    // ---- dünya işaretleri : köyler, NPC'ler, av noktaları, bosslar ----
    /** İşaret türü; priority küçük olan önce yerleşir (etiket çakışmasında öncelikli). */
    enum Kind {
        /**
         * labelZoom 0 means towns are always labelled, because zoom never drops below MIN_ZOOM.
         */
        TOWN(0, 0.0, "town", 5),    // köy — her zoomda etiketli
        BOSS(1, 0.06, "boss", 9),   // dünya bossu (id "boss_" ile başlar)
        SPOT(2, 0.12, "spot", 9),   // av noktası
        NPC(3, 0.45, null, 0);      // NPC plakası — ikon yok, yalnız nokta
        final int priority;
        /** Etiketin görüneceği en düşük zoom. */
        final double labelZoom;
        /** Dünya ikonu (textures/font/minimap/world/<icon>.png); null = ikon yok (NPC: yalnız nokta). */
        final String icon;
        /** İkon boyu (piksel). */
        final int iconSize;
        Kind(int priority, double labelZoom, String icon, int iconSize) {
            this.priority = priority; this.labelZoom = labelZoom; this.icon = icon; this.iconSize = iconSize;
        }
    }
    record Mark(Kind kind, String name, double x, double z, /*nullable*/ String detail) {}
    /** İmlecin altındaki işaret (ipucu kartı için). */
    record Hover(String title, String detail, int dist) {}

    private List<Mark> marks() {
        List<Mark> out = new ArrayList<>();
        for (var v : MinimapData.getZoneMarkers()) {          // köyler + NPC plakaları
            String nm = v.name() == null ? "" : v.name();
            // 👑 ile başlayanlar haritada gösterilmez.
            // NPC ikonuyla başlayanlar köy değil, NPC olarak çizilir.
            if (nm.startsWith("👑")) continue;
            Kind npc = npcName(nm) != null ? Kind.NPC : Kind.TOWN;
            out.add(new Mark(npc, npc == Kind.NPC ? npcName(nm) : nm, v.x(), v.z(), null)); // NPC: temiz ad
        }
        for (var s : MinimapData.getGrindSpotMarkers()) {     // av noktaları — boss ayrı sınıf
            boolean boss = s.id() != null && s.id().startsWith("boss_");
            String det = boss ? "Dünya Bossu" : s.recAp() + " AP / " + s.recDp() + " DP · Sv. " + s.recLevel();
            out.add(new Mark(boss ? Kind.BOSS : Kind.SPOT, s.name(), s.x(), s.z(), det));
        }
        // List.sort is stable, so marks with equal priority keep their source order (zone markers
        // first, then grind spots).
        out.sort((a, b) -> Integer.compare(a.kind().priority, b.kind().priority));
        return out;
    }
    // NPC plakaları ikonla başlar; ikona göre sabit ad döner, NPC değilse null.
    static String npcName(String nm) {
        if (nm.startsWith("🎣")) return "🎣 Balıkçı";
        if (nm.startsWith("🔨")) return "🔨 Demirci";
        if (nm.startsWith("🛒")) return "🛒 Market";
        if (nm.startsWith("🐴")) return "🐴 Seyis";
        if (nm.startsWith("⚔"))  return "⚔ Ekipman";
        if (nm.startsWith("📜")) return "📜 Görevci";
        if (nm.startsWith("🏪")) return "🏪 Pazar";
        if (nm.startsWith("🧙")) return "🧙 Eğitmen";
        if (nm.startsWith("🧚")) return "🧚 Peri";
        if (nm.startsWith("🐾")) return "🐾 Pet";
        return null;
    }

    private void drawMarkers(GuiGraphicsExtractor g, Font font, int mx, int my, List<Hover> hits) {
        // Önceliğe göre sıralı; yerleşmiş bir etiketle çakışan etiket atlanır.
        List<int[]> placed = new ArrayList<>(); // [x0,y0,x1,y1] yerleşmiş etiket kutuları
        for (Mark m : marks()) {
            int x = (int) Math.round(toScreenX(m.x()));
            int y = (int) Math.round(toScreenY(m.z()));
            // The cull margin lets partly visible icons and labels near the band edges still draw;
            // the scissor clips the rest.
            if (x < -40 || x > width + 40 || y < mapTop() - 20 || y > mapBottom() + 20) continue;
            // İkonu olan türler ikonla, olmayanlar küçük bir noktayla çizilir.
            if (m.kind().icon != null) {
                int sz = m.kind().iconSize;
                g.blit(RenderPipelines.GUI_TEXTURED,
                    Identifier.fromNamespaceAndPath("minecraft", "textures/font/minimap/world/" + m.kind().icon + ".png"),
                    x - sz / 2, y - sz / 2, 0, 0, sz, sz, sz, sz, sz, sz);
            } else {
                g.fill(x - 1, y - 1, x + 2, y + 2, 0xFFFFE6A0); // ikonsuz nokta (NPC)
            }
            // HOVER tespiti (ipucuyla) — yazı çizilmese bile imlecin altındakini bul.
            int d = Math.abs(mx - x) + Math.abs(my - y);
            // Hit area is a 13x13 px square. The smallest Manhattan distance wins, and on a tie
            // the earlier, higher-priority mark is kept.
            if (Math.abs(mx - x) <= 6 && Math.abs(my - y) <= 6) {
                Hover h = new Hover(clean(m.name()), m.detail(), d);
                if (hits.isEmpty() || d < hits.getFirst().dist()) { hits.clear(); hits.add(h); }
            }
            // Etiket yalnız türün zoom eşiğinin üstünde çizilir.
            if (zoom < m.kind().labelZoom) continue;
            String label = clean(m.name());
            if (label.isEmpty()) continue; // boş ad → etiket çizilmesin
            int tw = font.width(label);
            int lx = x - tw / 2;
            // The label sits 12 px above the icon's top edge. For NPCs, iconSize is 0, so it sits
            // 12 px above the dot.
            int ly = y - m.kind().iconSize / 2 - 12;
            int[] box = {lx - 3, ly - 2, lx + tw + 3, ly + 10};
            boolean fits = true;
            for (int[] b : placed) {
                // Strict comparisons mean boxes that only touch edges count as not overlapping.
                if (box[0] < b[2] && box[2] > b[0] && box[1] < b[3] && box[3] > b[1]) { fits = false; break; }
            }
            if (!fits) continue; // başka bir etiketle çakışıyor → atla
            placed.add(box);
            g.fill(box[0], box[1], box[2], box[3], PILL);
            g.text(font, label, lx, ly, m.kind() == Kind.TOWN ? GOLD : CREAM, false);
        }
    }

    /** Etiketteki {@code <…>} sarımlarını ve § biçim kodlarını söker; düz metin döner. */
    static String clean(String s) {
        if (s == null) return "";
        // Removes angle-bracket tags, then each § together with the character after it. Null
        // becomes "".
        return s.replaceAll("<[^>]*>", "").replaceAll("§.", "").trim();
    }

    private void drawPlayer(GuiGraphicsExtractor g) {
        LocalPlayer p = Minecraft.getInstance().player;
        if (p == null) return;
        int x = (int) Math.round(toScreenX(p.getX()));
        int y = (int) Math.round(toScreenY(p.getZ()));
        // 16 yönlü ok: bakış yönü 22.5°'lik dilimlere yuvarlanır.
        float yaw = p.getYRot();
        // Yaw 180 maps to index 0, -90 to 4, 0 to 8 and 90 to 12. Because screen Y grows with Z,
        // index 0 points up and indices advance clockwise.
        double rad = Math.atan2(-Math.sin(Math.toRadians(yaw)), -Math.cos(Math.toRadians(yaw)));
        int idx = Math.floorMod((int) Math.round(Math.toDegrees(rad) / 22.5), 16);
        Identifier arrow = Identifier.fromNamespaceAndPath("minecraft",
            String.format(Locale.ROOT, "textures/font/minimap/arrow_%02d.png", idx));
        // A 14 px arrow centred on the player's screen position.
        g.blit(RenderPipelines.GUI_TEXTURED, arrow, x - 7, y - 7, 0, 0, 14, 14, 13, 13, 13, 13);
    }

    /** Üzerine gelinen köy/av-noktasının ad (+ seviye) plaketi — imlecin yanında. */
    private void drawTooltip(GuiGraphicsExtractor g, Font font, Hover h, int mx, int my) {
        int w = Math.max(font.width(h.title()), h.detail() == null ? 0 : font.width(h.detail())) + 8;
        int hh = h.detail() == null ? 14 : 24;
        // Keeps the card within the right screen edge and never above the map band's top.
        int tx = Math.min(width - w - 2, mx + 10), ty = Math.max(mapTop() + 2, my - hh - 4);
        g.fill(tx, ty, tx + w, ty + hh, 0xF0140F0B);           // koyu arka plan
        g.fill(tx, ty, tx + w, ty + 1, RIM);                   // üst bant
        g.text(font, h.title(), tx + 4, ty + 3, GOLD, false);
        if (h.detail() != null) g.text(font, h.detail(), tx + 4, ty + 13, MUTED, false);
    }

    // ---- üst şerit + ölçek düğmeleri + alt ipucu şeridi ----
    private void drawBars(GuiGraphicsExtractor g, Font font, int mx, int my) {
        // başlık şeridi: DÜNYA HARİTASI + bulunulan bölgenin adı
        g.fill(0, 0, width, TOP, BAR);
        g.fill(0, TOP - 2, width, TOP - 1, BAR_EDGE);   // iç kenar izi
        g.fill(0, TOP - 1, width, TOP, RIM);            // iç çerçeve dudağı
        String zone = clean(MinimapData.getCurrentZoneName());
        String title = "DÜNYA HARİTASI";
        g.text(font, Component.literal(title).withStyle(ChatFormatting.BOLD), 8, 7, GOLD, false);
        int tx = 8 + font.width(Component.literal(title).withStyle(ChatFormatting.BOLD)) + 8;
        // The zone name is shown only if it ends at least 90 px before the leftmost button,
        // leaving room for the cursor coordinates.
        if (!zone.isEmpty() && tx + font.width(zone) <= buttonX(BUTTONS.length - 1) - 90) {
            // sığıyorsa yanında (dar ekranda / uzun bölge adında GİZLENİR, düğmelere çarpmasın)
            g.text(font, zone, tx, 7, MUTED, false);
        }

        for (int i = 0; i < BUTTONS.length; i++) {
            int bx = buttonX(i), by = 4;
            boolean enabled = buttonEnabled(i);
            boolean hover = enabled && mx >= bx && mx < bx + MINI_W && my >= by && my < by + MINI_H;
            String tex = !enabled ? "mini_off" : hover ? "mini_hi" : "mini_on";
            g.blit(RenderPipelines.GUI_TEXTURED,
                Identifier.fromNamespaceAndPath("minecraft", "textures/font/ui_bronze/" + tex + ".png"),
                bx, by, 0, 0, MINI_W, MINI_H, MINI_W, MINI_H, MINI_W, MINI_H);
            MutableComponent glyph = Component.literal(BUTTONS[i]).withStyle(ChatFormatting.BOLD);
            int gx = bx + (MINI_W - font.width(glyph)) / 2;
            g.text(font, glyph, gx, by + 4, enabled ? BUTTON_GOLD : DIM, false);
        }

        // imlecin dünya koordinatı: düğmelerin solunda
        if (mapped() && my > TOP && my < mapBottom()) {
            String coord = (int) Math.floor(toWorldX(mx)) + ", " + (int) Math.floor(toWorldZ(my));
            g.text(font, coord, buttonX(BUTTONS.length - 1) - font.width(coord) - 10, 7, CREAM, false);
        }

        // alt şerit: kontrol ipuçları
        int bh = bottomH();
        g.fill(0, height - bh, width, height, BAR);
        g.fill(0, height - bh, width, height - bh + 1, RIM);
        g.fill(0, height - bh + 1, width, height - bh + 2, BAR_EDGE);
        List<String> lines = hintLines();
        for (int i = 0; i < lines.size(); i++) {
            g.text(font, lines.get(i), Math.max(4, (width - font.width(lines.get(i))) / 2),
                height - bh + 4 + i * 10, MUTED, false);
        }
    }


    /**
     * Index 0 is the rightmost button. With width 400, buttons sit at x = 364, 332, 300 and 268.
     */
    private int buttonX(int i) { return width - 8 - MINI_W - i * (MINI_W + 4); }
    private boolean buttonEnabled(int i) {
        return switch (i) {
            // Enablement follows targetZoom, not the current eased zoom.
            case 2 -> targetZoom < MAX_ZOOM; // +
            case 3 -> targetZoom > MIN_ZOOM; // −
            default -> true;                 // ✘ ve ⌂
        };
    }
    private void press(int i) {
        if (minecraft != null) minecraft.getSoundManager().play(
            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
        switch (i) {
            case 0 -> onClose();
            case 1 -> {
                // oyuncuya dön
                LocalPlayer p = Minecraft.getInstance().player;
                if (p != null) { centerX = p.getX(); centerZ = p.getZ(); }
            }
            // 1.6 and 0.625 are reciprocals, so + then − restores the target unless a clamp
            // intervened. A NaN anchor zooms around the band centre.
            default -> { targetZoom = Mth.clamp(targetZoom * (i == 2 ? 1.6 : 0.625), MIN_ZOOM, MAX_ZOOM); zoomAnchorX = Double.NaN; }
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && event.y() < TOP) { // üst şeritteki düğmeler
            for (int i = 0; i < BUTTONS.length; i++) {
                int bx = buttonX(i);
                // Same rectangle as drawn in drawBars (by = 4), so clicks match the visible
                // buttons.
                if (buttonEnabled(i) && event.x() >= bx && event.x() < bx + MINI_W && event.y() >= 4 && event.y() < 4 + MINI_H) {
                    press(i);
                    return true;
                }
            }
        }
        // Strict bounds keep drags from starting in the top or bottom strips. This applies even
        // when the world has no map.
        if (event.button() == 0 && event.y() > TOP && event.y() < mapBottom()) { dragging = true; return true; } // kontrol şeridinde SÜRÜKLEME yok
        // The waypoint lands at the world point under the cursor, using the current (possibly
        // still easing) zoom.
        if (event.button() == 1 && mapped() && event.y() > TOP && event.y() < mapBottom()) { // sağ tık: işaret koy
            ClientWaypointManager.setWaypoint("Harita İşareti", toWorldX(event.x()), toWorldZ(event.y()));
            if (minecraft != null && minecraft.player != null) {
                minecraft.player.playSound(SoundEvents.LODESTONE_COMPASS_LOCK, 0.8f, 1.2f);
            }
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0) dragging = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        // Screen delta divided by zoom gives world delta. It is subtracted so the map follows the
        // cursor.
        if (dragging) { centerX -= dx / zoom; centerZ -= dy / zoom; return true; }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // Horizontal-only scroll (sy == 0) does not zoom.
        if (sy == 0) return super.mouseScrolled(mx, my, sx, sy);
        // Kaydırma HEDEFİ zıplatır; gerçek zoom her karede hedefe doğru yaylanır.
        targetZoom = Mth.clamp(targetZoom * Math.pow(1.25, sy), MIN_ZOOM, MAX_ZOOM);
        zoomAnchorX = mx; zoomAnchorY = my;     // zoom imleç etrafında olsun
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key(); // GLFW: ESC=256, M=77
        if (key == 256 || key == 77) { onClose(); return true; } // ESC / M = kapat
        if (key == 32) { // Boşluk = oyuncuya dön
            LocalPlayer p = Minecraft.getInstance().player;
            if (p != null) { centerX = p.getX(); centerZ = p.getZ(); }
            return true;
        }
        return super.keyPressed(event);
    }
}
