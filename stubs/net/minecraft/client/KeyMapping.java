// Stand-in for Minecraft's KeyMapping in this project: a named binding to one key, with its held state and
// queued clicks. The stand-in client presses and releases keys; nothing reads a real keyboard.
package net.minecraft.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;

public class KeyMapping {
    /** The group a binding is listed under in the controls screen. */
    public record Category(Identifier id) {
        public static Category register(Identifier id) {
            return new Category(id);
        }
    }

    private static final List<KeyMapping> ALL = new ArrayList<>();
    /** Keys physically held now, as "type:code". */
    private static final Set<String> HELD = new HashSet<>();

    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final Category category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
        ALL.add(this);
    }

    public String getName() {
        return name;
    }

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** A key goes down: every binding on it is held and counts a click. */
    public static void press(InputConstants.Type type, int keyCode) {
        HELD.add(type + ":" + keyCode);
        for (KeyMapping k : ALL) {
            if (k.type == type && k.keyCode == keyCode) {
                k.down = true;
                k.clickCount++;
            }
        }
    }

    public static void release(InputConstants.Type type, int keyCode) {
        HELD.remove(type + ":" + keyCode);
        for (KeyMapping k : ALL) {
            if (k.type == type && k.keyCode == keyCode) k.down = false;
        }
    }

    /** Whether a key is physically held now. */
    public static boolean isHeld(InputConstants.Type type, int keyCode) {
        return HELD.contains(type + ":" + keyCode);
    }

    /** Sets every binding's held state from the keys held now. */
    public static void setAll() {
        for (KeyMapping k : ALL) k.down = HELD.contains(k.type + ":" + k.keyCode);
    }

    /** The saved key name, e.g. "key.keyboard.left.shift" or "key.mouse.right". */
    public String saveString() {
        if (type == InputConstants.Type.MOUSE) {
            return "key.mouse." + switch (keyCode) {
                case GLFW.GLFW_MOUSE_BUTTON_LEFT -> "left";
                case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> "right";
                case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> "middle";
                default -> String.valueOf(keyCode + 1);
            };
        }
        return "key.keyboard." + glfwKeyName(keyCode);
    }

    /** The shown key name, e.g. "Left Shift" or "P". */
    public Component getTranslatedKeyMessage() {
        String saved = saveString();
        String[] words = saved.substring(saved.indexOf('.', 4) + 1).split("\\.");
        StringBuilder out = new StringBuilder(type == InputConstants.Type.MOUSE ? "Mouse" : "");
        for (String w : words) {
            if (!out.isEmpty()) out.append(' ');
            out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
        }
        return Component.literal(out.toString());
    }

    /**
     * The GLFW constant's own name for a key code, lower case with dots ("left.shift"), or "unknown". The constants are
     * read from GLFW's class file: reading them by reflection would initialise GLFW, which loads its native library.
     */
    private static String glfwKeyName(int code) {
        String[] found = {"unknown"};
        try (InputStream in = GLFW.class.getResourceAsStream("GLFW.class")) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                    if (name.startsWith("GLFW_KEY_") && !name.equals("GLFW_KEY_LAST") && Integer.valueOf(code).equals(value)
                            && found[0].equals("unknown")) {
                        found[0] = name.substring(9).toLowerCase(Locale.ROOT).replace('_', '.');
                    }
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found[0];
    }

    /** Whether a key press is this binding's key. */
    public boolean matches(KeyEvent event) {
        return type != InputConstants.Type.MOUSE && event.key() == keyCode;
    }

    public boolean matchesMouse(MouseButtonEvent event) {
        return type == InputConstants.Type.MOUSE && event.button() == keyCode;
    }
}
