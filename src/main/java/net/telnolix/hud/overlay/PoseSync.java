package net.telnolix.hud.overlay;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Client-side store of broadcast entity poses. {@link #applyPose} blends the
 * model's own motion toward the received pose by a factor that eases in after
 * the start and back out after the stop; pose values are interpolated across
 * ticks as well.
 */
public final class PoseSync {

    /** Six parts × xyz rotation, then root rotation and root offset. */
    static final int VALUE_COUNT = 24;
    /**
     * Applied in full in applyPose whatever the blend factor; the root's +10 and each part's -10
     * cancel while the root is unrotated.
     */
    static final float ROOT_PIVOT_Y = 10.0F;

    /**
     * One 20 Hz tick: after each packet the pose interpolates across exactly this span.
     */
    private static final long TICK_NANOS = 50_000_000L;
    private static final long FADE_NANOS = 120_000_000L;
    private static final long FADE_OUT_NANOS = 260_000_000L;
    /**
     * An active pose with no refresh for 600 ms (12 ticks) is evicted.
     */
    private static final long STALE_NANOS = 600_000_000L;

    /** Entity id → live pose. */
    private static final Map<Integer, PoseEntry> POSES = new ConcurrentHashMap<>();

    private PoseSync() {}

    /** Apply a broadcast (pose or clear) for the entity id in its payload. */
    public static void receive(byte[] payload) {
        // A 4-byte entity id plus 1 flag byte; ByteBuffer reads big-endian.
        if (payload == null || payload.length < 5) return;
        ByteBuffer buffer = ByteBuffer.wrap(payload);
        int entityId = buffer.getInt();
        byte flags = buffer.get();
        long now = System.nanoTime();
        // bit 0: pose active, bit 1: item in left hand
        if ((flags & 1) == 0) {
            PoseEntry existing = POSES.get(entityId);
            // Only the first clear stamps stopped, so repeated clears don't restart the fade-out.
            // A clear for an unknown entity is ignored.
            if (existing != null && existing.stopped < 0L) existing.stopped = now;
            return;
        }
        // Needs yaw plus 24 floats: 100 bytes after the header, 105 in total. A shorter active
        // payload is ignored and the existing entry is kept.
        if (buffer.remaining() < (1 + VALUE_COUNT) * Float.BYTES) return;
        float yaw = buffer.getFloat();
        float[] values = new float[VALUE_COUNT];
        for (int i = 0; i < VALUE_COUNT; i++) values[i] = buffer.getFloat();
        PoseEntry prior = POSES.get(entityId);
        PoseEntry entry = new PoseEntry();
        if (prior != null && prior.stopped < 0L) {
            // Refresh while active: ease from the pose currently on screen.
            entry.prev = interpolate(prior, now);
            entry.prevYaw = Mth.rotLerp(Mth.clamp((now - prior.received) / (float) TICK_NANOS, 0F, 1F), prior.prevYaw, prior.curYaw);
            entry.started = prior.started;
        } else {
            // A first pose, or one arriving during fade-out, restarts the fade-in from now with
            // prev equal to cur, so nothing interpolates from the old pose.
            entry.prev = values;
            entry.prevYaw = yaw;
            entry.started = now;
        }
        entry.cur = values;
        entry.curYaw = yaw;
        entry.itemLeft = (flags & 2) != 0;
        entry.received = now;
        // Entries are replaced rather than edited, so a reader holding the old one still sees a
        // matching prev/cur pair.
        POSES.put(entityId, entry);
    }

    public static void clear() {
        POSES.clear();
    }

    /** Wrap an angle into [-PI, PI], the nearest equivalent. */
    static float wrapAngle(float radians) {
        // For example, 4 rad becomes 4 − 2π ≈ −2.28.
        return (float) Math.IEEEremainder(radians, Math.TAU);
    }

    /** Hermite smoothstep — flat at both ends. */
    private static float smoothstep(float t) {
        float c = Mth.clamp(t, 0F, 1F);
        return c * c * (3F - 2F * c);
    }

    /** The blend factor: rises to 1 after the start, eases back to 0 after the stop. */
    private static float progress(PoseEntry entry, long now) {
        if (entry.stopped >= 0L) {
            // Eases toward zero as the fade completes, so the handoff back to
            // vanilla pose animation is a settling, not a cut.
            return 1F - smoothstep((now - entry.stopped) / (float) FADE_OUT_NANOS);
        }
        // Linear fade-in, e.g. 0.5 at 60 ms after start. The fade-out above reaches 0 at 260 ms,
        // after which livePose evicts.
        return Mth.clamp((now - entry.started) / (float) FADE_NANOS, 0F, 1F);
    }

    /** The interpolated pose array for {@code now}. */
    private static float[] interpolate(PoseEntry entry, long now) {
        // For example, 25 ms after the packet the pose is halfway; after a full tick it holds cur
        // until the next packet.
        float t = Mth.clamp((now - entry.received) / (float) TICK_NANOS, 0F, 1F);
        float[] result = new float[VALUE_COUNT];
        for (int i = 0; i < VALUE_COUNT; i++) {
            result[i] = Mth.lerp(t, entry.prev[i], entry.cur[i]);
        }
        return result;
    }

    /** Return the live, non-stale pose for {@code entityId}, evicting it if it expired. */
    private static PoseEntry livePose(int entityId, long now) {
        PoseEntry entry = POSES.get(entityId);
        if (entry == null) return null;
        // Stopped entries expire once the fade-out reaches zero; active ones expire after
        // STALE_NANOS without a packet.
        boolean expired = (entry.stopped >= 0L && progress(entry, now) <= 0.0F)
            || (entry.stopped < 0L && now - entry.received > STALE_NANOS);
        if (expired) {
            // Evict only the entry we just read — it may have been replaced
            // concurrently by a new packet.
            POSES.remove(entityId, entry);
            return null;
        }
        return entry;
    }

    /** Whether the entity should be posed left-handed (flagged + still eased in). */
    public static boolean isItemLeft(int entityId) {
        long now = System.nanoTime();
        PoseEntry entry = livePose(entityId, now);
        return entry != null && entry.itemLeft
            && (entry.stopped < 0L || progress(entry, now) > 0.5F);
    }

    /**
     * Blend {@code aimYaw} toward the broadcast yaw by the pose's fade factor;
     * returns {@code aimYaw} unchanged when no pose is live.
     */
    public static float blendYaw(int entityId, float aimYaw) {
        long now = System.nanoTime();
        PoseEntry entry = livePose(entityId, now);
        if (entry == null) return aimYaw;
        float f = Mth.clamp((now - entry.received) / (float) TICK_NANOS, 0F, 1F);
        // rotLerp wraps the difference, so yaw turns the shorter way around.
        float angle = Mth.rotLerp(f, entry.prevYaw, entry.curYaw);
        return Mth.rotLerp(Mth.clamp(progress(entry, now), 0F, 1F), aimYaw, angle);
    }

    /**
     * Blend the {@link HumanoidModel} toward the broadcast pose for
     * {@code entityId}. No-op when no pose is live or fading for it, so vanilla
     * animation runs untouched.
     */
    public static void applyPose(int entityId, HumanoidModel<?> model) {
        long now = System.nanoTime();
        PoseEntry entry = livePose(entityId, now);
        if (entry == null) return;
        // Head rotation, root offset and part y below are changed relatively. Apply this once per
        // model setup, since a second call in the same frame adds them again.
        float factor = Mth.clamp(progress(entry, now), 0F, 1F);
        float[] v = interpolate(entry, now);

        ModelPart[] parts = {
            model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg
        };
        // Head rotations are added; the other parts are blended toward the
        // received values.
        model.head.xRot += factor * v[0];
        model.head.yRot += factor * v[1];
        model.head.zRot += factor * v[2];
        for (int i = 1; i < parts.length; i++) {
            ModelPart part = parts[i];
            part.xRot = Mth.lerp(factor, part.xRot, v[i * 3]);
            part.yRot = Mth.lerp(factor, part.yRot, v[i * 3 + 1]);
            part.zRot = Mth.lerp(factor, part.zRot, v[i * 3 + 2]);
        }
        // Root rotation is set from the wrapped values; the root is moved down by
        // the pivot and every part moved back up, so it turns about that pivot.
        ModelPart root = model.root();
        // Root rotation is assigned rather than blended, so at factor 0 it is reset to zero.
        root.xRot = factor * wrapAngle(v[18]);
        root.yRot = factor * wrapAngle(v[19]);
        root.zRot = factor * wrapAngle(v[20]);
        root.x += factor * v[21];
        root.y += ROOT_PIVOT_Y + factor * v[22];
        root.z += factor * v[23];
        for (ModelPart part : parts) part.y -= ROOT_PIVOT_Y;
    }

    /**
     * stopped is -1 while active. All times are System.nanoTime values, and only stopped is
     * written in place after the entry is stored.
     */
    static final class PoseEntry {
        float[] prev;
        float[] cur;
        float prevYaw;
        float curYaw;
        boolean itemLeft;
        long received;
        long started;
        long stopped = -1L;
    }
}
