/*
 * Checks NameEditScreen's name rules by opening it on a reset Minecraft instance, typing code
 * points and pressing Enter or keypad Enter. The onSave callback records each saved name and the
 * screen open at that moment, so the order is visible: onSave runs first, then the screen closes.
 */
package net.telnolix.hud.overlay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** NameEditScreen's name rules: 3-16 characters, <, > and \ stripped, onSave and then onClose. */
class NameEditRulesTest {

    /**
     * Names passed to onSave, in order; it stays empty when a name is refused.
     */
    final List<String> saved = new ArrayList<>();
    /** The open screen at the moment onSave ran. */
    final List<Screen> openAtSave = new ArrayList<>();

    NameEditScreen open(String initial) {
        Minecraft mc = Minecraft.reset();
        NameEditScreen screen = new NameEditScreen("Binek kaydı", "Binek adı", initial, name -> {
            saved.add(name);
            // Records the screen open while the callback runs.
            openAtSave.add(Minecraft.getInstance().gui.screen());
        });
        mc.gui.setScreen(screen);
        return screen;
    }

    static void type(Screen screen, String text) {
        text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
    }

    static void press(Screen screen, int key) {
        screen.keyPressed(new KeyEvent(key, 0, 0));
    }

    @Test
    void shortOrStrippedNamesAreRefusedAndTheScreenStays() {
        // The initial text is only spaces, so the typed text is all that counts.
        NameEditScreen screen = open("  ");
        // <, > and \ do not count, so "ab<>\" is two characters.
        type(screen, "ab<>\\");
        // Keypad Enter also submits; "ab" is too short, so nothing is saved.
        press(screen, GLFW.GLFW_KEY_KP_ENTER);
        // The 16-character cap is on the raw input: 14 stripped characters leave room for two letters.
        screen = open("");
        // 14 brackets and abc make 17 characters, so the 16-character cap drops c, and stripping
        // leaves ab, too short.
        type(screen, "<<<<<<<>>>>>>>abc");
        press(screen, GLFW.GLFW_KEY_ENTER);
        assertEquals(List.of(), saved);
        // The second screen is still open after the refused save.
        assertSame(screen, Minecraft.getInstance().gui.screen());
    }

    @Test
    void enterSavesTheCleanedNameThenCloses() {
        NameEditScreen screen = open("");
        type(screen, " <Kara>\\Kurt ");
        press(screen, GLFW.GLFW_KEY_ENTER);
        // The brackets and the backslash are stripped and the outer spaces trimmed, leaving
        // KaraKurt.
        assertEquals(List.of("KaraKurt"), saved);
        assertEquals(List.of(screen), openAtSave, "onSave runs while the screen is still open");
        assertNull(Minecraft.getInstance().gui.screen(), "then onClose closes it");
    }
}
