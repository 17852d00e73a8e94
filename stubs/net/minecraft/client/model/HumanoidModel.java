// Stand-in for Minecraft's HumanoidModel in this project: the six body parts under the root.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

public class HumanoidModel<S extends HumanoidRenderState> extends EntityModel<S> {
    public final ModelPart head = new ModelPart();
    public final ModelPart body = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();
    public final ModelPart rightLeg = new ModelPart();
    public final ModelPart leftLeg = new ModelPart();

    public HumanoidModel(ModelPart root) {
        super(root);
    }

    /** Poses the parts from the render state: every part back at rest, then the body turns by the state's body rotation. */
    public void setupAnim(S state) {
        for (ModelPart part : List.of(root(), head, body, rightArm, leftArm, rightLeg, leftLeg)) part.resetPose();
        body.yRot = state.bodyRot * ((float) Math.PI / 180F);
    }

    /** How an arm is held; EMPTY is the plain hanging arm. */
    public enum ArmPose {
        EMPTY, ITEM
    }
}
