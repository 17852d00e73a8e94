package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * /wiki imleç modu: sunucunun yerleştirdiği sanal ekranda oyuncunun bakışından imleç
 * konumu hesaplanır ve HUD'a çizilir; tık, hover ve kaydırma sunucuya metin olarak yollanır.
 */
public final class WikiCursorHud {
    private WikiCursorHud() {}

    /**
     * Volatile so the tick callbacks, the render callback and handleMessage all see the latest
     * open/closed state.
     */
    private static volatile boolean open = false;
    public static boolean isOpen() {
        return open;
    }

    /**
     * /wiki moduna gir/çık: kapanınca yerleşim ve hotspotlar sıfırlanır,
     * açılınca ekran bilgisi hemen yollanır.
     */
    public static void setOpen(boolean v) {
        open = v;
        if (!v) {
            // Closing drops the placement and the hotspot list, so a reopened mode never draws or
            // hovers on an old screen until a new "place" arrives.
            placed = false;
            hots = List.of();
            lastInfo = "";
            // -2 can never equal a hotAt result (-1 or an index ≥ 0), so the first hover check
            // after reopening always sends.
            lastHover = -2;
        } else {
            // Forced so the server gets fov and window size on every open, even when they match
            // the last info sent.
            sendInfo(true);
        }
    }

    /**
     * Sunucu mesajı: "1"/"0" modu açar/kapar, "place" sanal ekranı yerleştirir,
     * "hots" hotspot listesini günceller. Bozuk mesajlar yok sayılır.
     */
    public static void handleMessage(String msg) {
        // Trimmed first so a message with surrounding whitespace such as " 1 " still toggles the
        // mode.
        String m = msg.trim();
        if (m.equals("1") || m.equals("0")) {
            setOpen(m.equals("1"));
            return;
        }
        // Splits on single spaces only. A double space yields an empty field, that field fails to
        // parse, and the catch drops the whole message.
        String[] parts = m.split(" ");
        try {
            if (parts[0].equals("place") && parts.length >= 6) {
                camYaw = Double.parseDouble(parts[1]);
                distance = Double.parseDouble(parts[2]);
                unit = Double.parseDouble(parts[3]);
                cx = Double.parseDouble(parts[4]);
                cy = Double.parseDouble(parts[5]);
                // unit is a divisor in projectCursor, so zero or negative leaves the screen
                // unplaced and no cursor is drawn.
                placed = unit > 0;
            } else if (parts[0].equals("hots") && parts.length >= 2) {
                List<int[]> list = new ArrayList<>();
                // Hotspots start at index 2 because index 1 is the version. An entry with fewer
                // than five comma fields throws, and the earlier list is kept.
                for (int i = 2; i < parts.length; i++) {
                    String[] f = parts[i].split(",");
                    list.add(new int[]{
                            Integer.parseInt(f[0]), Integer.parseInt(f[1]),
                            Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4])});
                }
                // The list is replaced whole and never changed in place, so readers holding the
                // old reference still see a complete list.
                hots = list;
                version = Integer.parseInt(parts[1]);
                lastHover = -2; // yeni liste gelince hover yeniden yollansın
            }
        } catch (RuntimeException ignored) {
        }
    }

    // --- Sunucudan gelen yerleşim alanları (koordinatlar sanal ekranda) ---
    private static volatile double camYaw;   // sanal kamera yatay açısı (derece)
    private static volatile double distance = 1.2;
    private static volatile double unit;     // sanal ekran birimi -> blok
    private static volatile double cx = 270, cy = 148; // sanal ekran merkezi (2·cx, 2·cy boyutunda)
    private static volatile boolean placed;
    private static volatile int version;
    private static volatile List<int[]> hots = List.of(); // {sx1,sy1,sx2,sy2,active} sanal ekran

    private static String lastInfo = "";
    /**
     * Sentinel value that no hotAt result can equal.
     */
    private static int lastHover = -2;
    private static int lastHoverVersion = -1;

    /** İmleç oku: X = koyu kenar, W = açık iç, . = boş. */
    private static final String[] ARROW = {"X.........", "XX........", "XWX.......", "XWWX......", "XWWWX.....",
            "XWWWWX....", "XWWWWWX...", "XWWWWWWX..", "XWWWWXXXX.", "XWXWWX....", "XX.XWWX...", "X...XWX...",
            "....XX...."};

    public static void register() {
        HudElementRegistry.addLast(
                net.minecraft.resources.Identifier.fromNamespaceAndPath("knglcraft", "wiki_cursor"),
                (gfx, deltaTracker) -> render(gfx, deltaTracker.getGameTimeDeltaPartialTick(false)));

        // Tıklama: mod açıkken her saldırı tıkı tüketilir ve imlecin sanal ekran
        // konumu "click x y" olarak sunucuya yollanır.
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            if (!open || client.player == null) return;
            // Drains every attack click queued since the last tick, so none of them also reaches
            // normal attacking. All clicks use the same look direction.
            while (client.options.keyAttack.consumeClick()) {
                double[] pt = projectCursor(client, 1f);
                if (pt != null) {
                    // Locale.ROOT keeps a dot as the decimal separator in every client language,
                    // for example "click 12.50 40.00".
                    send(String.format(Locale.ROOT, "click %.2f %.2f", pt[0], pt[1]));
                }
            }
        });

        // Sunucuya gidecekler: fov/pencere bilgisi (değişince) ve imlecin altındaki hotspot
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (!open || client.player == null) return;
            sendInfo(false);
            double[] pt = projectCursor(client, 1f);
            int hot = pt == null ? -1 : hotAt(pt[0], pt[1]);
            // Also resends when a new list arrives with the same index under it, so the server can
            // tie each hover to the list version it belongs to.
            if (hot != lastHover || version != lastHoverVersion) {
                lastHover = hot;
                lastHoverVersion = version;
                send("hover " + version + " " + hot);
            }
        });
    }

    static void sendInfo(boolean force) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        if (mc == null || mc.options == null || mc.getWindow() == null) return;
        String info = "info " + mc.options.fov().get() + " "
                + mc.getWindow().getWidth() + " " + mc.getWindow().getHeight() + " "
                + mc.getWindow().getGuiScale();
        // Unforced calls send only when fov, window size or GUI scale has changed.
        if (!force && info.equals(lastInfo)) return;
        lastInfo = info;
        send(info);
    }

    static void send(String message) {
        // Any runtime error while sending is swallowed, so the tick and scroll callbacks never
        // throw.
        try {
            net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking.send(
                    new net.telnolix.hud.overlay.WikiPayload(message));
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * İmlecin sanal ekrandaki konumu: oyuncunun bakış ışını, sanal kameranın önünde
     * distance uzaklıktaki düzlemle kesiştirilir.
     * null = bakış düzleme fazla yatık ya da geriye dönük.
     */
    static double[] projectCursor(net.minecraft.client.Minecraft mc, float pt) {
        if (!placed || mc.player == null) return null;
        double camYawRad = Math.toRadians(camYaw);
        double py = Math.toRadians(mc.player.getViewYRot(pt));
        double pp = Math.toRadians(mc.player.getViewXRot(pt));

        // oyuncu bakışının dünya yönü
        double fx = -Math.sin(py) * Math.cos(pp), fy = -Math.sin(pp), fz = Math.cos(py) * Math.cos(pp);
        double sx = -Math.sin(camYawRad), sz = Math.cos(camYawRad);  // sanal kameranın ileri yönü
        double ux = -Math.cos(camYawRad), uz = -Math.sin(camYawRad); // sanal kameranın sağ yönü

        double fwd = fx * sx + fz * sz; // bakışın sanal kamera ileri eksenine izdüşümü
        // 0.17 is about cos 80°. Rays more than about 80° off the virtual camera axis, or pointing
        // behind it, give null. The bound also caps distance/fwd at about 5.9 × distance.
        if (fwd < 0.17) return null;

        // Scales the ray so its forward part equals distance and it lands on the plane. For
        // example, distance 1.2 and fwd 0.6 give eye 2.0.
        double eye = distance / fwd;
        double rx = eye * (fx * ux + fz * uz), uy = eye * fy;
        // blok -> sanal ekran birimi: /unit
        double vx = cx + rx / unit;
        // Virtual screen y grows downward while world up is +y, hence the subtraction.
        double vy = cy - uy / unit;
        // Clamped to the screen width 0..2·cx, so the cursor sticks to the edge instead of leaving
        // the screen.
        vx = Math.max(0, Math.min(2 * cx, vx));
        // üst kenardan 8 birim taşmaya izin verilir
        vy = Math.max(-8, Math.min(2 * cy, vy));
        return new double[]{vx, vy};
    }

    static int hotAt(double px, double py) {
        List<int[]> list = hots;
        // Scans from the end so a later entry wins where rectangles overlap. Bounds are half-open:
        // [x1,x2) × [y1,y2).
        for (int i = list.size() - 1; i >= 0; i--) {
            int[] h = list.get(i);
            if (px >= h[0] && px < h[2] && py >= h[1] && py < h[3]) {
                // An inactive region still hides any earlier region under it.
                return h[4] == 1 ? i : -1; // pasif bölge "yok" gibi
            }
        }
        return -1;
    }

    /** Sanal ekran noktası -> GUI koordinatı. */
    static double[] toGuiPos(net.minecraft.client.Minecraft mc, double vx, double vy) {
        int w = mc.getWindow().getGuiScaledWidth();
        int h = mc.getWindow().getGuiScaledHeight();
        // GUI pixels per block on the plane: half the screen height spans distance·tan(fov/2). For
        // example, h 240, distance 1.2 and fov 70 give about 142.9.
        double pxPerBlock = h / (2.0 * distance * Math.tan(Math.toRadians(mc.options.fov().get()) / 2.0));
        // Y mirrors projectCursor's cy − uy/unit, with larger virtual y lower on screen.
        return new double[]{w / 2.0 + (vx - cx) * unit * pxPerBlock, h / 2.0 - (cy - vy) * unit * pxPerBlock};
    }

    static void render(GuiGraphicsExtractor ctx, float pt) {
        if (!open || !placed) return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Hiding the HUD hides the cursor and the frame too.
        if (mc.player == null || mc.gui.hud.isHidden()) return;

        double[] pos = projectCursor(mc, pt);
        if (pos == null) return;
        int active = hotAt(pos[0], pos[1]);
        if (active >= 0) {
            int[] h = hots.get(active);
            double[] gp1 = toGuiPos(mc, h[0], h[1]);
            double[] gp2 = toGuiPos(mc, h[2], h[3]);
            int hx = (int) Math.round(gp1[0]);
            int hy = (int) Math.round(gp1[1]);
            int hx2 = (int) Math.round(gp2[0]);
            int hy2 = (int) Math.round(gp2[1]);
            // etkin hotspot'un çevresine 1px çerçeve
            int color = 0xC0E3B341; // altın
            // Four 1px strips. The side strips skip the top and bottom rows, so the translucent
            // corners are not drawn twice.
            ctx.fill(hx, hy, hx2, hy + 1, color);
            ctx.fill(hx, hy2 - 1, hx2, hy2, color);
            ctx.fill(hx, hy + 1, hx + 1, hy2 - 1, color);
            ctx.fill(hx2 - 1, hy + 1, hx2, hy2 - 1, color);
        }

        // İMLEÇ: mini ok, sol-üst köşesi imleç noktasında
        int gx = (int) Math.floor(toGuiPos(mc, pos[0], pos[1])[0]);
        int gy = (int) Math.floor(toGuiPos(mc, pos[0], pos[1])[1]);
        for (int row = 0; row < ARROW.length; row++) {
            String seg = ARROW[row];
            for (int col = 0; col < seg.length(); col++) {
                char k = seg.charAt(col);
                if (k == '.') continue;
                // Each non-dot character is one GUI pixel: X is dark and W is light.
                ctx.fill(gx + col, gy + row, gx + col + 1, gy + row + 1, k == 'X' ? 0xFF28180E : 0xFFFFF8EC);
            }
        }
    }

    /** Mod açıkken tekerlek kaydırmasını "1"/"-1" olarak sunucuya yollar ve tüketir. */
    public static boolean onScroll(double vertical) {
        // Returns true only when the scroll was sent, which tells the caller it has been used.
        if (open && vertical != 0.0) {
            send(String.valueOf(vertical > 0.0 ? 1 : -1));
            return true;
        }
        return false;
    }
}
