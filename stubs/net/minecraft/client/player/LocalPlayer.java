// Stand-in for Minecraft's LocalPlayer in this project: the client's own player, named by the stand-in client.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(String name) {
        super(Component.literal(name));
    }
}
