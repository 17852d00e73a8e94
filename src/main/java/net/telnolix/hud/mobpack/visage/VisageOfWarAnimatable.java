/*
 * Animates visage_of_war entities on the client using two shared maps keyed by entity ID.
 * triggerAnimation records a name and the time it began. On each evaluation, the controller plays
 * that name while less time has passed than its table duration. After that it clears both entries
 * and picks the pursue loop or the hover loop from the entity's motion. Short names and full
 * animation.visage_of_war.* names are treated alike, and unlisted names are played as given.
 */
package net.telnolix.hud.mobpack.visage;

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
 * GeckoLib animatable for knglcraft:visage_of_war.
 * <p>
 * Active anims are keyed by entity ID so multiple Visages animate independently.
 * </p>
 */
@Environment(EnvType.CLIENT)
public class VisageOfWarAnimatable implements GeoAnimatable {

    /**
     * GeckoLib reads this cache through getAnimatableInstanceCache. There is one cache for each
     * animatable object.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Holds the running animation name for each entity and the millisecond time it started. The
     * two maps are written together by triggerAnimation and cleared together by the controller.
     */
    public static final Map<Integer, String> ACTIVE_ANIMS = new ConcurrentHashMap<>();
    public static final Map<Integer, Long> ANIM_START_TIMES = new ConcurrentHashMap<>();

    // -------------------------------------------------------------------------
    // Raw animation definitions
    // -------------------------------------------------------------------------

    private static final RawAnimation ANIM_IDLE        = RawAnimation.begin().thenLoop("animation.visage_of_war.hover");
    private static final RawAnimation ANIM_MOVE        = RawAnimation.begin().thenLoop("animation.visage_of_war.pursue");
    /**
     * Attack animations play once. The controller keeps requesting them only until their time from
     * getAnimDurationMs has elapsed.
     */
    private static final RawAnimation ANIM_SWEEP       = RawAnimation.begin().thenPlay("animation.visage_of_war.sweep");
    private static final RawAnimation ANIM_WIDE_CLEAVE = RawAnimation.begin().thenPlay("animation.visage_of_war.wide_cleave");
    private static final RawAnimation ANIM_HEAVY_CLEAVE= RawAnimation.begin().thenPlay("animation.visage_of_war.heavy_cleave");
    private static final RawAnimation ANIM_THRUST      = RawAnimation.begin().thenPlay("animation.visage_of_war.thrust");
    private static final RawAnimation ANIM_AERIAL_SWEEP= RawAnimation.begin().thenPlay("animation.visage_of_war.aerial_sweep");
    private static final RawAnimation ANIM_CHARGE      = RawAnimation.begin().thenPlay("animation.visage_of_war.charge");
    private static final RawAnimation ANIM_DESCENDING_CUT = RawAnimation.begin().thenPlay("animation.visage_of_war.descending_cut");

    // -------------------------------------------------------------------------
    // Animation duration table (milliseconds)
    // -------------------------------------------------------------------------

    private static long getAnimDurationMs(String animName) {
        // Returns how long a triggered name overrides locomotion. For example, "wide_cleave" holds
        // for 2710 ms and "aerial_sweep" for 900 ms. Null and any unlisted name, including "move",
        // fall to 800 ms, the same as "charge".
        if (animName == null) return 800L;
        return switch (animName) {
            case "sweep", "animation.visage_of_war.sweep"                   -> 1300L;
            case "wide_cleave", "animation.visage_of_war.wide_cleave"       -> 2710L;
            case "heavy_cleave", "animation.visage_of_war.heavy_cleave"     -> 3000L;
            case "thrust", "animation.visage_of_war.thrust"                 -> 1450L;
            case "aerial_sweep", "animation.visage_of_war.aerial_sweep"     -> 900L;
            case "charge", "animation.visage_of_war.charge"                 -> 800L;
            case "descending_cut", "animation.visage_of_war.descending_cut" -> 1920L;
            default -> 800L;
        };
    }

    private static RawAnimation getRawAnimation(String animName) {
        // Resolves a name to its animation using the same aliases as the duration table. Null
        // yields the hover loop.
        if (animName == null) return ANIM_IDLE;
        return switch (animName) {
            case "sweep", "animation.visage_of_war.sweep"                   -> ANIM_SWEEP;
            case "wide_cleave", "animation.visage_of_war.wide_cleave"       -> ANIM_WIDE_CLEAVE;
            case "heavy_cleave", "animation.visage_of_war.heavy_cleave"     -> ANIM_HEAVY_CLEAVE;
            case "thrust", "animation.visage_of_war.thrust"                 -> ANIM_THRUST;
            case "aerial_sweep", "animation.visage_of_war.aerial_sweep"     -> ANIM_AERIAL_SWEEP;
            case "charge", "animation.visage_of_war.charge"                 -> ANIM_CHARGE;
            case "descending_cut", "animation.visage_of_war.descending_cut" -> ANIM_DESCENDING_CUT;
            // The move aliases have no duration entry, so triggering "pursue" loops ANIM_MOVE for
            // 800 ms before motion decides again.
            case "move", "pursue", "animation.visage_of_war.pursue"         -> ANIM_MOVE;
            // Any other name goes to GeckoLib verbatim as a one-shot animation, rebuilt on each
            // call. For example, "spin" plays an animation named exactly "spin".
            default -> RawAnimation.begin().thenPlay(animName);
        };
    }

    // -------------------------------------------------------------------------
    // Controllers
    // -------------------------------------------------------------------------

    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar registrar) {
        // Adds one controller with a 4-tick transition. Its handler runs on each evaluation of
        // this animatable and returns the animation to continue.
        registrar.add(new AnimationController<>("controller", 4, state -> {
            Long instanceIdLong = state.getData(DataTickets.ANIMATABLE_INSTANCE_ID);
            // The instance ID serves as the entity's network ID, both for the world lookup and for
            // the maps. -1 means "none" and bypasses both.
            int entityId = instanceIdLong != null ? instanceIdLong.intValue() : -1;

            ClientLevel level = Minecraft.getInstance().level;
            Entity entity = (level != null && entityId != -1) ? level.getEntity(entityId) : null;

            String overrideAnim = entityId != -1 ? ACTIVE_ANIMS.get(entityId) : null;
            // An override beats pursue and hover while it lasts. If "heavy_cleave" is triggered at
            // T, it plays through T+2999. From T+3000 both entries are dropped and this pass
            // continues to locomotion.
            if (overrideAnim != null) {
                Long startTime = ANIM_START_TIMES.get(entityId);
                // If the start time is missing, the override is not played this pass and its name
                // stays stored.
                if (startTime != null) {
                    long elapsed = System.currentTimeMillis() - startTime;
                    long duration = getAnimDurationMs(overrideAnim);
                    if (elapsed < duration) {
                        return state.setAndContinue(getRawAnimation(overrideAnim));
                    } else {
                        ACTIVE_ANIMS.remove(entityId);
                        ANIM_START_TIMES.remove(entityId);
                    }
                }
            }

            boolean isWalking = state.isMoving();
            // If GeckoLib reports no motion, the entity itself is checked. It counts as moving if
            // the walk-animation flag is set, if the walk speed is over 0.01, or if its squared
            // horizontal move since the last tick is over 0.00005 (about 0.0071 blocks). If the
            // entity lookup failed, only state.isMoving counts.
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
     * @param animName  short name: "sweep", "wide_cleave", "heavy_cleave", "thrust",
     *                  "aerial_sweep", "charge", "descending_cut", "move"/"pursue"
     */
    public static void triggerAnimation(int entityId, String animName) {
        // IDs that are zero or negative and null names are rejected, which keeps the controller's
        // -1 marker out of the maps. Triggering again replaces the current animation and resets
        // its start time.
        if (entityId <= 0 || animName == null) return;
        ACTIVE_ANIMS.put(entityId, animName);
        ANIM_START_TIMES.put(entityId, System.currentTimeMillis());
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

}
