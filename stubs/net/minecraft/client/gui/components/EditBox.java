// Stand-in for Minecraft's EditBox in this project: keeps value, max length and focus, and handles
// typed characters, Backspace, Home/End and clicks. It draws its value (or hint) as text.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Keeps a value capped at the max length and passes each change to the responder; typing and
 * Backspace work only on the end of the value.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private Component hint;
    private Consumer<String> responder;
    private int cursor;
    private int highlight;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    /** A value longer than the max length is cut to it. */
    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value.substring(0, maxLength));
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void moveCursorToStart(boolean select) {
        cursor = 0;
        if (!select) highlight = 0;
    }

    public void moveCursorToEnd(boolean select) {
        cursor = value.length();
        if (!select) highlight = cursor;
    }

    public void setHighlightPos(int pos) {
        highlight = Math.clamp(pos, 0, value.length());
    }

    @Override
    public boolean charTyped(CharacterEvent input) {
        if (!visible || !isFocused() || Character.isISOControl(input.codepoint())) return false;
        // Appends at the end, whereas Minecraft inserts at the cursor.
        String next = value + Character.toString(input.codepoint());
        if (next.length() > maxLength) return false;
        setValue(next);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (!visible || !isFocused()) return false;
        if (input.key() == GLFW.GLFW_KEY_BACKSPACE) {
            // Minecraft deletes before the cursor instead.
            if (!value.isEmpty()) setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        boolean over = isMouseOver(click.x(), click.y());
        setFocused(over);
        return over;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        if (!visible) return;
        if (bordered) graphics.fill(x, y, x + width, y + height, 0xFF000000);
        String shown = value.isEmpty() && hint != null && !isFocused() ? hint.getString() : value;
        graphics.text(font, shown, x + 4, y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
