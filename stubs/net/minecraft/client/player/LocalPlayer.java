// Stand-in for Minecraft's LocalPlayer in this project: the client's own player, named by the stand-in client.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;

public class LocalPlayer extends AbstractClientPlayer {
    public LocalPlayer(String name) {
        super(Component.literal(name));
    }

    /** The action-bar messages shown to the player, in order. */
    public final List<Component> overlayMessages = new ArrayList<>();

    @Override
    public boolean isLocalPlayer() {
        return true;
    }

    /** Plays at the player: goes to the client's sound manager, which records it. */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    public void sendOverlayMessage(Component message) {
        overlayMessages.add(message);
    }
}
