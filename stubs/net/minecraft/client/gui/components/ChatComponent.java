// Stand-in for Minecraft's ChatComponent in this project: the chat lines sent from the chat screen, kept as history.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

public class ChatComponent {
    private final List<String> recentChat = new ArrayList<>();

    /** Adds a line to the history; the same line twice in a row is kept once. */
    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.getLast().equals(message)) recentChat.add(message);
    }
}
