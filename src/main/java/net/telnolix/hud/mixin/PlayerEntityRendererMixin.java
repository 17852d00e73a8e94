/*
 * Adjusts player rendering in two hooks. After vanilla extracts a client player's render state,
 * the first hook does two things. It overwrites the id, name and label height. It then applies
 * armor look, helmet hiding, yaw blending, hand swapping and wings. When the name is submitted,
 * the second hook finds the player again by the stored id and draws the tag through
 * NameTagRenderer in place of vanilla.
 */
package net.telnolix.hud.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import net.telnolix.hud.overlay.ArmorLook;
import net.telnolix.hud.overlay.NameTagRenderer;
import net.telnolix.hud.overlay.PlayerInfoCache;
import net.telnolix.hud.overlay.PoseSync;
import net.telnolix.hud.overlay.SkinConfig;
import net.telnolix.hud.overlay.WingManager;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public class PlayerEntityRendererMixin {

    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V", at = @At("TAIL"))
    private void forcePlayerNameLabelState(Avatar avatar, AvatarRenderState state, float tickDelta, CallbackInfo ci) {
        if (!(avatar instanceof AbstractClientPlayer clientPlayer)) {
            return;
        }

        // The label hook later uses this id to find the entity. The UUID is also recorded under
        // the same id in PlayerInfoCache.
        state.id = clientPlayer.getId();
        // nameTag is set whatever vanilla left there, so every client player carries a label.
        state.nameTag = clientPlayer.getDisplayName();
        PlayerInfoCache.putEntityUuid(clientPlayer.getId(), clientPlayer.getUUID());

        // The label sits 0.5 above this height. Sneaking gives 2.0, and a standing player 1.8 tall
        // gives 2.3. A zero height falls back to 1.8, which also gives 2.3.
        float f = clientPlayer.isShiftKeyDown() ? 1.5F : (clientPlayer.getBbHeight() > 0.0F ? clientPlayer.getBbHeight() : 1.8F);
        state.nameTagAttachment = new Vec3(0.0, f + 0.5F, 0.0);

        if (clientPlayer.isLocalPlayer()) {
            ArmorLook.applyLook(clientPlayer, state);
        }

        // Hide the local player's helmet when configured
        if (clientPlayer.isLocalPlayer() && SkinConfig.hideHelmet) {
            state.headEquipment = ItemStack.EMPTY;
        }

        // ── Yaw blend ────────────────────────────────────────────────
        state.bodyRot = PoseSync.blendYaw(clientPlayer.getId(), state.bodyRot);

        // ── Swap held items between hands ────────────────────────────
        if (PoseSync.isItemLeft(clientPlayer.getId())) {
            // When PoseSync flags the player, each hand's item is rendered in the opposite hand's
            // slot with that slot's display context. Copies of the stacks go into the state, and
            // both arm poses are reset to EMPTY.
            ItemModelResolver resolver = Minecraft.getInstance().getItemModelResolver();
            ItemStack rightStack = clientPlayer.getItemHeldByArm(HumanoidArm.RIGHT);
            ItemStack leftStack = clientPlayer.getItemHeldByArm(HumanoidArm.LEFT);
            resolver.updateForLiving(state.leftHandItemState, rightStack, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, clientPlayer);
            resolver.updateForLiving(state.rightHandItemState, leftStack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, clientPlayer);
            state.leftHandItemStack = rightStack.copy();
            state.rightHandItemStack = leftStack.copy();
            state.leftArmPose = HumanoidModel.ArmPose.EMPTY;
            state.rightArmPose = HumanoidModel.ArmPose.EMPTY;
        }

        // Wings are applied last, after every other state field here has been set.
        WingManager.applyToState(clientPlayer, state, tickDelta);
    }

    /**
     * Vanilla label drawing is skipped only when the id resolves to a client player in the current
     * level. Otherwise, or with no level, vanilla runs.
     */
    @Inject(method = "submitNameDisplay(Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/SubmitNodeCollector;Lnet/minecraft/client/renderer/state/level/CameraRenderState;)V", at = @At("HEAD"), cancellable = true)
    private void renderCustomPlayerLabel(AvatarRenderState state, PoseStack matrices, SubmitNodeCollector queue, CameraRenderState cameraState, CallbackInfo ci) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        if (level.getEntity(state.id) instanceof AbstractClientPlayer clientPlayer) {
            // The cancel comes before the invisibility check, so a hidden player gets no tag at
            // all rather than the vanilla one.
            ci.cancel();

            // Hide name tags of players invisible to the local player
            if (hidesName(clientPlayer)) return;

            NameTagRenderer.renderNameTag(state, state.nameTag, matrices, queue, cameraState);
        }
    }

    /**
     * Never hides the local player's own tag, and hides nothing when there is no local player. A
     * player scaled below 0.1 keeps its tag even when invisible to the local player.
     */
    private static boolean hidesName(AbstractClientPlayer player) {
        LocalPlayer local = Minecraft.getInstance().player;
        return player != local && local != null && player.getScale() >= 0.1f && player.isInvisibleTo(local);
    }
}
