package net.telnolix.hud.mixin;

import net.telnolix.hud.overlay.PoseSync;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Yayınlanan pozu oyuncu modelinin parçalarına uygular.
 */
@Mixin(HumanoidModel.class)
public abstract class BipedEntityModelMixin {

    /**
     * Runs after the vanilla set-up so the pose blends from the model's own motion. Only avatar
     * states carry the entity id, which PlayerEntityRendererMixin sets; with no live pose for it
     * the model is left as vanilla posed it.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V", at = @At("TAIL"))
    private void applyBroadcastPose(HumanoidRenderState state, CallbackInfo ci) {
        if (state instanceof AvatarRenderState avatar) {
            PoseSync.applyPose(avatar.id, (HumanoidModel<?>) (Object) this);
        }
    }
}
