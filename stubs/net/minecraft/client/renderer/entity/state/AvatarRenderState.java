// Stand-in for Minecraft's AvatarRenderState in this project: a player's render state (entity id, name lines).
package net.minecraft.client.renderer.entity.state;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.PlayerSkin;

public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public Component scoreText;
    public PlayerSkin skin;
}
