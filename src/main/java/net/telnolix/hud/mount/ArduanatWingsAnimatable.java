package net.telnolix.hud.mount;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * GeckoLib animatable for the wings model.
 * The single controller picks one of three animations from the
 * per-entity state:
 *   fly    = airborne with noticeable vertical speed, or fast rise/fall
 *   closed = moving on the ground (limb distance at or above 0.05)
 *   idle   = everything else
 * State is pushed per entity through {@link #updateEntityState} and keyed
 * by entity id so several wing models can coexist. A new entity gets a fresh
 * MountStateInfo entry.
 *
 * Entries that have not been updated for 6 seconds are evicted; the scan
 * runs at most once every 10 seconds.
 */
@Environment(EnvType.CLIENT)
public class ArduanatWingsAnimatable implements GeoAnimatable {
    /**
     * One cache for this single object; the renderer's per-entity instance id keeps each horse's
     * animation manager separate.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    private static final long DESPAWN_MS  = 6000L;
    private static final long CLEANUP_MS  = 10000L;
    /**
     * Shared by all instances and starts at 0, so the first update always runs an eviction scan.
     */
    private static long lastCleanupTime = 0L;

    public static final RawAnimation ANIM_CLOSED =
            RawAnimation.begin().thenLoop("animation.arduanat_wings.closed");
    public static final RawAnimation ANIM_FLY =
            RawAnimation.begin().thenLoop("animation.arduanat_wings.fly");
    public static final RawAnimation ANIM_IDLE =
            RawAnimation.begin().thenLoop("animation.arduanat_wings.idle");

    /** keyed state - multiple horses don't fight */
    private static final Map<Long, MountStateInfo> ENTITY_STATES = new ConcurrentHashMap<>();

    public static class MountStateInfo {
        public boolean onGround = true;
        public float limbDistance = 0;
        /** vertical speed */
        public double verticalVelocity = 0;
        public long lastRenderTimeMs = 0;
    }

    /**
     * Entity whose wings are currently being animated; set by
     * {@link ArduanatWingsGeoRenderer#setEntityContext} before rendering.
     */
    public static final ThreadLocal<Long> CURRENT_ENTITY_ID = ThreadLocal.withInitial(() -> 0L);

    /**
     * Creates or refreshes the state for the given entity id and bumps its
     * timestamp.
     */
    public static void updateEntityState(long entityId, boolean onGround, float limbDistance, double verticalVelocity) {
        long now = System.currentTimeMillis();
        MountStateInfo info = ENTITY_STATES.computeIfAbsent(entityId, k -> {
            MountStateInfo s = new MountStateInfo();
            // Seed a new entry with the current values.
            s.onGround = onGround;
            s.limbDistance = limbDistance;
            s.verticalVelocity = verticalVelocity;
            s.lastRenderTimeMs = now;
            return s;
        });
        // Written every time so an existing entry is refreshed; for a new entry this repeats the
        // seed values.
        info.onGround = onGround;
        info.limbDistance = limbDistance;
        info.verticalVelocity = verticalVelocity;
        info.lastRenderTimeMs = now;

        // throttled eviction of entries that were not updated recently
        if (now - lastCleanupTime > CLEANUP_MS) {
            lastCleanupTime = now;
            // Entries older than 6000 ms are dropped, but scans run only every 10 s. For example,
            // an entry updated at t=0 and missed by a scan at t=5999 survives until about t=16000.
            ENTITY_STATES.entrySet().removeIf(e -> now - e.getValue().lastRenderTimeMs > DESPAWN_MS);
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // 6 is the GeckoLib transition time, in ticks, used to blend between animations.
        registrar.add(new AnimationController<>("wings_controller", 6, test -> {
            // test mode override
            if (T9MountConfig.testFlapMode == 1) return test.setAndContinue(ANIM_FLY);
            // Test mode 1 forces fly and 2 forces closed, ignoring entity state; any other value
            // falls through.
            if (T9MountConfig.testFlapMode == 2) return test.setAndContinue(ANIM_CLOSED);

            // ---- Read the state of the current entity (defaults when unknown) ----
            long entityId = CURRENT_ENTITY_ID.get();
            // An id with no entry, never updated or already evicted, reads as grounded and still,
            // which gives idle.
            MountStateInfo st = ENTITY_STATES.get(entityId);

            boolean onGround     = (st == null) ? true : st.onGround;
            float   lDist        = (st == null) ? 0f : st.limbDistance;
            double  vert         = (st == null) ? 0.0 : st.verticalVelocity;

            // airborne and moving vertically
            boolean notIdle  = !onGround && Math.abs(vert) > 0.25;
            // look only at up & down SPEED
            boolean flying   = vert > 0.4 || vert < -0.5;

            // ---- the derived booleans ----
            boolean shouldPlayFlyingAnimation = notIdle || flying;
            // Fly takes priority over closed. Grounded with vert 0.3 and lDist 0.1 gives closed;
            // airborne with vert -0.3 gives fly.
            boolean shouldPlayClosedAnimation = lDist >= 0.05f;

            // same controller, 3 if-branches
            if (shouldPlayFlyingAnimation) {
                return test.setAndContinue(ANIM_FLY);
            }
            if (shouldPlayClosedAnimation) {
                return test.setAndContinue(ANIM_CLOSED);
            }
            return test.setAndContinue(ANIM_IDLE);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
