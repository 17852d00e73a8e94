// Stand-in for Minecraft's HorseRenderer in this project: draws a horse with the texture of its coat.
package net.minecraft.client.renderer.entity;

import java.util.Locale;

import net.minecraft.client.model.animal.equine.HorseModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.entity.animal.equine.Variant;

public class HorseRenderer extends AbstractHorseRenderer<Horse, HorseRenderState, HorseModel> {
    /**
     * Unlike Minecraft's HorseRenderer, which adds markings and armor layers itself, this stub
     * adds none; only layers given through addLayer are submitted.
     */
    public HorseRenderer(EntityRendererProvider.Context context) {
        super(context, new HorseModel(new ModelPart()), new HorseModel(new ModelPart()));
    }

    @Override
    public HorseRenderState createRenderState() {
        return new HorseRenderState();
    }

    @Override
    public Identifier getTextureLocation(HorseRenderState state) {
        return Identifier.withDefaultNamespace("textures/entity/horse/horse_" + state.variant.name().toLowerCase(Locale.ROOT) + ".png");
    }

    @Override
    public void extractRenderState(Horse horse, HorseRenderState state, float partialTick) {
        super.extractRenderState(horse, state, partialTick);
        Variant variant = horse.get(DataComponents.HORSE_VARIANT);
        state.variant = variant != null ? variant : Variant.WHITE;
    }
}
