// Stand-in for Minecraft's HorseModel in this project: the horse's model.
package net.minecraft.client.model.animal.equine;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HorseRenderState;

public class HorseModel extends AbstractEquineModel<HorseRenderState> {
    public HorseModel(ModelPart root) {
        super(root);
    }
}
