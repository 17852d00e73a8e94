// Stand-in for Minecraft's InputConstants in this project: the key codes the screens compare with (GLFW values).
package com.mojang.blaze3d.platform;

import org.lwjgl.glfw.GLFW;

public final class InputConstants {
    /** Where a key code comes from: the keyboard or a mouse button. */
    public enum Type { KEYSYM, MOUSE }

    public static final int KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final int KEY_NUMPADENTER = GLFW.GLFW_KEY_KP_ENTER;
    public static final int KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE;
    public static final int KEY_TAB = GLFW.GLFW_KEY_TAB;
    public static final int KEY_UP = GLFW.GLFW_KEY_UP;
    public static final int KEY_DOWN = GLFW.GLFW_KEY_DOWN;
    public static final int KEY_1 = GLFW.GLFW_KEY_1;
    public static final int KEY_3 = GLFW.GLFW_KEY_3;
    public static final int KEY_F = GLFW.GLFW_KEY_F;
    public static final int KEY_L = GLFW.GLFW_KEY_L;
    public static final int KEY_P = GLFW.GLFW_KEY_P;
    public static final int KEY_V = GLFW.GLFW_KEY_V;

    private InputConstants() {
    }
}
