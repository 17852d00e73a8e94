// Stand-in for Minecraft's LivingEntityRenderState in this project: adds the model scale.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;

public class LivingEntityRenderState extends EntityRenderState {
    public float scale = 1F;
    public float bodyRot;
    public final ItemStackRenderState headItem = new ItemStackRenderState();
}
