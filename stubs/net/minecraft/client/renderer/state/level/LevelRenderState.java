// Stand-in for Minecraft's LevelRenderState in this project: the state a world frame is drawn from (the camera).
package net.minecraft.client.renderer.state.level;

public class LevelRenderState {
    public final CameraRenderState cameraRenderState = new CameraRenderState();
}
