// Stand-in for Minecraft's ChatComponent in this project: the chat lines sent from the chat screen, kept as history,
// and the messages the chat was given, drawn in the HUD bottom-up one line height apart.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<String> recentChat = new ArrayList<>();
    private final List<Component> messages = new ArrayList<>();

    /** Adds a line to the history; the same line twice in a row is kept once. */
    public void addRecentChat(String message) {
        if (recentChat.isEmpty() || !recentChat.getLast().equals(message)) recentChat.add(message);
    }

    public void addMessage(Component message) {
        messages.add(message);
    }

    /** The height of one chat line: the font's 9 px grown by the chat line spacing option. */
    private int getLineHeight() {
        return (int) (9.0 * (Minecraft.getInstance().options.chatLineSpacing().get() + 1.0));
    }

    /** The messages bottom-up, the newest lowest, above the chat line and the hotbar. */
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        int lineHeight = getLineHeight();
        int bottom = graphics.guiHeight() - 40;
        for (int i = 0; i < messages.size(); i++) {
            graphics.text(Minecraft.getInstance().font, messages.get(messages.size() - 1 - i), 4, bottom - (i + 1) * lineHeight, -1, true);
        }
    }
}
