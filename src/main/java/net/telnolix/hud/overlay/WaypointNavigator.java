/*
 * Keeps one global waypoint in static fields and turns the route the server sends for it into a
 * particle trail and, optionally, automatic walking. Setting a waypoint resets the cached route
 * and path. tick, run each client tick, sends the target to the server whenever its text changes.
 * It also rebuilds the local path from serverRoute every second or after movement, tracks the
 * nearest path point, draws particles every second tick and steers when autoWalk is on.
 * applyServerRoute accepts only routes whose target lies within 2.5 blocks of the current
 * waypoint. Coming within 15 flat blocks clears everything and tells the server.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Hedef noktasına sunucunun verdiği rota üzerinden parçacık izi çizen ve
 * isteğe bağlı olarak oyuncuyu otomatik yürüten istemci yardımcı sınıfı.
 */
public class WaypointNavigator {

    /**
     * hasWaypoint gates every other method. The coordinates keep their last values after a clear,
     * but nothing reads them until a new waypoint is applied.
     */
    private static String waypointName = "Hedef";
    private static double waypointX = 0;
    private static double waypointY = 64.0;
    private static double waypointZ = 0;
    private static boolean hasWaypoint = false;
    private static boolean autoWalk = false;

    /**
     * activePath holds the ground-fitted points built by buildPath. A lastPathCalcTime of 0 forces
     * tick to rebuild on its next call. closestPathIndex indexes into activePath and is reset
     * whenever that list is replaced.
     */
    private static List<Vec3> activePath = Collections.emptyList();
    private static long lastPathCalcTime = 0;
    private static Vec3 lastCalcStartPos = null;
    private static int closestPathIndex = 0;
    private static int particleTickCounter = 0;

    /** Sunucunun verdiği rota, XZ düzleminde noktalar. */
    private static List<double[]> serverRoute = Collections.emptyList();
    /** Son istekte server yol veremedi — yol çizilmez. */
    private static boolean noWay;
    /** Oyuncunun önüne çizilen yol ufku (blok). */
    static final double AHEAD = 24.0;
    /** Son gönderilen hedef metni (aynısı tekrar gönderilmesin diye). */
    private static String sentRoute = "";

    /** Yalnız X/Z ile hedef koyar; Y 64 alınır. */
    public static void setWaypoint(double x, double z) {
        applyWaypoint("Hedef", x, 64.0, z);
    }

    /** Tam koordinatlı hedef. */
    public static void setWaypointXYZ(double x, double y, double z) {
        applyWaypoint("Hedef", x, y, z);
    }

    /** İsimli hedef; Y 64 alınır. */
    public static void setNamedWaypoint(String name, double x, double z) {
        applyWaypoint(name, x, 64.0, z);
    }

    /** Hedefi uygular ve yol önbelleğini sıfırlar; isim boşsa "Hedef" kullanılır. */
    public static void applyWaypoint(String name, double x, double y, double z) {
        // For example, a name of "  Ev  " is stored as "Ev", while null or "   " becomes "Hedef".
        waypointName = (name == null || name.trim().isEmpty()) ? "Hedef" : name.trim();
        waypointX = x;
        waypointY = y;
        waypointZ = z;
        hasWaypoint = true;
        // sentRoute is left as it is, so the new coordinates give a different text and
        // sendWaypointToServer transmits them on the next tick.
        lastPathCalcTime = 0;
        activePath = Collections.emptyList();
        serverRoute = Collections.emptyList();
        noWay = false;
        closestPathIndex = 0;
    }

    /** Sunucudan gelen rota metnini çözer: "x,z;..." ya da "x,z;...|hedefX,hedefZ".
     *  Yalnız aktif hedefe ait rota işlenir; başka hedefe ait paket yoksayılır. */
    public static void applyServerRoute(String payload) {
        // Routes that arrive while no waypoint is set are dropped.
        if (!hasWaypoint || payload == null) return;
        String p = payload.trim();
        double[] target = null;
        // For "10,20;30,40|30,40" the header gives the target {30,40} and the route keeps two
        // points. If the header does not parse, the whole packet is ignored.
        int bar = p.indexOf('|');
        if (bar >= 0) {
            target = parseCoordinate(p.substring(bar + 1));
            p = p.substring(0, bar);
            if (target == null) return;
        }
        List<double[]> route = new ArrayList<>();
        // Unparsable tokens are skipped one by one, so "1,2;x;3,4" still yields two points.
        for (String tok : p.split(";")) {
            double[] point = parseCoordinate(tok);
            if (point != null) route.add(point);
        }
        // Without a header, a route needs at least two points, and its last point is taken as the
        // target.
        if (target == null) {
            if (route.size() < 2) return;          // hedef başlığı yoksa son nokta hedef sayılır
            target = route.getLast();
        }
        // Başlık hedefi aktif hedeften 2,5 bloktan uzaksa eski paket — atla.
        if (Math.hypot(target[0] - waypointX, target[1] - waypointZ) > 2.5) return;
        // Only a header packet can reach here with fewer than two points. That case sets noWay and
        // empties serverRoute, so buildPath returns an empty path.
        noWay = route.size() < 2;
        serverRoute = noWay ? Collections.emptyList() : List.copyOf(route);
        lastPathCalcTime = 0; // yeni rotayla (ya da "yol yok" durumuyla) hemen yeniden çiz
    }

    /** "x,z" → {x, z}; bozuksa null. */
    private static double[] parseCoordinate(String s) {
        // The text must split into exactly two numbers. "1.5, 2" gives {1.5, 2.0}, since
        // Double.parseDouble ignores surrounding whitespace. "1,2,3", "a,2" and an empty string
        // all give null.
        String[] p = s.trim().split(",");
        if (p.length != 2) return null;
        try {
            return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Son istek için server yol veremedi. */
    public static boolean isNoWay() {
        return noWay;
    }

    /** Oyuncuya en yakın segmentten sonraki rota noktaları. */
    public static List<double[]> getRouteAhead(double px, double pz) {
        List<double[]> route = serverRoute;
        if (route.size() < 2) return Collections.emptyList();
        // With a four-point route where the player is nearest segment 1, the result is points 2
        // and 3. subList returns a view of the immutable copy stored by applyServerRoute.
        int i = findClosestSegment(route, px, pz);
        return route.subList(i + 1, route.size());
    }

    /** Oyuncuya en yakın rota segmentinin indeksi (XZ düzleminde). */
    static int findClosestSegment(List<double[]> route, double px, double pz) {
        // Each segment gets the player's projection, clamped to the segment's ends. A zero-length
        // segment is measured from its start point. The strict comparison means ties keep the
        // earlier segment. With fewer than two points the loop never runs and 0 is returned, so
        // callers check the size first.
        int bestSeg = 0;
        double bestDistSq = Double.MAX_VALUE;
        for (int s = 0; s + 1 < route.size(); s++) {
            double[] a = route.get(s);
            double[] b = route.get(s + 1);
            double dx = b[0] - a[0], dz = b[1] - a[1];
            double lengthSq = dx * dx + dz * dz;
            // For example, segment (0,0)-(10,0) with the player at (4,3) gives t = 0.4, a nearest
            // point of (4,0) and a squared distance of 9.
            double t = lengthSq == 0 ? 0
                    : Math.max(0, Math.min(1, ((px - a[0]) * dx + (pz - a[1]) * dz) / lengthSq));
            double ex = a[0] + dx * t - px, ez = a[1] + dz * t - pz;
            if (ex * ex + ez * ez < bestDistSq) {
                bestDistSq = ex * ex + ez * ez;
                bestSeg = s;
            }
        }
        return bestSeg;
    }

    public static String getWaypointName() {
        return waypointName;
    }

    /**
     * Verilen koordinat aktif hedefe 2 bloktan yakınsa true döner.
     */
    public static boolean isNearWaypoint(double curX, double curZ) {
        if (!hasWaypoint) return false;
        // Only X and Z count, so height differences never affect the 2-block test.
        double distXZ = Math.hypot(waypointX - curX, waypointZ - curZ);
        return distXZ < 2.0;
    }

    /**
     * Aktif hedefi sunucuya bildirir (hedef yoksa boş metin); aynı değer tekrar gönderilmez.
     */
    static void sendWaypointToServer() {
        // Locale.ROOT keeps the decimal point a dot so it cannot clash with the comma separator.
        // For example, x = 12 and z = -3.5 give "12.0,-3.5".
        String payload = hasWaypoint
                ? String.format(Locale.ROOT, "%.1f,%.1f", waypointX, waypointZ) : "";
        // sentRoute starts empty. A clear before any waypoint was ever sent therefore transmits
        // nothing.
        if (payload.equals(sentRoute)) return;
        sentRoute = payload;
        try {
            if (Minecraft.getInstance().getConnection() != null) {
                ClientPlayNetworking.send(new WaypointPathPayload(payload));
            }
        } catch (RuntimeException ignored) {
            // gönderim hatası yoksayılır
        }
    }

    /**
     * Hedefi ve sunucu rotasını temizler.
     */
    public static void clearWaypoint() {
        hasWaypoint = false;
        waypointName = "Hedef";
        activePath = Collections.emptyList();
        serverRoute = Collections.emptyList();
        noWay = false;
        lastCalcStartPos = null;
        closestPathIndex = 0;

        // stopAutoWalk also releases the forward key held for walking.
        if (autoWalk) {
            stopAutoWalk();
        }
        // The empty text differs from the last sent coordinates, so the server is told that the
        // target is gone.
        sendWaypointToServer(); // sunucuya hedefin kalktığını bildir
    }

    public static boolean hasWaypoint() {
        return hasWaypoint;
    }

    public static double getWaypointX() {
        return waypointX;
    }

    public static double getWaypointY() {
        return waypointY;
    }

    public static double getWaypointZ() {
        return waypointZ;
    }

    public static List<Vec3> getActivePath() {
        return activePath;
    }

    public static int getClosestPathIndex() {
        return closestPathIndex;
    }

    public static boolean isAutoWalk() {
        return autoWalk;
    }

    public static void toggleAutoWalk() {
        if (!hasWaypoint) return; // hedef yoksa hiçbir şey yapma
        setAutoWalk(!autoWalk);

        Minecraft client = Minecraft.getInstance();
        if (client.player != null) {
            // The click plays with pitch 1.2 when walking turns on and 0.8 when it turns off.
            client.player.playSound(SoundEvents.UI_BUTTON_CLICK.value(), 0.8f, autoWalk ? 1.2f : 0.8f);
        }
    }

    /**
     * Otomatik yürümeyi açıp kapatan kısayol eylemi. Hedef yoksa uyarı verir; varsa
     * durumu değiştirip oyuncuya bildirir.
     */
    public static void startAutoWalk() {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null) return;
        if (!hasWaypoint) {
            client.player.sendOverlayMessage(Component.literal(Localization.translate(
                    "Önce bir hedef seç: haritada (M) sağ tık, ya da bir bölgeye çift tık.")));
            client.player.playSound(SoundEvents.NOTE_BLOCK_BASS.value(), 0.8f, 0.8f);
            return;
        }
        // The overlay message below reads autoWalk after the toggle, so it describes the new
        // state.
        toggleAutoWalk(); // açıksa kapatır, kapalıysa açar
        client.player.sendOverlayMessage(Component.literal(autoWalk
                ? Localization.translate("🏃 Otomatik yürüyorsun: {0}. Durmak için S ya da {1}.",
                        waypointName, getAutoWalkKeyName())
                : Localization.translate("Otomatik yürüme durdu.")));
    }

    /** Otomatik yürüme tuşunun adı; tuş tanımlı değilse "N". */
    public static String getAutoWalkKeyName() {
        KeyMapping key = KnglCraftHudMod.autoWalkKey;
        return key == null ? "N" : key.getTranslatedKeyMessage().getString();
    }

    public static void setAutoWalk(boolean on) {
        // Turning off always goes through stopAutoWalk, so the forward key is released. Turning on
        // without a waypoint is refused.
        if (!hasWaypoint && on) return;
        if (!on) {
            stopAutoWalk();
        } else {
            autoWalk = true;
        }
    }

    public static void stopAutoWalk() {
        // Returns early when already off, so it never touches a forward key the player is pressing
        // by hand.
        if (!autoWalk) return;
        autoWalk = false;
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.options != null && client.options.keyUp != null) {
            client.options.keyUp.setDown(false);
            if (client.getWindow() != null) {
                // KeyMapping.setAll re-reads the physical key state for every mapping, so a
                // forward key the player is actually holding stays down. It reads from the window,
                // hence the null check.
                KeyMapping.setAll();
            }
        }
    }

    /**
     * Rota çiz + (autoWalk=true ise) yolu kendi başına yürür. Client tick'inden çağrılır.
     */
    public static void tick(Minecraft client) {
        if (client == null || client.player == null || client.level == null) return;
        // activePath is replaced only when it is non-empty, so an idle tick does no extra work.
        if (!hasWaypoint) {
            if (!activePath.isEmpty()) activePath = Collections.emptyList();
            return;
        }

        LocalPlayer player = client.player;
        ClientLevel level = client.level;

        Vec3 playerPos = player.position();
        long now = System.currentTimeMillis();

        double flatDistanceToWaypoint = Math.hypot(waypointX - playerPos.x, waypointZ - playerPos.z);
        // Arrival uses a 15-block flat radius. For example, a player 10 blocks away clears the
        // waypoint here and hears the pickup sound. This is separate from the 2-block radius of
        // isNearWaypoint.
        if (flatDistanceToWaypoint <= 15.0) {
            if (autoWalk) stopAutoWalk();
            clearWaypoint();
            player.playSound(SoundEvents.EXPERIENCE_ORB_PICKUP, 0.9f, 1.4f);
            return;
        }

        // Yol 1 sn'de bir ya da oyuncu 2 bloktan fazla kaymışsa yeniden kurulur.
        sendWaypointToServer();
        // distanceToSqr > 4.0 means the player moved more than 2 blocks in 3D since the last
        // build. A lastPathCalcTime of 0, set by applyWaypoint or applyServerRoute, forces an
        // immediate rebuild.
        boolean due = now - lastPathCalcTime >= 1000;
        boolean moved = lastCalcStartPos != null && playerPos.distanceToSqr(lastCalcStartPos) > 4.0;
        if (lastPathCalcTime == 0 || due || moved) {
            lastPathCalcTime = now;
            lastCalcStartPos = playerPos;
            activePath = buildPath(level, playerPos);
            // The old index refers to the list just replaced, so it starts again at the player's
            // own point.
            closestPathIndex = 0;
        }

        if (!activePath.isEmpty()) {
            double minDistSq = Double.MAX_VALUE;
            int bestIdx = closestPathIndex;
            // The search covers two points back to seven ahead. For example, index 5 checks points
            // 3 through 12, so the index moves at most seven points forward per tick.
            int from = Math.max(0, closestPathIndex - 2);
            int to = Math.min(activePath.size(), closestPathIndex + 8);
            for (int i = from; i < to; i++) {
                double checkDistSq = activePath.get(i).distanceToSqr(playerPos);
                if (checkDistSq < minDistSq) {
                    minDistSq = checkDistSq;
                    bestIdx = i;
                }
            }
            closestPathIndex = bestIdx;
        }

        particleTickCounter++;
        // Particles spawn on even counts only, which halves their rate. After an int overflow the
        // even values still alternate with the odd ones.
        if (particleTickCounter % 2 == 0) {
            spawnTrailParticles(level, playerPos, activePath, closestPathIndex);
        }

        if (autoWalk) {
            // While a screen is open, the forward key is released and no steering happens.
            if (client.gui.screen() != null) {
                // Bir ekran açıkken ileri tuşu bırakılır
                if (client.options != null && client.options.keyUp != null) client.options.keyUp.setDown(false);
            } else {
                steerToward(client, player, level, activePath, closestPathIndex);
            }
        }
    }

    /**
     * İstemci rotası: sunucu rotasının oyuncunun önündeki {@link #AHEAD} bloğu, zemine
     * oturtulmuş noktalar halinde. Sunucu rotası yoksa boş liste döner.
     */
    static List<Vec3> buildPath(ClientLevel level, Vec3 playerPos) {
        List<double[]> route = serverRoute;
        if (route.size() < 2) {
            return Collections.emptyList();
        }

        // The player is projected onto the nearest segment the same way findClosestSegment does
        // it. Sampling then starts at that projection, not at the segment's first point.
        int seg = findClosestSegment(route, playerPos.x, playerPos.z);
        double[] a = route.get(seg);
        double[] b = route.get(seg + 1);
        double dx = b[0] - a[0], dz = b[1] - a[1];
        double lengthSq = dx * dx + dz * dz;
        double t = lengthSq == 0 ? 0
                : Math.max(0, Math.min(1, ((playerPos.x - a[0]) * dx + (playerPos.z - a[1]) * dz) / lengthSq));
        double ix = a[0] + dx * t, iz = a[1] + dz * t; // oyuncunun rota üzerindeki projeksiyonu

        double remaining = AHEAD;
        List<Vec3> ahead = new ArrayList<>();
        double y = playerPos.y; // yeni segment ilk örneklenene kadar son zemin Y'si
        // playerPos is stored as index 0, so closestPathIndex 0 means "at the player".
        ahead.add(playerPos);   // çizgi hep oyuncunun ayağından başlasın
        double cursorX = ix, cursorZ = iz;
        // Each pass walks one leg, from the current cursor to the next route point. The loop stops
        // once AHEAD blocks are used up, or when the route ends.
        for (int s = seg + 1; s < route.size() && remaining > 0; s++) {
            double[] nx = route.get(s);
            double originX = cursorX;
            double originZ = cursorZ;
            double originalLength = Math.hypot(nx[0] - originX, nx[1] - originZ);
            // yaklaşık 1 blok aralıklarla örnekle
            int steps = Math.max(1, (int) Math.ceil(Math.min(originalLength, remaining)));
            for (int i = 1; i <= steps; i++) {
                // For a zero-length leg the tiny divisor pushes frac to 1, so a single sample
                // lands on the point itself.
                double frac = Math.min(1, i / Math.max(originalLength, 1e-9));
                if (frac * originalLength > remaining) break;
                double sx = originX + (nx[0] - originX) * frac, sz = originZ + (nx[1] - originZ) * frac;
                // Each sample searches for ground near the previous sample's height, so the path
                // follows slopes one block at a time.
                y = adjustToGround(level, sx, y, sz);
                ahead.add(new Vec3(sx, y, sz));
            }
            // remaining may go negative here. That ends the outer loop.
            remaining -= originalLength;
            cursorX = nx[0];
            cursorZ = nx[1];
        }
        return ahead;
    }

    /**
     * Verilen (x,z) sütununda, tahmini yüksekliğin 2 blok üstünden 4 blok altına kadar
     * yukarıdan aşağı ilk durulabilir zemini bulur; bulamazsa tahmini Y'yi döner.
     */
    static double adjustToGround(ClientLevel level, double worldX, double hintY, double worldZ) {
        int x = Mth.floor(worldX), z = Mth.floor(worldZ);
        // The hint is rounded to the nearest block. For example, hintY 64.3 gives base 64, and
        // candidate feet levels 66 down to 60 are tried, seven in all.
        int hintBase = Mth.floor(hintY + 0.5);
        for (int dy = 2; dy >= -4; dy--) {
            int feet = hintBase + dy;
            // A candidate needs the feet and head blocks to pass PathFinder.isWalkable and the
            // block below to pass isStandable. The scan runs top down, so the highest match wins.
            if (PathFinder.isWalkable(level, x, feet, z)
                    && PathFinder.isWalkable(level, x, feet + 1, z)
                    && PathFinder.isStandable(level, x, feet - 1, z)) {
                double standY = PathFinder.getBlockHeight(level, x, feet - 1, z);
                // Block heights are capped at 1, and a height of 0 or less counts as a full block.
                // For example, a 0.5-high block under feet 64 gives 63.5.
                return feet - 1 + (standY > 0 ? Math.min(1, standY) : 1);
            }
        }
        return hintY;
    }

    /** Oyuncunun 20 blok çevresinde rota boyunca parçacık izi çizer. */
    private static void spawnTrailParticles(ClientLevel level, Vec3 playerPos, List<Vec3> path, int pathStartSearchIdx) {
        if (path.isEmpty()) return;
        double maxRenderDistSq = 20.0 * 20.0;
        // prevX and prevZ stay fixed at the player, so both distance tests measure from the
        // player. prevVec, by contrast, moves along the path.
        double prevX = playerPos.x, prevY = playerPos.y, prevZ = playerPos.z;
        Vec3 prevVec = playerPos;

        for (int i = pathStartSearchIdx; i < path.size(); i++) {
            Vec3 currVec = path.get(i);

            double cx = currVec.x, cz = currVec.z;
            // Drawing stops at the first path point more than 20 flat blocks from the player.
            // Everything after that point is skipped.
            if ((cx - prevX) * (cx - prevX) + (cz - prevZ) * (cz - prevZ) > maxRenderDistSq) {
                break;
            }

            double stepGap = 0.75;
            // Legs are split into pieces of at most 0.75 blocks. For example, a 1-block leg gives
            // ceil(1.33) = 2 substeps, one block apart halfway.
            int subSteps = Math.max(1, (int) Math.ceil(prevVec.distanceTo(currVec) / stepGap));

            for (int s = 1; s <= subSteps; s++) {
                double frac = (double) s / subSteps;
                double sx = prevVec.x + (currVec.x - prevVec.x) * frac;
                double sy = prevVec.y + (currVec.y - prevVec.y) * frac;
                double sz = prevVec.z + (currVec.z - prevVec.z) * frac;

                double dSq = (sx - prevX) * (sx - prevX) + (sz - prevZ) * (sz - prevZ);
                if (dSq > maxRenderDistSq) break;


                // Samples within 0.8 flat blocks of the player are skipped, so no particles appear
                // at the player's feet.
                if (dSq < 0.8 * 0.8) continue;

                level.addParticle(ParticleTypes.GLOW, sx, sy + 0.12, sz, 0, 0.008, 0);

                // WAX_ON is added on alternate samples only, on top of the GLOW particle each
                // sample gets.
                if ((s + i) % 2 == 0) {
                    level.addParticle(ParticleTypes.WAX_ON, sx, sy + 0.08, sz, 0, 0, 0);
                }
            }
            prevVec = currVec;
        }
    }

    /**
     * Oyuncuyu rotadaki bir sonraki noktaya çevirip ileri yürütür; gerekirse zıplatır.
     * Geri tuşu basılıysa otomatik yürümeyi durdurur.
     */
    private static void steerToward(Minecraft client, LocalPlayer player, ClientLevel level, List<Vec3> path, int startIndex) {
        // Pressing back cancels auto-walk at once, and no steering happens this tick.
        if (client.options != null && client.options.keyDown.isDown()) {
            stopAutoWalk();
            return;
        }

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();

        Vec3 target;
        if (!path.isEmpty() && startIndex < path.size()) {
            // Sonraki noktaya 1.2 bloktan daha yakınsa bir sonrakine bakar
            int targetIndex = Math.min(startIndex + 1, path.size() - 1);
            Vec3 wp = path.get(targetIndex);
            if (Math.hypot(wp.x - px, wp.z - pz) < 1.2 && targetIndex + 1 < path.size()) {
                target = path.get(targetIndex + 1);
            } else {
                target = wp;
            }
        } else {
            // With no path, the player heads straight for the waypoint. A waypointY of 0 or less
            // is replaced by the player's own Y, so height alone never triggers a jump.
            target = new Vec3(waypointX, waypointY > 0 ? waypointY : py, waypointZ);
        }

        double dirX = target.x - px;
        double dirZ = target.z - pz;

        // Minecraft yaw 0 faces +Z and 90 faces -X. For example, a target due +Z gives atan2 = 90
        // and a yaw of 0, while one due -X gives 180 - 90 = 90.
        double targetYaw = Math.toDegrees(Math.atan2(dirZ, dirX)) - 90.0;

        // A jump is tried when the target is more than 0.4 above the feet or the player bumped a
        // wall. It still needs the player on the ground and canJumpObstacle to agree.
        boolean shouldJump = target.y > py + 0.4 || player.horizontalCollision;
        if (shouldJump && player.onGround() && canJumpObstacle(level, player, dirX, dirZ)) {
            player.jumpFromGround();
        }

        float curYaw = player.getYRot();
        // The wrapped difference takes the short way round. The player turns a quarter of it per
        // tick, so a 40° difference turns 10° now. Differences of 0.5° or less are ignored.
        float diff = (float) Mth.wrapDegrees(targetYaw - curYaw);
        if (Math.abs(diff) > 0.5f) {
            player.setYRot(curYaw + diff * 0.25f);
        }

        if (client.options != null && client.options.keyUp != null) {
            // The forward key is pressed again every tick. Only stopAutoWalk, or an open screen,
            // releases it.
            client.options.keyUp.setDown(true);
        }
    }

    /** Öndeki engel en fazla bir blok yüksekse ve üstünde iki blok boşluk varsa zıplanabilir;
     *  çapraz gidişte yandaki iki blok da kontrol edilir. */
    private static boolean canJumpObstacle(ClientLevel level, LocalPlayer player, double dirX, double dirZ) {
        double len = Math.hypot(dirX, dirZ);
        // A near-zero direction gives no forward probe, so no jump is allowed.
        if (len < 0.001) return false;

        double px = player.getX();
        double py = player.getY();
        double pz = player.getZ();
        double fx = dirX / len;
        double fz = dirZ / len;

        int fy = (int) Math.floor(py);
        int ix = (int) Math.floor(px);
        int iz = (int) Math.floor(pz);

        // Başın üstünde yer yoksa zıplanamaz
        if (!PathFinder.isWalkable(level, ix, fy + 2, iz)) return false;

        // Gidiş yönünde biraz öndeki blok
        int aheadX = (int) Math.floor(px + fx * 0.55);
        // The probe point is 0.55 blocks ahead along the unit direction, which lands just past the
        // edge of the current block.
        int aheadZ = (int) Math.floor(pz + fz * 0.55);

        // A height over 1.05 at feet level or one block below means the obstacle is taller than a
        // full block, so a single jump cannot clear it.
        if (PathFinder.getBlockHeight(level, aheadX, fy, aheadZ) > 1.05 || PathFinder.getBlockHeight(level, aheadX, fy - 1, aheadZ) > 1.05) return false;

        // The two blocks above the obstacle must be open for the player to land on top.
        if (!PathFinder.isWalkable(level, aheadX, fy + 1, aheadZ)) return false;
        if (!PathFinder.isWalkable(level, aheadX, fy + 2, aheadZ)) return false;

        // When the probe cell is diagonal, both side cells are checked too, so the player cannot
        // be routed through a corner gap between two blocks.
        if (aheadX != ix && aheadZ != iz) {
            if (PathFinder.getBlockHeight(level, aheadX, fy, iz) > 1.05
                    || PathFinder.getBlockHeight(level, ix, fy, aheadZ) > 1.05) return false;
            if (!PathFinder.isWalkable(level, aheadX, fy + 1, iz)
                    || !PathFinder.isWalkable(level, ix, fy + 1, aheadZ)) return false;
        }

        return true;
    }

}
