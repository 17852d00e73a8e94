// Stand-in for GeckoLib's RenderPassInfo in this project: one render pass (its state, pose, camera and light),
// handed to the renderer's pose hook.
package com.geckolib.renderer.base;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.state.level.CameraRenderState;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, PoseStack poseStack, CameraRenderState cameraState,
        int packedLight) {
}
