package net.telnolix.hud.overlay;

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
 * Animatable state holder for the Arduanat Wings model.
 * Uses a static registry so the animation controller can look up an entity's
 * animation state by entity ID at render time.
 */
@Environment(EnvType.CLIENT)
public class WingsAnimatable implements GeoAnimatable {
    /**
     * One cache is shared by every wing instance. Per-entity separation comes from the renderer's
     * instance id.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    // ── Animation clip holders (pre-compiled once) ──────────────────────────

    public static final RawAnimation ANIM_CLOSED = RawAnimation.begin()
            .thenLoop("animation.arduanat_wings.closed");

    public static final RawAnimation ANIM_FLY = RawAnimation.begin()
            .thenLoop("animation.arduanat_wings.fly");

    public static final RawAnimation ANIM_IDLE = RawAnimation.begin()
            .thenLoop("animation.arduanat_wings.idle");

    // ── Per-entity state registry ───────────────────────────────────────────

    /**
     * Animation state for one rendered entity.
     */
    public static class EntityState {
        /** Whether the entity was on the ground. */
        public boolean onGround = true;
        /** Walk animation amplitude (0 = idle, higher = walking). */
        public float limbDistance = 0f;
        /** Vertical velocity (> 0 = ascending, < 0 = descending). */
        public double verticalVelocity = 0.0;
        /** Last update time (ms) for cleanup purposes. */
        public long lastRenderTimeMs = 0L;
    }

    /**
     * Shared map: entityId -> EntityState.
     * Cleaned up lazily: entries older than 6s are removed once per 10s cycle.
     */
    private static final Map<Long, EntityState> ENTITY_STATES = new ConcurrentHashMap<>();

    private static long lastCleanupTime = 0L;

    /**
     * Update an entity's animation state.
     */
    public static void updateEntityState(long entityId, boolean onGround, float limbDistance, double verticalVelocity) {
        long now = System.currentTimeMillis();
        // The values are also assigned below, so the first update writes the same values twice.
        EntityState state = ENTITY_STATES.computeIfAbsent(entityId, k ->  {
            EntityState s = new EntityState();
            s.onGround = onGround;
            s.limbDistance = limbDistance;
            s.verticalVelocity = verticalVelocity;
            s.lastRenderTimeMs = now;
            return s;
        });
        state.onGround = onGround;
        state.limbDistance = limbDistance;
        state.verticalVelocity = verticalVelocity;
        state.lastRenderTimeMs = now;

        // Lazy cleanup: once per 10s, remove entries not updated in 6s.
        if (now - lastCleanupTime > 10_000L) {
            lastCleanupTime = now;
            ENTITY_STATES.entrySet().removeIf(
                e -> now - e.getValue().lastRenderTimeMs > 6_000L
            );
        }
    }

    // ── Renderer interface ──────────────────────────────────────────────────

    public static final ThreadLocal<Long> CURRENT_ENTITY_ID = ThreadLocal.withInitial(() -> 0L);

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // 6 is the transition length in ticks when switching clips.
        controllers.add(new AnimationController<>("wings_controller", 6, state -> {
            // Test override: force a fixed animation
            if (MountConfig.testFlapMode == 1) {
                return state.setAndContinue(ANIM_FLY);
            }
            if (MountConfig.testFlapMode == 2) {
                return state.setAndContinue(ANIM_CLOSED);
            }

            // Use CURRENT_ENTITY_ID ThreadLocal (set by WingsRenderer) for per-entity lookup
            long id = CURRENT_ENTITY_ID.get();
            EntityState s = ENTITY_STATES.get(id);

            // An entity with no recorded state counts as grounded and still, so it shows idle.
            boolean onGround = s == null || s.onGround;
            float limbDist = s != null ? s.limbDistance : 0.0f;
            double vVel = s != null ? s.verticalVelocity : 0.0;

            // Determine animation:
            // - In air / jumping / falling: fly
            // - Locomotion walking: closed
            // - Standing still (idle): idle
            boolean inAir = !onGround && Math.abs(vVel) > 0.25;
            boolean jumpingUp = vVel > 0.4;
            boolean falling = vVel < -0.5;
            boolean flying = inAir || jumpingUp || falling;

            boolean walking = limbDist >= 0.05f;

            // Flying wins over walking: a moving entity in the air shows fly, not closed.
            if (flying) {
                return state.setAndContinue(ANIM_FLY);
            } else if (walking) {
                return state.setAndContinue(ANIM_CLOSED);
            } else {
                return state.setAndContinue(ANIM_IDLE);
            }
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
