// Stand-in for Minecraft's AvatarRenderer in this project: the renderer of players (player model and state). It
// fills the id, skin, name, worn armour and held items, records the worn pieces, head item and held items its layers
// draw, and the name (and score line) as the name display. Its armour layer draws the worn pieces' equipment assets.
package net.minecraft.client.renderer.entity.player;

import java.util.Locale;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class AvatarRenderer<T extends Avatar> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer() {
        // The model is always the wide-arm player mesh here, with no slim-arm choice, and armour
        // is the only layer added, where the game also adds held-item, custom-head, cape and other
        // layers.
        super(AvatarRenderState::new, new PlayerModel(HumanoidModel.createMesh(new CubeDeformation(0.0F)).getRoot().bake(64, 64)));
        addLayer(new HumanoidArmorLayer<>(this, new EquipmentLayerRenderer(new EquipmentAssetManager())));
    }

    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return state.skin.texture();
    }

    @Override
    public void extractRenderState(T avatar, AvatarRenderState state, float partialTick) {
        super.extractRenderState(avatar, state, partialTick);
        state.id = avatar.getId();
        if (avatar instanceof AbstractClientPlayer player) state.skin = player.getSkin();
        state.nameTag = avatar.getDisplayName();
        state.nameTagAttachment = new Vec3(0.0, avatar.getBbHeight() + 0.5, 0.0);
        state.headEquipment = avatar.getItemBySlot(EquipmentSlot.HEAD);
        state.chestEquipment = avatar.getItemBySlot(EquipmentSlot.CHEST);
        state.legsEquipment = avatar.getItemBySlot(EquipmentSlot.LEGS);
        state.feetEquipment = avatar.getItemBySlot(EquipmentSlot.FEET);
        ItemModelResolver resolver = Minecraft.getInstance().getItemModelResolver();
        ItemStack right = avatar.getItemHeldByArm(HumanoidArm.RIGHT);
        ItemStack left = avatar.getItemHeldByArm(HumanoidArm.LEFT);
        resolver.updateForLiving(state.rightHandItemState, right, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, avatar);
        resolver.updateForLiving(state.leftHandItemState, left, ItemDisplayContext.THIRD_PERSON_LEFT_HAND, avatar);
        state.rightHandItemStack = right.copy();
        state.leftHandItemStack = left.copy();
        state.rightArmPose = right.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
        state.leftArmPose = left.isEmpty() ? HumanoidModel.ArmPose.EMPTY : HumanoidModel.ArmPose.ITEM;
    }

    /**
     * The model posed from the state (each turned part recorded as a pose: name and x, y, z rotation in radians); what
     * the player's armour, head-item and held-item layers draw: each worn piece, the head item, each held item; then the
     * model.
     */
    @Override
    public void submit(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        // Instead of drawing the model, this stub records text entries in the collector's list for
        // each turned part, each worn piece and each held item, then hands over to the shared
        // submit.
        Vector3f at = poseStack.last().pose().transformPosition(new Vector3f());
        model.setupAnim(state);
        String[] names = {"root", "head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};
        ModelPart[] parts = {model.root(), model.head, model.body, model.rightArm, model.leftArm, model.rightLeg, model.leftLeg};
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].xRot != 0.0F || parts[i].yRot != 0.0F || parts[i].zRot != 0.0F) {
                collector.submitted.add(new SubmitNodeCollector.Submitted("pose", at, String.format(Locale.ROOT, "%s %.2f,%.2f,%.2f",
                        names[i], parts[i].xRot, parts[i].yRot, parts[i].zRot)));
            }
        }
        String[] slots = {"HEAD", "CHEST", "LEGS", "FEET"};
        ItemStack[] worn = {state.headEquipment, state.chestEquipment, state.legsEquipment, state.feetEquipment};
        for (int i = 0; i < slots.length; i++) {
            if (!worn[i].isEmpty()) collector.submitted.add(new SubmitNodeCollector.Submitted("worn", at, slots[i] + " " + worn[i]));
        }
        if (!state.headItem.isEmpty()) state.headItem.submit(poseStack, collector, state.lightCoords, 0, 0);
        if (!state.rightHandItemStack.isEmpty()) collector.submitted.add(new SubmitNodeCollector.Submitted("held", at, "RIGHT " + state.rightHandItemStack));
        if (!state.leftHandItemStack.isEmpty()) collector.submitted.add(new SubmitNodeCollector.Submitted("held", at, "LEFT " + state.leftHandItemStack));
        super.submit(state, poseStack, collector, cameraState);
    }

    /** The name, with the score line under it when the state has one. */
    @Override
    protected void submitNameDisplay(AvatarRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        if (state.scoreText != null) {
            Vec3 at = state.nameTagAttachment != null ? state.nameTagAttachment : Vec3.ZERO;
            Vector3f pos = poseStack.last().pose().transformPosition(new Vector3f((float) at.x, (float) at.y - 0.25F, (float) at.z));
            collector.submitted.add(new SubmitNodeCollector.Submitted("nametag", pos, state.scoreText.getString()));
        }
        super.submitNameDisplay(state, poseStack, collector, cameraState);
    }
}
