// Stand-in for Minecraft's LivingEntityRenderState in this project: adds the model scale.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    public float scale = 1F;
}
