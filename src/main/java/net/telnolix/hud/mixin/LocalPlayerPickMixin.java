/*
 * Replaces the local player's pick result while the camera is in the rear third-person view, so
 * the target follows where the camera looks. It first casts a 64-block ray from the camera to find
 * an aim point. It then casts a second ray from the player's eye toward that point, within the
 * caller's ranges. The result is built from that second ray as an entity hit, a block hit or a
 * miss. In other camera modes, or without a level, it returns without cancelling and the original
 * pick runs.
 */
package net.telnolix.hud.mixin;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LocalPlayer.class)
public abstract class LocalPlayerPickMixin {

    @Inject(method = "pick(Lnet/minecraft/world/entity/Entity;DDF)Lnet/minecraft/world/phys/HitResult;", at = @At("HEAD"), cancellable = true)
    private static void alignShoulderTpsCrosshair(Entity camera, double blockRange, double entityRange, float partialTick, CallbackInfoReturnable<HitResult> cir) {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.level == null || camera == null) return;

        // First person and the front view fall through uncancelled.
        if (client.options.getCameraType() != CameraType.THIRD_PERSON_BACK) return;

        Vec3 cameraOrigin = client.gameRenderer.mainCamera().position();
        Vec3 cameraLook = camera.getViewVector(partialTick);
        double farRayDistance = 64.0D;
        Vec3 farRayEnd = cameraOrigin.add(cameraLook.scale(farRayDistance));

        HitResult cameraBlock = client.level.clip(new ClipContext(
            cameraOrigin,
            farRayEnd,
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.NONE,
            camera
        ));
        // The entity search is capped at the block hit, passed as a squared distance. A wall 10
        // blocks away gives 100, so entities behind it are ignored; with no block hit the cap is
        // 64² = 4096.
        EntityHitResult cameraEntity = ProjectileUtil.getEntityHitResult(
            camera,
            cameraOrigin,
            farRayEnd,
            new AABB(cameraOrigin, farRayEnd).inflate(1.0D),
            EntitySelector.CAN_BE_PICKED.and(entity -> entity != camera && !entity.isSpectator()),
            cameraBlock == null || cameraBlock.getType() == HitResult.Type.MISS
                ? farRayDistance * farRayDistance
                : cameraOrigin.distanceToSqr(cameraBlock.getLocation())
        );

        // Aim point preference: entity hit, then block hit, then the far end of the camera ray.
        Vec3 aimPoint = cameraEntity != null
            ? cameraEntity.getLocation()
            : cameraBlock != null && cameraBlock.getType() != HitResult.Type.MISS
                ? cameraBlock.getLocation()
                : farRayEnd;

        Vec3 eyeOrigin = camera.getEyePosition(partialTick);
        Vec3 eyeLook = aimPoint.subtract(eyeOrigin);
        double eyeLookLength = eyeLook.length();
        // If the aim point is practically at the eye, normalising would divide by almost zero, so
        // the camera's look vector is used instead.
        if (eyeLookLength > 1.0E-5D) {
            eyeLook = eyeLook.scale(1.0D / eyeLookLength);
        } else {
            eyeLook = cameraLook;
        }

        // The eye ray reaches the larger range; each range is enforced separately below.
        double pickDistance = Math.max(blockRange, entityRange);
        Vec3 eyeRayEnd = eyeOrigin.add(eyeLook.scale(pickDistance));
        HitResult eyeBlock = client.level.clip(new ClipContext(
            eyeOrigin,
            eyeRayEnd,
            ClipContext.Block.OUTLINE,
            ClipContext.Fluid.NONE,
            camera
        ));
        EntityHitResult eyeEntity = ProjectileUtil.getEntityHitResult(
            camera,
            eyeOrigin,
            eyeRayEnd,
            camera.getBoundingBox().expandTowards(eyeLook.scale(pickDistance)).inflate(1.0D),
            EntitySelector.CAN_BE_PICKED.and(entity -> entity != camera && !entity.isSpectator()),
            eyeBlock == null || eyeBlock.getType() == HitResult.Type.MISS
                ? pickDistance * pickDistance
                : eyeOrigin.distanceToSqr(eyeBlock.getLocation())
        );

        // The eye ray can miss an entity the camera ray found. That entity is accepted if it is
        // within entity range of the eye and nearer than any block the eye ray hit.
        if (eyeEntity == null && cameraEntity != null) {
            double cameraEntityDistance = eyeOrigin.distanceToSqr(cameraEntity.getLocation());
            if (cameraEntityDistance <= entityRange * entityRange && cameraEntityDistance < (eyeBlock == null || eyeBlock.getType() == HitResult.Type.MISS
                    ? pickDistance * pickDistance
                    : eyeOrigin.distanceToSqr(eyeBlock.getLocation()))) {
                eyeEntity = cameraEntity;
            }
        }

        if (eyeEntity != null && eyeOrigin.distanceToSqr(eyeEntity.getLocation()) <= entityRange * entityRange) {
            cir.setReturnValue(eyeEntity);
            return;
        }

        // A block hit beyond block range becomes a miss at the same location. Its face is the axis
        // direction nearest the eye-to-hit vector, so the caller gets a position but no reachable
        // block.
        if (eyeBlock != null && eyeBlock.getType() != HitResult.Type.MISS) {
            if (eyeOrigin.distanceToSqr(eyeBlock.getLocation()) <= blockRange * blockRange) {
                cir.setReturnValue(eyeBlock);
            } else {
                Vec3 missLocation = eyeBlock.getLocation();
                Vec3 missVector = missLocation.subtract(eyeOrigin);
                Direction missDirection = Direction.getApproximateNearest(missVector.x, missVector.y, missVector.z);
                cir.setReturnValue(BlockHitResult.miss(missLocation, missDirection, BlockPos.containing(missLocation)));
            }
            return;
        }

        // Nothing was hit in range, so a miss is reported at the end of the eye ray.
        cir.setReturnValue(BlockHitResult.miss(
            eyeRayEnd,
            Direction.getApproximateNearest(eyeLook.x, eyeLook.y, eyeLook.z),
            BlockPos.containing(eyeRayEnd)
        ));
    }
}
