// Stand-in for Minecraft's EntityRenderer in this project: makes a render state for an entity and fills it (age,
// box, light, name); a submitted frame records the name tag where it hangs.
package net.minecraft.client.renderer.entity;

import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    private final Supplier<S> stateFactory;

    public EntityRenderer(Supplier<S> stateFactory) {
        this.stateFactory = stateFactory;
    }

    /** A renderer made from the shared context; it makes its states itself (overrides createRenderState()). */
    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.stateFactory = null;
    }

    public S createRenderState() {
        return stateFactory.get();
    }

    public final S createRenderState(T entity, float partialTick) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTick);
        return state;
    }

    /** Copies what a frame shows of the entity: its age, box, light, and its custom name hung above the box. */
    public void extractRenderState(T entity, S state, float partialTick) {
        state.ageInTicks = entity.tickCount + partialTick;
        state.boundingBoxWidth = entity.getBbWidth();
        state.boundingBoxHeight = entity.getBbHeight();
        state.lightCoords = Minecraft.getInstance().getEntityRenderDispatcher().getPackedLightCoords(entity, partialTick);
        state.nameTag = entity.getCustomName();
        state.nameTagAttachment = state.nameTag != null ? new Vec3(0.0, entity.getBbHeight() + 0.5, 0.0) : null;
    }

    public boolean shouldRender(T entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return frustum.isVisible(entity.getBoundingBox());
    }

    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        if (state.nameTag != null) submitNameDisplay(state, poseStack, collector, cameraState);
    }

    /** Records the name tag at its attachment point. */
    protected void submitNameDisplay(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        Vec3 at = state.nameTagAttachment != null ? state.nameTagAttachment : Vec3.ZERO;
        Vector3f pos = poseStack.last().pose().transformPosition(new Vector3f((float) at.x, (float) at.y, (float) at.z));
        collector.submitted.add(new SubmitNodeCollector.Submitted("nametag", pos, state.nameTag.getString()));
    }
}
