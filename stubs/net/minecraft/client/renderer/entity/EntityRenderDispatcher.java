// Stand-in for Minecraft's EntityRenderDispatcher in this project: hands out a renderer per entity kind (players
// and horses have their own, made on first use with the layers mods register), culls, and submits an entity at
// its place in the world.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityRenderLayerRegistrationCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.equine.Horse;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class EntityRenderDispatcher {
    private final EntityRenderer<Entity, EntityRenderState> plain = new EntityRenderer<>(EntityRenderState::new);
    private final EntityRenderer<Entity, LivingEntityRenderState> living = new EntityRenderer<>(LivingEntityRenderState::new);
    private AvatarRenderer<Avatar> avatar;
    private HorseRenderer horse;

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T, ?> getRenderer(T entity) {
        if (entity instanceof Avatar) {
            if (avatar == null) avatar = withModLayers(EntityTypes.PLAYER, new AvatarRenderer<>());
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) avatar;
        }
        if (entity instanceof Horse) {
            if (horse == null) horse = withModLayers(EntityTypes.HORSE, new HorseRenderer(new EntityRendererProvider.Context()));
            return (EntityRenderer<? super T, ?>) (EntityRenderer<?, ?>) horse;
        }
        return entity instanceof LivingEntity ? living : plain;
    }

    /** A living renderer just made gets the layers that mods register for its entity type (Fabric's callback). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <R extends LivingEntityRenderer<?, ?, ?>> R withModLayers(EntityType<? extends LivingEntity> type, R renderer) {
        LivingEntityRenderLayerRegistrationCallback.EVENT.invoker().registerRenderLayers(type, renderer,
                layer -> ((LivingEntityRenderer) renderer).addLayer((RenderLayer) layer), new EntityRendererProvider.Context());
        return renderer;
    }

    /** The light of the client's world (the stand-in client sets it; fully lit, sky 15 and block 15, by default). */
    public <E extends Entity> int getPackedLightCoords(E entity, float partialTick) {
        ClientLevel level = Minecraft.getInstance().level;
        return level != null ? level.skyLight << 20 | level.blockLight << 4 : 15 << 20 | 15 << 4;
    }

    public <E extends Entity> boolean shouldRender(E entity, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        return getRenderer(entity).shouldRender(entity, frustum, cameraX, cameraY, cameraZ);
    }

    /** Records the entity by name where it stands, then extracts its render state for the frame and submits it there. */
    public <E extends Entity> void submit(E entity, float partialTick, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        submit(getRenderer(entity), entity, partialTick, poseStack, collector, cameraState);
    }

    private static <E extends Entity, S extends EntityRenderState> void submit(EntityRenderer<? super E, S> renderer, E entity,
            float partialTick, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        S state = renderer.createRenderState(entity, partialTick);
        Vec3 pos = entity.getPosition(partialTick);
        poseStack.pushPose();
        poseStack.translate(pos.x, pos.y, pos.z);
        collector.submitted.add(new SubmitNodeCollector.Submitted("entity", new Vector3f((float) pos.x, (float) pos.y, (float) pos.z),
                entity.getName().getString()));
        renderer.submit(state, poseStack, collector, cameraState);
        poseStack.popPose();
    }
}
