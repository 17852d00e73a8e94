// Stand-in for Minecraft's GameRenderer in this project: the world part of a frame. It picks what the crosshair is
// on, sets the camera at the camera entity, takes the field of view, and submits the entities in view and, in first
// person, the hands.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.state.GameRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera;
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final GameRenderState gameRenderState = new GameRenderState();
    private float fov;

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.mainCamera = new Camera(minecraft);
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    /** The field of view of the last frame, in degrees. */
    public float fov() {
        return fov;
    }

    /** What the crosshair is on: the local player's pick from the camera entity. */
    public void pick(float partialTick) {
        Entity cameraEntity = minecraft.getCameraEntity();
        if (cameraEntity == null || minecraft.level == null || minecraft.player == null) return;
        minecraft.hitResult = minecraft.player.raycastHitResult(partialTick, cameraEntity);
    }

    /** Submits one world frame into the collector; the camera entity itself is left out in first person. */
    public void renderLevel(float partialTick, PoseStack poseStack, SubmitNodeCollector collector) {
        Entity cameraEntity = minecraft.getCameraEntity();
        if (cameraEntity == null || minecraft.level == null) return;
        pick(partialTick);
        mainCamera.setup(minecraft.level, cameraEntity, !minecraft.options.getCameraType().isFirstPerson(), partialTick);
        fov = mainCamera.calculateFov(partialTick);

        CameraRenderState cameraState = gameRenderState.levelRenderState.cameraRenderState;
        Vec3 cam = mainCamera.position();
        cameraState.pos = cam;
        cameraState.xRot = mainCamera.xRot();
        cameraState.yRot = mainCamera.yRot();
        cameraState.orientation = new Quaternionf(mainCamera.rotation());
        // The view reaches the render distance (16 blocks a chunk) every way.
        cameraState.cullFrustum = new Frustum(new AABB(cam, cam).inflate(minecraft.options.getEffectiveRenderDistance() * 16.0));

        EntityRenderDispatcher dispatcher = minecraft.getEntityRenderDispatcher();
        for (Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity == cameraEntity && !mainCamera.isDetached()) continue;
            if (dispatcher.shouldRender(entity, cameraState.cullFrustum, cam.x, cam.y, cam.z)) {
                dispatcher.submit(entity, partialTick, poseStack, collector, cameraState);
            }
        }
        if (!mainCamera.isDetached() && minecraft.player != null) {
            itemInHandRenderer.submitHandsWithItems(partialTick, poseStack, collector, minecraft.player,
                    dispatcher.getPackedLightCoords(minecraft.player, partialTick));
        }
    }
}
