// Stand-in for Minecraft's GuiEventListener in this project: what a screen hands mouse and keyboard events to.
package net.minecraft.client.gui.components.events;

import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public interface GuiEventListener {
    default boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        return false;
    }

    default boolean keyPressed(KeyEvent input) {
        return false;
    }

    default boolean charTyped(CharacterEvent input) {
        return false;
    }

    void setFocused(boolean focused);
}
