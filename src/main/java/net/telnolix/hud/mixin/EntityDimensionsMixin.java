/*
 * Replaces the sizes of four mob types on the client, with other living entities falling through
 * to the original code. getDefaultDimensions and getDimensions both return the same fixed table of
 * width, height and eye height. A tick hook calls refreshDimensions whenever the bounding box
 * height is more than 0.2 away from that table's height. The heights in the tick checks must match
 * the table, or the refresh would keep firing.
 */
package net.telnolix.hud.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.breeze.Breeze;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.skeleton.WitherSkeleton;
import net.minecraft.world.entity.monster.zombie.Husk;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(LivingEntity.class)
public abstract class EntityDimensionsMixin {

    /**
     * Overrides the default dimensions of wither skeletons, piglin brutes, husks and breezes.
     */
    @Inject(method = "getDefaultDimensions", at = @At("HEAD"), cancellable = true)
    private void adjustCustomBossAndMobBaseDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // The cast goes through Object because the mixin class is not a LivingEntity subtype at
        // compile time, though at runtime this is the target entity.
        LivingEntity entity = (LivingEntity) (Object) this;
        // When no branch matches, no return value is set, so the original method runs normally.
        if (entity instanceof WitherSkeleton) {
            // Width 2.4, height 6.0, eye height 5.2; scalable dimensions, unlike fixed ones, can
            // still be scaled.
            cir.setReturnValue(EntityDimensions.scalable(2.4f, 6.0f).withEyeHeight(5.2f));
        } else if (entity instanceof PiglinBrute) {
            cir.setReturnValue(EntityDimensions.scalable(1.4f, 3.4f).withEyeHeight(2.8f));
        } else if (entity instanceof Husk) {
            cir.setReturnValue(EntityDimensions.scalable(0.9f, 2.2f).withEyeHeight(1.9f));
        } else if (entity instanceof Breeze) {
            cir.setReturnValue(EntityDimensions.scalable(1.0f, 2.4f).withEyeHeight(2.0f));
        }
    }

    /**
     * Overrides the current dimensions of wither skeletons, piglin brutes, husks and breezes.
     */
    @Inject(method = "getDimensions", at = @At("HEAD"), cancellable = true)
    private void adjustCustomBossAndMobDimensions(Pose pose, CallbackInfoReturnable<EntityDimensions> cir) {
        // Duplicates the table above; any size change must be made here, in getDefaultDimensions
        // and in the tick checks together.
        LivingEntity entity = (LivingEntity) (Object) this;
        // The pose argument is ignored, so every pose gets the same box.
        if (entity instanceof WitherSkeleton) {
            cir.setReturnValue(EntityDimensions.scalable(2.4f, 6.0f).withEyeHeight(5.2f));
        } else if (entity instanceof PiglinBrute) {
            cir.setReturnValue(EntityDimensions.scalable(1.4f, 3.4f).withEyeHeight(2.8f));
        } else if (entity instanceof Husk) {
            cir.setReturnValue(EntityDimensions.scalable(0.9f, 2.2f).withEyeHeight(1.9f));
        } else if (entity instanceof Breeze) {
            cir.setReturnValue(EntityDimensions.scalable(1.0f, 2.4f).withEyeHeight(2.0f));
        }
    }

    /**
     * Refreshes the dimensions whenever the bounding box height no longer matches the overridden one.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void ensureDimensionsCalculated(CallbackInfo ci) {
        // Runs at the start of every tick, before the original tick logic.
        LivingEntity entity = (LivingEntity) (Object) this;
        if (entity instanceof WitherSkeleton) {
            // Example: a box height of 5.9 differs by 0.1 and is kept, while a box height of 2.5
            // differs by 3.5 and triggers a refresh to the 6.0 height.
            if (Math.abs(entity.getBoundingBox().getYsize() - 6.0) > 0.2) {
                entity.refreshDimensions();
            }
        } else if (entity instanceof PiglinBrute) {
            // The target of 3.4 must match the piglin brute height in both dimension methods.
            if (Math.abs(entity.getBoundingBox().getYsize() - 3.4) > 0.2) {
                entity.refreshDimensions();
            }
        } else if (entity instanceof Husk) {
            // The target of 2.2 must match the husk height.
            if (Math.abs(entity.getBoundingBox().getYsize() - 2.2) > 0.2) {
                entity.refreshDimensions();
            }
        } else if (entity instanceof Breeze) {
            // The target of 2.4 must match the breeze height.
            if (Math.abs(entity.getBoundingBox().getYsize() - 2.4) > 0.2) {
                entity.refreshDimensions();
            }
        }
    }
}
