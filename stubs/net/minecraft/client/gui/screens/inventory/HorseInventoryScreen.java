// Stand-in for Minecraft's HorseInventoryScreen in this project: the mount's inventory screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class HorseInventoryScreen extends Screen {
    public HorseInventoryScreen() {
        super(Component.literal("Horse"));
    }
}
