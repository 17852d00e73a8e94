/*
 * Holds the switch and sizes for a taller chat layout, with the switch read once from the
 * KNGL_VANILLA_CHAT environment variable when the class loads.
 */
package net.telnolix.hud.overlay;

public final class ChatHudLayout {

    public static final int BADGE_HEIGHT = 13;
    public static final int LINE_HEIGHT = 14;
    public static final String HELLO_FLAG = "\"tallChat\":" + LINE_HEIGHT;

    // KNGL_VANILLA_CHAT=1 disables the tall chat layout
    private static final boolean ENABLED = !"1".equals(System.getenv("KNGL_VANILLA_CHAT"));

    private ChatHudLayout() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static double clampScale(double scale) {
        if (!ENABLED) {
            return scale;
        }
        // Raises small scales to a floor: 0.5 becomes about 0.5557, so scaledFontSize gives
        // (int)(9 × 1.5557) = 14, matching LINE_HEIGHT, while 1.0 gives 18.
        return Math.max(scale, 0.5556666666666665);
    }

    public static int scaledFontSize(double scale) {
        return (int) (9.0 * (clampScale(scale) + 1.0));
    }
}
