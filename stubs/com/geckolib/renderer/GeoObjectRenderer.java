// Stand-in for GeckoLib's GeoObjectRenderer in this project: draws a GeckoLib model for a plain object. A render
// pass makes the state for the object's instance, runs the pose hook and records the model with its render type.
package com.geckolib.renderer;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.geckolib.renderer.base.RenderPassInfo;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

import org.joml.Vector3f;

public abstract class GeoObjectRenderer<T extends GeoAnimatable, O, R extends GeoRenderState> {
    private final GeoModel<T> model;

    protected GeoObjectRenderer(GeoModel<T> model) {
        this.model = model;
    }

    public abstract long getInstanceId(T animatable, O data);

    public abstract void adjustRenderPose(RenderPassInfo<R> renderPassInfo);

    public abstract Identifier getTextureLocation(R state);

    public abstract RenderType getRenderType(R state, Identifier texture);

    @SuppressWarnings("unchecked")
    public void performRenderPass(T animatable, O data, PoseStack poseStack, SubmitNodeCollector collector,
            CameraRenderState cameraState, int packedLight, float partialTick) {
        R state = (R) new GeoRenderState(getInstanceId(animatable, data), partialTick);
        poseStack.pushPose();
        adjustRenderPose(new RenderPassInfo<>(state, poseStack, cameraState, packedLight));
        RenderType renderType = getRenderType(state, getTextureLocation(state));
        Vector3f at = poseStack.last().pose().transformPosition(new Vector3f());
        collector.submitted.add(new SubmitNodeCollector.Submitted("geo", at, model.getModelResource(state) + " " + renderType));
        poseStack.popPose();
    }
}
