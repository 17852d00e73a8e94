// Stand-in for Minecraft's ChatScreen in this project: the open chat line (the HUD stays visible under it). Enter
// sends what was typed as chat or, with a slash, as a command.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class ChatScreen extends Screen {
    protected final String initial;

    public ChatScreen(String initial) {
        super(Component.literal("Chat"));
        this.initial = initial;
    }

    /** The line being typed, at the bottom of the screen. */
    protected EditBox input;

    @Override
    protected void init() {
        input = new EditBox(font, 4, height - 12, width - 4, 12, Component.literal("Chat"));
        input.setMaxLength(256);
        input.setValue(initial);
        addWidget(input);
        setInitialFocus(input);
    }

    /** Enter sends the line and closes the chat. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
            handleChatInput(input.getValue(), true);
            minecraft.gui.setScreen(null);
            return true;
        }
        return super.keyPressed(event);
    }

    /** A click on the input line focuses it; the screen's other children get the rest. */
    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (input.isMouseOver(click.x(), click.y())) {
            setFocused(input);
            return input.mouseClicked(click, doubled);
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        graphics.fill(2, height - 14, width - 2, height - 2, 0x80000000);
        input.extractRenderState(graphics, mouseX, mouseY, delta);
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    /** A trimmed, non-empty line goes to the history, then to the server: as a command with a slash, else as chat. */
    public void handleChatInput(String message, boolean addToRecentChat) {
        String line = message.trim();
        if (line.isEmpty()) return;
        if (addToRecentChat) minecraft.gui.hud.getChat().addRecentChat(line);
        if (line.startsWith("/")) {
            minecraft.player.connection.sendCommand(line.substring(1));
        } else {
            minecraft.player.connection.sendChat(line);
        }
    }
}
