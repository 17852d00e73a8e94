/*
 * GeckoLib animatable for the Vespera boss whose single controller picks an animation on each
 * evaluation. A one-shot animation stored by triggerAnimation plays until its fixed duration
 * passes, then the controller falls back to walk while moving or idle otherwise. Trigger state
 * lives in static maps keyed by entity id, not in the instance.
 */
package net.telnolix.hud.boss;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.DataTickets;
import com.geckolib.util.GeckoLibUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class VesperaBossAnimatable implements GeoAnimatable {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    public static final Map<Integer, String> ACTIVE_ANIMS = new ConcurrentHashMap<>();
    public static final Map<Integer, Long> ANIM_START_TIMES = new ConcurrentHashMap<>();

    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");

    /**
     * Fixed play time for each animation name; null and unknown names get 3000 ms, while
     * shadow_storm keeps priority for 6000 ms.
     */
    private static long getAnimDurationMs(String animName) {
        if (animName == null) return 3000L;
        return switch (animName) {
            case "spawn" -> 5000L;
            case "blades" -> 3000L;
            case "grab" -> 5000L;
            case "shadow_ring" -> 4500L;
            case "shadow_storm" -> 6000L;
            default -> 3000L;
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The 5 is the controller's transition time when switching between animations.
        controllers.add(new AnimationController<>("controller", 5, state -> {
            Long data = state.getData(DataTickets.ANIMATABLE_INSTANCE_ID);
            // Without an instance id the entity counts as -1 and never looks up a triggered
            // animation.
            int entityId = data != null ? data.intValue() : -1;
            String activeAnim = entityId != -1 ? ACTIVE_ANIMS.get(entityId) : null;

            if (activeAnim != null) {
                Long startTime = ANIM_START_TIMES.get(entityId);
                if (startTime != null) {
                    // Within the duration the action plays once and then loops idle; after it, the
                    // entry leaves both maps, so later evaluations fall through to walk or idle.
                    if (System.currentTimeMillis() - startTime < getAnimDurationMs(activeAnim)) {
                        return state.setAndContinue(RawAnimation.begin().thenPlay(activeAnim).thenLoop("idle"));
                    }
                    ACTIVE_ANIMS.remove(entityId);
                    ANIM_START_TIMES.remove(entityId);
                }
            }

            if (state.isMoving()) {
                return state.setAndContinue(WALK);
            }
            return state.setAndContinue(IDLE);
        }));
    }

    public static void triggerAnimation(int entityId, String animName) {
        // Ids of zero or below are ignored; a new trigger replaces any animation still running for
        // that id and restarts its clock.
        if (entityId <= 0 || animName == null) return;
        ACTIVE_ANIMS.put(entityId, animName);
        ANIM_START_TIMES.put(entityId, System.currentTimeMillis());
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
