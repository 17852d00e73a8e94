// Stand-in for Minecraft's SubmitNodeCollector in this project: records what a world frame submits (geometry
// with its render type and vertex count, text with its position) instead of drawing it.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Vector3f;

public class SubmitNodeCollector {
    /** Fills one custom geometry submission. */
    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    /** One recorded submission: kind (geometry, text), where it stands in world space, and detail. */
    public record Submitted(String kind, Vector3f at, String detail) {
        @Override
        public String toString() {
            return kind + " " + at.x + "," + at.y + "," + at.z + " " + detail;
        }
    }

    public final List<Submitted> submitted = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        Counter counter = new Counter();
        renderer.render(poseStack.last(), counter);
        submitted.add(new Submitted("geometry", origin(poseStack), renderType + " " + counter.vertices + " vertices"));
    }

    public void submitText(PoseStack poseStack, float x, float y, FormattedCharSequence text, boolean dropShadow,
            Font.DisplayMode displayMode, int packedLight, int color, int backgroundColor, int outlineColor) {
        Vector3f at = poseStack.last().pose().transformPosition(new Vector3f(x, y, 0));
        submitted.add(new Submitted("text", at, text.text()));
    }

    /** Records a model part (and the parts under it) with its render type and box count; the sprite is never given here. */
    public void submitModelPart(ModelPart part, PoseStack poseStack, RenderType renderType, int packedLight, int packedOverlay,
            Object sprite) {
        submitted.add(new Submitted("part", origin(poseStack), renderType + " " + part.cubeCount() + " boxes"));
    }

    private static Vector3f origin(PoseStack poseStack) {
        return poseStack.last().pose().transformPosition(new Vector3f());
    }

    /** Counts the vertices a renderer emits. */
    private static final class Counter implements VertexConsumer {
        int vertices;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            vertices++;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            return this;
        }

        @Override
        public VertexConsumer setLight(int packedLight) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
