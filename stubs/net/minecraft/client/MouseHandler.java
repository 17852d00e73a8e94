// Stand-in for Minecraft's MouseHandler in this project: where the pointer is, in window pixels, and the wheel.
package net.minecraft.client;

import net.minecraft.world.entity.player.Inventory;

public class MouseHandler {
    private double xpos;
    private double ypos;

    public void setPosition(double x, double y) {
        this.xpos = x;
        this.ypos = y;
    }

    public double getScaledXPos(Window window) {
        return xpos * window.getGuiScaledWidth() / window.getWidth();
    }

    public double getScaledYPos(Window window) {
        return ypos * window.getGuiScaledHeight() / window.getHeight();
    }

    /**
     * The wheel turned (the window's scroll callback; the stand-in client calls it): the open screen gets it at the
     * pointer, or with none the selected hotbar slot moves one the other way, wrapping around the nine.
     */
    public void onScroll(long window, double horizontal, double vertical) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.gui.screen() != null) {
            minecraft.gui.screen().mouseScrolled(getScaledXPos(minecraft.getWindow()), getScaledYPos(minecraft.getWindow()),
                    horizontal, vertical);
        } else if (minecraft.player != null && vertical != 0) {
            Inventory inventory = minecraft.player.getInventory();
            inventory.setSelectedSlot(Math.floorMod(inventory.getSelectedSlot() - (int) Math.signum(vertical), 9));
        }
    }
}
