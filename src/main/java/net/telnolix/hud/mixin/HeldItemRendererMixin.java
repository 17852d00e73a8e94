/*
 * Raises the packed light value used for first-person arm and item rendering to at least fixed
 * block and sky levels, leaving higher values unchanged.
 */
package net.telnolix.hud.mixin;

import net.minecraft.client.renderer.ItemInHandRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(ItemInHandRenderer.class)
public class HeldItemRendererMixin {

    @ModifyVariable(
        method = "submitArmWithItem",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 0
    )
    private int boostFirstPersonLight(int light) {
        // Block light is in the low 16 bits and sky light in the high 16. For example, 0x00300010
        // becomes sky 240 and block 208.
        int blockLight = light & 0xFFFF;
        int skyLight = (light >> 16) & 0xFFFF;
        
        blockLight = Math.max(blockLight, 208);
        skyLight = Math.max(skyLight, 240);
        
        return (skyLight << 16) | blockLight;
    }
}
