// Stand-in for Minecraft's AvatarRenderer in this project: the renderer of players (player model and state).
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;

public class AvatarRenderer<T extends AbstractClientPlayer> extends LivingEntityRenderer<T, AvatarRenderState, PlayerModel> {
    public AvatarRenderer() {
        super(AvatarRenderState::new, new PlayerModel(new ModelPart()));
    }
}
