// Stand-in for Minecraft's ItemStackRenderState in this project: the item model picked for one frame; submit
// records it.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Vector3f;

public class ItemStackRenderState {
    ItemStack stack = ItemStack.EMPTY;
    ItemDisplayContext context = ItemDisplayContext.NONE;

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void clear() {
        stack = ItemStack.EMPTY;
        context = ItemDisplayContext.NONE;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, int packedOverlay, int outlineColor) {
        Vector3f at = poseStack.last().pose().transformPosition(new Vector3f());
        // Light, overlay and outline are ignored here; only the stack and display context are
        // recorded, where the game draws the item model's layers.
        collector.submitted.add(new SubmitNodeCollector.Submitted("item", at, stack + " " + context));
    }
}
