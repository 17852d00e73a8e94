/*
 * Exposes the equine model's private body and headParts model parts through Mixin-generated
 * getters; the head getter reads the headParts field.
 */
package net.telnolix.hud.mixin;

import net.minecraft.client.model.animal.equine.AbstractEquineModel;
import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractEquineModel.class)
public interface AbstractHorseEntityModelAccessor {
    @Accessor("body")
    ModelPart telnolix$getBody();

    @Accessor("headParts")
    ModelPart telnolix$getHead();
}
