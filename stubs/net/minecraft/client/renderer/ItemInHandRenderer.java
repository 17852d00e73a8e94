// Stand-in for Minecraft's ItemInHandRenderer in this project: the first-person arms and held items. Each arm is
// recorded with the item in that hand and the light it is drawn with (block and sky, 0-240).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class ItemInHandRenderer {
    /** The main arm always shows; the off hand only when it holds something. */
    public void submitHandsWithItems(float partialTick, PoseStack poseStack, SubmitNodeCollector collector, LocalPlayer player,
            int packedLight) {
        submitArmWithItem(player, partialTick, InteractionHand.MAIN_HAND, player.getMainHandItem(), poseStack, collector, packedLight);
        if (!player.getOffhandItem().isEmpty()) {
            submitArmWithItem(player, partialTick, InteractionHand.OFF_HAND, player.getOffhandItem(), poseStack, collector, packedLight);
        }
    }

    private void submitArmWithItem(AbstractClientPlayer player, float partialTick, InteractionHand hand, ItemStack stack,
            PoseStack poseStack, SubmitNodeCollector collector, int packedLight) {
        Vector3f at = poseStack.last().pose().transformPosition(new Vector3f());
        collector.submitted.add(new SubmitNodeCollector.Submitted("hand", at,
                hand + " " + stack + " light " + (packedLight & 0xFFFF) + "/" + (packedLight >>> 16 & 0xFFFF)));
    }
}
