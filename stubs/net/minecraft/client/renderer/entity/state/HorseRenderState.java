// Stand-in for Minecraft's HorseRenderState in this project: a horse's render state (its coat).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.animal.equine.Variant;

public class HorseRenderState extends LivingEntityRenderState {
    public Variant variant = Variant.WHITE;
}
