/*
 * Animates phoenix_guardian entities on the client from two shared maps keyed by entity ID.
 * triggerAnimation stores a name and its start time. Each time the controller runs, it finds the
 * entity and plays that animation until its time in the duration table has passed. It then removes
 * both entries and falls back to a move or idle loop based on the entity's motion. Names match in
 * short form or as full animation.phoenix.* names, and any other name is played exactly as given.
 */
package net.telnolix.hud.mobpack.phoenix;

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
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * GeckoLib animatable for knglcraft:phoenix_guardian.
 * <p>
 * Active anims are keyed by entity ID so multiple Phoenixes animate independently.
 * </p>
 */
@Environment(EnvType.CLIENT)
public class PhoenixGuardianAnimatable implements GeoAnimatable {

    /**
     * GeckoLib gets this cache through getAnimatableInstanceCache. It is built once for each
     * animatable object.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // Active animation name per entity (short names like "melee_1", "dash", etc.)
    public static final Map<Integer, String> ACTIVE_ANIMS = new ConcurrentHashMap<>();
    // When each animation started, so duration can be determined
    public static final Map<Integer, Long> ANIM_START_TIMES = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    // Raw animation definitions
    // -------------------------------------------------------------------------

    private static final RawAnimation ANIM_IDLE  = RawAnimation.begin().thenLoop("animation.phoenix.idle");
    private static final RawAnimation ANIM_MOVE  = RawAnimation.begin().thenLoop("animation.phoenix.moving");
    /**
     * Skill animations use thenPlay, so each plays once. The controller reapplies them only while
     * their window from getAnimDurationMs is still open.
     */
    private static final RawAnimation ANIM_MELEE_1 = RawAnimation.begin().thenPlay("animation.phoenix.melee_1");
    private static final RawAnimation ANIM_MELEE_2 = RawAnimation.begin().thenPlay("animation.phoenix.melee_2");
    private static final RawAnimation ANIM_MELEE_3 = RawAnimation.begin().thenPlay("animation.phoenix.melee_3");
    private static final RawAnimation ANIM_MELEE_4 = RawAnimation.begin().thenPlay("animation.phoenix.melee_4");
    private static final RawAnimation ANIM_DASH    = RawAnimation.begin().thenPlay("animation.phoenix.dash");
    private static final RawAnimation ANIM_CHARGE  = RawAnimation.begin().thenPlay("animation.phoenix.charge");
    private static final RawAnimation ANIM_EXPLODE = RawAnimation.begin().thenPlay("animation.phoenix.quick_explode");

    // -------------------------------------------------------------------------
    // Animation duration table (milliseconds)
    // -------------------------------------------------------------------------

    private static long getAnimDurationMs(String animName) {
        // Gives how long a triggered name stays in force before locomotion takes over. Short and
        // full names share a value; for example, "dash" and "animation.phoenix.dash" both give
        // 2920 ms. A null name gives 800 ms, but any unlisted name gives 500 ms.
        if (animName == null) return 800L;
        return switch (animName) {
            case "melee_1", "animation.phoenix.melee_1" -> 500L;
            case "melee_2", "animation.phoenix.melee_2" -> 500L;
            case "melee_3", "animation.phoenix.melee_3" -> 500L;
            case "melee_4", "animation.phoenix.melee_4" -> 500L;
            case "dash", "animation.phoenix.dash"       -> 2920L;
            case "charge", "animation.phoenix.charge"   -> 3000L;
            case "quick_explode", "animation.phoenix.quick_explode", "explode" -> 2000L;
            default -> 500L;
        };
    }

    /**
     * Maps a name to its animation using the same aliases as the duration table. Null gives the
     * idle loop.
     */
    private static RawAnimation getRawAnimation(String animName) {
        if (animName == null) return ANIM_IDLE;
        return switch (animName) {
            case "melee_1", "animation.phoenix.melee_1" -> ANIM_MELEE_1;
            case "melee_2", "animation.phoenix.melee_2" -> ANIM_MELEE_2;
            case "melee_3", "animation.phoenix.melee_3" -> ANIM_MELEE_3;
            case "melee_4", "animation.phoenix.melee_4" -> ANIM_MELEE_4;
            case "dash", "animation.phoenix.dash"       -> ANIM_DASH;
            case "charge", "animation.phoenix.charge"   -> ANIM_CHARGE;
            case "quick_explode", "animation.phoenix.quick_explode", "explode" -> ANIM_EXPLODE;
            // The move names appear only here, so they take the 500 ms default duration.
            // Triggering "move" therefore loops ANIM_MOVE for half a second before motion decides
            // again.
            case "move", "moving", "animation.phoenix.moving" -> ANIM_MOVE;
            // An unknown name is handed to GeckoLib unchanged as a one-shot animation, built anew
            // on every call. For example, "spin" plays an animation named exactly "spin".
            default -> RawAnimation.begin().thenPlay(animName);
        };
    }

    // -------------------------------------------------------------------------
    // Controllers
    // -------------------------------------------------------------------------

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar registrar) {
        // Registers one controller with a 4-tick transition. Its handler runs whenever GeckoLib
        // evaluates this animatable and returns the animation to continue.
        registrar.add(new AnimationController<>("controller", 4, state -> {
            Long instanceIdLong = state.getData(DataTickets.ANIMATABLE_INSTANCE_ID);
            // The instance ID is used as the entity's network ID, both for the level lookup and as
            // the map key. -1 stands for "absent" and skips both.
            int entityId = instanceIdLong != null ? instanceIdLong.intValue() : -1;

            ClientLevel level = Minecraft.getInstance().level;
            Entity entity = (level != null && entityId != -1) ? level.getEntity(entityId) : null;

            // Skill override: check if we're currently in a timed animation
            String overrideAnim = entityId != -1 ? ACTIVE_ANIMS.get(entityId) : null;
            // A timed override takes priority over locomotion. If "dash" is triggered at time T,
            // it still plays at T+2000 because 2000 < 2920. At T+2920 or later both entries are
            // removed and this pass falls through to move or idle.
            if (overrideAnim != null) {
                Long startTime = ANIM_START_TIMES.get(entityId);
                // If there is no start time, the override is skipped for this pass but stays in
                // the map.
                if (startTime != null) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    long duration = getAnimDurationMs(overrideAnim);
                    if (elapsed < duration) {
                        return state.setAndContinue(getRawAnimation(overrideAnim));
                    } else {
                        // Animation finished — clean up
                        ACTIVE_ANIMS.remove(entityId);
                        ANIM_START_TIMES.remove(entityId);
                    }
                }
            }

            // Default move/idle locomotion
            boolean isWalking = state.isMoving();
            // When GeckoLib reports no movement, the living entity is checked directly. Any of
            // these counts as moving: the walk-animation flag, a walk speed above 0.01, or a
            // squared horizontal shift since the previous tick above 0.00005 (about 0.0071
            // blocks). If no entity was found, only state.isMoving decides.
            if (!isWalking && entity instanceof LivingEntity living) {
                double dx = living.getX() - living.xOld;
                double dz = living.getZ() - living.zOld;
                isWalking = living.walkAnimation.isMoving()
                        || living.walkAnimation.speed() > 0.01f
                        || (dx * dx + dz * dz) > 0.00005;
            }
            if (isWalking) {
                return state.setAndContinue(ANIM_MOVE);
            }
            return state.setAndContinue(ANIM_IDLE);
        }));
    }

    // -------------------------------------------------------------------------
    // Public trigger API
    // -------------------------------------------------------------------------

    /**
     * Trigger an animation on the given entity.
     * @param entityId  the entity's network ID (from getId())
     * @param animName  short name: "melee_1"–"melee_4", "dash", "charge", "quick_explode"/"explode"/"move"
     */
    public static void triggerAnimation(int entityId, String animName) {
        // IDs of zero or below and null names are ignored, so the -1 marker can never be a stored
        // key. A new trigger replaces any running animation and restarts its clock.
        if (entityId <= 0 || animName == null) return;
        ACTIVE_ANIMS.put(entityId, animName);
        ANIM_START_TIMES.put(entityId, System.currentTimeMillis());
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

}
