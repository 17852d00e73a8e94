// Stand-in for Minecraft's AbstractEquineModel in this project: the horse-like model, with its body and the head
// parts that hang from it.
package net.minecraft.client.model.animal.equine;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public abstract class AbstractEquineModel<T extends LivingEntityRenderState> extends EntityModel<T> {
    private final ModelPart body = new ModelPart();
    private final ModelPart headParts = new ModelPart();

    protected AbstractEquineModel(ModelPart root) {
        super(root);
    }
}
