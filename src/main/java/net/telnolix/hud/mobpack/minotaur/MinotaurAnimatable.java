/*
 * Drives the minotaur's GeckoLib animation on the client. triggerAnimation records a one-shot
 * animation and its start time per entity id, and the single controller checks that record on each
 * evaluation before choosing a run, walk or idle loop from movement. The two static maps are
 * shared by every instance and thread, so a triggered animation shows only after triggerAnimation
 * has stored it. The controller removes the entry itself once the animation's duration has passed.
 */
package net.telnolix.hud.mobpack.minotaur;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.constant.DataTickets;
import com.geckolib.util.GeckoLibUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

@Environment(EnvType.CLIENT)
public class MinotaurAnimatable implements GeoAnimatable {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    
    /**
     * Maps entity id to the name of the animation currently forced on it; each entry is paired by
     * key with ANIM_START_TIMES.
     */
    public static final Map<Integer, String> ACTIVE_ANIMS = new ConcurrentHashMap<>();
    public static final Map<Integer, Long> ANIM_START_TIMES = new ConcurrentHashMap<>();

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("minotaur.idle_calm");
    private static final RawAnimation ANIM_WALK = RawAnimation.begin().thenLoop("minotaur.walking.hostile");
    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("minotaur.running");
    
    private static final RawAnimation ANIM_SWING_1 = RawAnimation.begin().thenPlay("minotaur.swing_1");
    private static final RawAnimation ANIM_SWING_2 = RawAnimation.begin().thenPlay("minotaur.swing_2");
    private static final RawAnimation ANIM_SLAM = RawAnimation.begin().thenPlay("minotaur.slam");

    /**
     * Sets how long a triggered animation keeps priority over movement. Short and
     * "minotaur."-prefixed names get the same length, and null or unknown names get 1000 ms.
     */
    private static long getAnimDurationMs(String animId) {
        if (animId == null) return 1000L;
        return switch (animId) {
            case "slam", "minotaur.slam", "mino_slam", "minotaur.mino_slam" -> 2000L;
            case "swing_2", "minotaur.swing_2" -> 920L;
            case "swing_1", "minotaur.swing_1" -> 750L;
            default -> 1000L;
        };
    }

    /**
     * Unknown non-null names are played once under their own name instead of being rejected.
     */
    private static RawAnimation getRawAnimation(String animId) {
        if (animId == null) return ANIM_IDLE;
        return switch (animId) {
            case "slam", "minotaur.slam", "mino_slam", "minotaur.mino_slam" -> ANIM_SLAM;
            case "swing_1", "minotaur.swing_1" -> ANIM_SWING_1;
            case "swing_2", "minotaur.swing_2" -> ANIM_SWING_2;
            case "walk", "minotaur.walking.hostile" -> ANIM_WALK;
            case "running", "minotaur.running" -> ANIM_RUN;
            default -> RawAnimation.begin().thenPlay(animId);
        };
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(
            new AnimationController<>("controller", 4, state -> {
                Long idLong = state.getData(DataTickets.ANIMATABLE_INSTANCE_ID);
                // The instance id is used as the entity id; -1 marks it as missing and skips both
                // the world lookup and the sync check.
                int entityId = idLong != null ? idLong.intValue() : -1;

                var mc = Minecraft.getInstance();
                Entity theEntity = (mc.level != null && entityId != -1) ? mc.level.getEntity(entityId) : null;

                String sync = (entityId != -1) ? ACTIVE_ANIMS.get(entityId) : null;
                if (sync != null) {
                    Long startTime = ANIM_START_TIMES.get(entityId);
                    if (startTime != null) {
                        long elapsed = System.currentTimeMillis() - startTime;
                        // Always respect the synchronized animation duration if it's currently playing
                        if (elapsed < getAnimDurationMs(sync)) {
                            return state.setAndContinue(getRawAnimation(sync));
                        } else {
                            // Time elapsed: clear sync and fall back to movement animations
                            ACTIVE_ANIMS.remove(entityId);
                            ANIM_START_TIMES.remove(entityId);
                        }
                    }
                }

                // Moving is true if GeckoLib's own flag says so, or else if the entity's walk
                // animation is active or its horizontal shift since the last tick has a squared
                // size above 0.00005, about 0.007 blocks.
                boolean moving = state.isMoving();
                if (!moving && theEntity instanceof LivingEntity living) {
                    double dx = living.getX() - living.xOld;
                    double dz = living.getZ() - living.zOld;
                    moving = living.walkAnimation.isMoving() || living.walkAnimation.speed() > 0.01f || (dx * dx + dz * dz > 0.00005);
                }

                if (moving) {
                    double speed = theEntity instanceof LivingEntity living ? living.walkAnimation.speed() : 0;
                    // Sprinting or a walk-animation speed above 0.7 picks the run loop; slower
                    // movement that still counts as moving picks the walk loop.
                    if (theEntity instanceof LivingEntity living && (living.isSprinting() || speed > 0.7)) {
                        return state.setAndContinue(ANIM_RUN);
                    }
                    return state.setAndContinue(ANIM_WALK);
                }

                return state.setAndContinue(ANIM_IDLE);
            })
        );
    }

    public static void triggerAnimation(int entityId, String animName) {
        // Ids of zero or below and null names are ignored. A new call for the same id replaces the
        // current animation and restarts its timer.
        if (entityId <= 0 || animName == null) return;
        ACTIVE_ANIMS.put(entityId, animName);
        ANIM_START_TIMES.put(entityId, System.currentTimeMillis());
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
