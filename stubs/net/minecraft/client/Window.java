// Stand-in for the game window in this project: a fixed size and GUI scale.
package net.minecraft.client;

public class Window {
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }

    /** World lines are drawn one GUI pixel wide. */
    public float getAppropriateLineWidth() {
        return guiScale;
    }
}
