// Stand-in for Minecraft's ModelPart in this project: one posable part (pivot offset and rotation), its boxes and
// the named parts under it.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;

    /** One box of a part, in model units (1/16 block), and where its texture starts. */
    public record Cube(int texU, int texV, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
    }

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart() {
        this(List.of(), Map.of());
    }

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    /** Back at rest: the humanoid model's parts, the only ones reset, rest at the origin, unturned. */
    public void resetPose() {
        x = y = z = 0.0F;
        xRot = yRot = zRot = 0.0F;
    }

    public boolean isEmpty() {
        return cubes.isEmpty();
    }

    /** The boxes of this part and all parts under it. */
    public int cubeCount() {
        int count = cubes.size();
        for (ModelPart child : children.values()) count += child.cubeCount();
        return count;
    }

    /** Moves the pose to the part's pivot (model units are 1/16 block) and turns it by the part's rotation. */
    public void translateAndRotate(PoseStack poseStack) {
        poseStack.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) poseStack.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }
}
