package net.telnolix.hud.mixin;

import net.telnolix.hud.overlay.ZoomController;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * MMORPG tarzı sağ omuz üçüncü şahıs kamerası + Raycasting Clipping.
 *
 * Runs at the TAIL of alignWithEntity and adjusts the position the vanilla
 * code has set, giving a right-shoulder camera.
 *
 * Uses Level.clip to keep the camera from clipping into blocks.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    @Shadow private Vec3 position;
    @Shadow private Quaternionf rotation;
    @Shadow private boolean detached;
    @Shadow private Level level;
    @Shadow private Entity entity;
    @Shadow protected abstract void move(float forwards, float up, float right);
    @Shadow protected abstract void setPosition(Vec3 pos);
    @Shadow @Final private Minecraft minecraft;

    /**
     * Inject after vanilla alignWithEntity to adjust position for shoulder-cam.
     */
    @Inject(method = "alignWithEntity(F)V", at = @At("TAIL"))
    private void applyActionRpgShoulderCamera(float partialTicks, CallbackInfo ci) {
        BlockGetter level = this.level;
        Entity playerEntity = this.entity;
        boolean mirrored = this.minecraft.options.getCameraType().isMirrored();

        // Acts only in the detached, non-mirrored (rear) view; first person and the front view
        // keep the vanilla position. A null entity also leaves it untouched.
        if (!this.detached || mirrored || playerEntity == null) {
            return; // Sadece arkadan bakış ve sağ omuz modunda çalışsın
        }

        // Sağ omuz için hedeflediğimiz ideal pozisyon (kameranın arkasında, sağa kaydırılmış)
        float cameraRightOffset = 0.85F; 
        // Offsets are in the camera's own frame (x right, y up). The no-hit branch passes the same
        // two values to move(), which takes (forwards, up, right), so both branches aim at the
        // same shoulder point.
        float cameraUpOffset = 0.18F;

        // Kameranın etrafında dönen offset vektörü (kamera rotasyonu içinde sağ omuza doğru kaydırıyoruz)
        Vector3f offset = new Vector3f(cameraRightOffset, cameraUpOffset, 0.0F);
        offset.rotate(this.rotation); // Kamera rotasyonunu uygula
        
        // Kameranın istenilen pozisyonu 
        Vec3 desiredPos = new Vec3(
                this.position.x + offset.x, 
                this.position.y + offset.y,
                this.position.z + offset.z
        );

        // Karakterin göz seviyesinden istenilen pozisyona doğru Raycast at
        // Engel varsa kamerayı engelin önüne al.
        Vec3 eyePos = playerEntity.getEyePosition();
        
        // The ray starts at the eye, not the camera, so a block between the player and the
        // shoulder point is found even if the vanilla position is already inside it. Fluids are
        // ignored, so water does not pull the camera in.
        HitResult hitResult = level.clip(new ClipContext(
                eyePos,
                desiredPos,
                ClipContext.Block.VISUAL,
                ClipContext.Fluid.NONE,
                playerEntity
        ));

        // On a hit the camera is placed along the eye-to-target line, so the vanilla pull-back
        // distance is replaced as well, not just the shoulder offset.
        if (hitResult.getType() != HitResult.Type.MISS) {
            // Bir engele çarptık, kamerayı engelin biraz önüne al
            Vec3 hitPos = hitResult.getLocation();
            Vec3 diff = hitPos.subtract(eyePos);
            // Duvara 0.15 blok kalacak kadar yaklaş
            double safeDistance = Math.max(0.1, diff.length() - 0.15);
            Vec3 safePos = eyePos.add(diff.normalize().scale(safeDistance));
            setPosition(safePos);
        } else {
            // Engel yok, normal (sağ omuz) offsetli pozisyonu uygula
            this.move(0.0F, cameraUpOffset, cameraRightOffset);
        }
    }

    /**
     * Inject at RETURN of calculateFov to multiply the smooth zoom factor into the final FOV.
     */
    @Inject(method = "calculateFov(F)F", at = @At("RETURN"), cancellable = true)
    private void applyOptifineSmoothZoom(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Get the smooth zoom factor
        float smoothFov = ZoomController.updateZoom();
        
        // If zoom is active (< 1.0), apply it multiplicatively to the computed FOV.
        // At smoothFov=1.0 (no zoom): final = vanillaFov * 1.0 = vanillaFov (no change)
        // At smoothFov=0.5 (2× zoom): final = vanillaFov * 0.5 = half the FOV
        if (smoothFov < 0.999F) {
            // updateZoom runs on every FOV calculation, even when no zoom applies. The 0.999
            // cutoff leaves the FOV alone when the factor is only a float step below 1.0.
            float vanillaFov = cir.getReturnValue(); // FOV computed so far
            cir.setReturnValue(vanillaFov * smoothFov);
        }
    }
}
