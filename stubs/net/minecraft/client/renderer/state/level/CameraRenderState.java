// Stand-in for Minecraft's CameraRenderState in this project: where the camera is and how it is turned.
package net.minecraft.client.renderer.state.level;

import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

public class CameraRenderState {
    public Vec3 pos;
    public float xRot;
    public float yRot;
    public Quaternionf orientation = new Quaternionf();
    public Frustum cullFrustum;
}
