// Stand-in for Minecraft's InventoryScreen in this project: the player's own inventory screen, and the entity
// preview the mod calls, recorded as drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    public InventoryScreen(Player player) {
        super(player.inventoryMenu, Component.literal("Inventory"));
    }

    /** Records the entity preview in the screen box (x1, y1)-(x2, y2); the box is in screen coordinates already. */
    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x1, int y1, int x2, int y2,
            int size, float yOffset, float mouseX, float mouseY, LivingEntity entity) {
        graphics.drawn.add(new GuiGraphicsExtractor.Drawn("entity", x1, y1,
                (x2 - x1) + "x" + (y2 - y1) + " size " + size + " " + entity.getName().getString()));
    }
}
