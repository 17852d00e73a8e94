// Stand-in for Minecraft's GameRenderState in this project: the state a whole frame is drawn from (the world part).
package net.minecraft.client.renderer.state;

import net.minecraft.client.renderer.state.level.LevelRenderState;

public class GameRenderState {
    public final LevelRenderState levelRenderState = new LevelRenderState();
}
