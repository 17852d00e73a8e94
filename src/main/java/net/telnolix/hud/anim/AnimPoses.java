package net.telnolix.hud.anim;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Received poses of other players, blended between the two newest samples by receive time and applied
 * to the avatar's model. A start is faded in over ~120 ms and a stop faded out over ~260 ms.
 */
public final class AnimPoses {

    /** [xRot, yRot, zRot] for 6 parts (head, body, r/l arms, r/l legs), then root rotation and offset. */
    static final int VALUES = 6 * 3 + 6;

    /** The model's root pivot height in px. */
    static final float ROOT_PIVOT_Y = 10.0F;

    /**
     * This is also the interpolation span: a sample is fully reached 50 ms after it arrives and
     * held until the next one.
     */
    private static final long TICK_NANOS = 50_000_000L;          // interval between pose samples
    private static final long FADE_NANOS = 120_000_000L;         // blend-in
    private static final long FADE_OUT_NANOS = 260_000_000L;     // blend-out
    /**
     * This applies only while running. A stopped entry is dropped once its fade-out weight reaches
     * 0.
     */
    private static final long STALE_NANOS = 600_000_000L;        // stop applying a running pose after this without updates

    /**
     * Entries are replaced whole on each sample. Only stopped is changed in place.
     */
    private static final Map<Integer, Entry> POSES = new ConcurrentHashMap<>();

    private AnimPoses() {
    }

    /** Payload entry point: one player's new pose, or a stop. */
    public static void accept(byte[] data) {
        // 5 bytes is the int id plus the flags byte.
        if (data == null || data.length < 5) {
            return;
        }
        ByteBuffer b = ByteBuffer.wrap(data);
        int id = b.getInt();
        byte flags = b.get();
        long now = System.nanoTime();
        // A stop for an unknown id is ignored, and so is a stop for an id already fading out, so
        // repeated stops do not restart the fade-out.
        if ((flags & 1) == 0) {
            Entry ended = POSES.get(id);
            if (ended != null && ended.stopped < 0) {
                ended.stopped = now;                  // fade out from the current blend
            }
            return;
        }
        // This needs yaw plus 24 floats, 4 + 24 * 4 = 100 bytes after the header. A short record
        // leaves the existing entry untouched.
        if (b.remaining() < 4 + VALUES * 4) {
            return;
        }
        float yaw = b.getFloat();
        float[] next = new float[VALUES];
        for (int i = 0; i < VALUES; i++) {
            next[i] = b.getFloat();
        }
        Entry prev = POSES.get(id);
        Entry e = new Entry();
        if (prev != null && prev.stopped < 0) {               // still running: continue from the current blend
            // Sampling the old entry at now starts the new blend where the avatar is drawn, so
            // there is no jump.
            e.prev = sample(prev, now);
            e.prevYaw = Mth.rotLerp(Mth.clamp((now - prev.received) / (float) TICK_NANOS, 0.0F, 1.0F), prev.prevYaw, prev.curYaw);
            e.started = prev.started;                         // keep the blend-in progress
        } else {                                              // first appearance, or restart after a stop
            e.prev = next;
            e.prevYaw = yaw;
            e.started = now;                                  // fade in from this sample
        }
        e.cur = next;
        e.curYaw = yaw;
        e.itemLeft = (flags & 2) != 0;
        e.received = now;
        POSES.put(id, e);
    }

    public static void clear() {
        POSES.clear();
    }

    /** The pose interpolated between the two newest samples by receive time. */
    private static float[] sample(Entry e, long now) {
        // For example, 25 ms after receipt a = 0.5, halfway from prev to cur.
        float a = Mth.clamp((now - e.received) / (float) TICK_NANOS, 0.0F, 1.0F);
        float[] out = new float[VALUES];
        for (int i = 0; i < out.length; i++) {
            out[i] = Mth.lerp(a, e.prev[i], e.cur[i]);
        }
        return out;
    }

    /** Current blend-in/out strength: fades in over FADE_NANOS after a start, out over FADE_OUT_NANOS after a stop. */
    private static float weight(Entry e, long now) {
        if (e.stopped >= 0) {
            // Smoothstep fade-out: at 130 ms the weight is 0.5, and at 260 ms it is 0, after which
            // live() removes the entry.
            return 1.0F - smooth((now - e.stopped) / (float) FADE_OUT_NANOS);
        }
        // Linear fade-in: 60 ms after start the weight is 0.5.
        return Mth.clamp((now - e.started) / (float) FADE_NANOS, 0.0F, 1.0F);
    }

    /** Wraps an angle into [-π, π]. */
    static float wrap(float rad) {
        // IEEEremainder subtracts the nearest multiple of 2π, so 4 rad becomes about -2.28.
        return (float) Math.IEEEremainder(rad, Math.PI * 2.0);
    }

    /** Smoothstep of t clamped to [0, 1]. */
    private static float smooth(float t) {
        float c = Mth.clamp(t, 0.0F, 1.0F);
        return c * c * (3.0F - 2.0F * c);
    }

    /** A live, non-decayed entry for this player, or null. */
    private static Entry live(int id, long now) {
        Entry e = POSES.get(id);
        if (e == null) {
            return null;
        }
        if ((e.stopped >= 0 && weight(e, now) <= 0) || (e.stopped < 0 && now - e.received > STALE_NANOS)) {
            // The two-argument remove leaves in place an entry that accept stored after the get.
            POSES.remove(id, e);
            return null;
        }
        return e;
    }

    /**
     * The item's hand for the current animation: true = left, false = right (also for a stale/absent entry).
     * After a stop it switches back once the fade-out is past half.
     */
    public static boolean itemInLeftHand(int id) {
        long now = System.nanoTime();
        Entry e = live(id, now);
        // The item is in the left hand while running, and after a stop only until the weight falls
        // to 0.5, about 130 ms.
        return e != null && e.itemLeft && (e.stopped < 0 || weight(e, now) > 0.5F);
    }

    public static float bodyYaw(int id, float vanillaBodyRot) {
        long now = System.nanoTime();
        Entry e = live(id, now);
        if (e == null) {
            return vanillaBodyRot;
        }
        // rotLerp wraps the difference, so a yaw crossing ±180 turns the short way. The fade
        // weight then blends from the vanilla body rotation.
        float animated = Mth.rotLerp(Mth.clamp((now - e.received) / (float) TICK_NANOS, 0.0F, 1.0F), e.prevYaw, e.curYaw);
        return Mth.rotLerp(Mth.clamp(weight(e, now), 0.0F, 1.0F), vanillaBodyRot, animated);
    }

    /** Overrides the avatar model's animatable parts with the received pose, blended by fade weight. */
    public static void apply(int id, HumanoidModel<?> model) {
        long now = System.nanoTime();
        Entry e = live(id, now);
        if (e == null) {
            return;
        }
        float weight = Mth.clamp(weight(e, now), 0.0F, 1.0F);
        float[] v = sample(e, now);

        ModelPart[] parts = {model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        // the head adds to the vanilla rotation; the other parts are blended toward the pose
        model.head.xRot += weight * v[0];
        model.head.yRot += weight * v[1];
        model.head.zRot += weight * v[2];
        for (int p = 1; p < parts.length; p++) {
            ModelPart part = parts[p];
            part.xRot = Mth.lerp(weight, part.xRot, v[p * 3]);
            part.yRot = Mth.lerp(weight, part.yRot, v[p * 3 + 1]);
            part.zRot = Mth.lerp(weight, part.zRot, v[p * 3 + 2]);
        }
        // the root bone: rotation and offset, pivoting at ROOT_PIVOT_Y
        ModelPart root = model.root();
        // Root rotation is assigned, not added. It is wrapped before scaling so the fade moves
        // toward it the short way.
        root.xRot = weight * wrap(v[18]);
        root.yRot = weight * wrap(v[19]);
        root.zRot = weight * wrap(v[20]);
        root.x += weight * v[21];
        // The root moves up by 10 px even at weight 0. The loop below takes 10 px off each of the
        // six parts, which cancels this.
        root.y += ROOT_PIVOT_Y + weight * v[22];
        root.z += weight * v[23];
        // shift every part back by the pivot added to the root
        for (ModelPart un : parts) {
            un.y -= ROOT_PIVOT_Y;
        }
    }

    /** One player: the two newest samples plus the item state and the fade bookkeeping. */
    static final class Entry {
        float[] prev;
        float[] cur;
        float prevYaw;
        float curYaw;
        boolean itemLeft;
        long received;       // receive time of `cur`
        long started;        // when fading in started
        long stopped = -1;   // -1 while running; else receive time of the stop (starts the fade-out)
    }
}
