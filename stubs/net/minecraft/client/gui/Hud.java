// Stand-in for the game's HUD in this project: whether F1 hid it, and the chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Hud {
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() {
        return chat;
    }
}
