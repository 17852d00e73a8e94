// Stand-in for Minecraft's AbstractContainerScreen in this project: a container's screen. Its slots are drawn in the
// container image centred on the screen; a click on a slot picks up or puts down, the inventory key closes it, and
// the drop key throws the hovered slot's item (the whole stack with Ctrl). Clicks go to the game mode.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected int imageWidth = 176;
    protected int imageHeight = 166;
    protected int leftPos;
    protected int topPos;
    private Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Component title) {
        super(title);
        this.menu = menu;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        hoveredSlot = slotAt(mouseX, mouseY);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        for (Slot slot : menu.slots) extractSlot(graphics, slot, mouseX, mouseY);
        graphics.pose().popMatrix();
        if (!menu.getCarried().isEmpty()) graphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
    }

    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot, int mouseX, int mouseY) {
        if (slot.hasItem()) graphics.item(slot.getItem(), slot.x, slot.y);
    }

    private Slot slotAt(double x, double y) {
        for (Slot slot : menu.slots) {
            double sx = x - leftPos - slot.x, sy = y - topPos - slot.y;
            if (sx >= -1 && sx < 17 && sy >= -1 && sy < 17) return slot;
        }
        return null;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ContainerInput input) {
        minecraft.gameMode.handleContainerInput(menu.containerId, slotId, button, input, minecraft.player);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        Slot slot = slotAt(click.x(), click.y());
        if (slot == null) return super.mouseClicked(click, doubled);
        slotClicked(slot, slot.index, click.button(), ContainerInput.PICKUP);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        if (minecraft.options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        if (hoveredSlot != null && hoveredSlot.hasItem() && minecraft.options.keyDrop.matches(event)) {
            slotClicked(hoveredSlot, hoveredSlot.index, event.hasControlDown() ? 1 : 0, ContainerInput.THROW);
            return true;
        }
        return false;
    }

    /** Tells the server the container is closed, then closes the screen. */
    @Override
    public void onClose() {
        if (minecraft.player != null && minecraft.player.connection != null) {
            minecraft.player.connection.send("container_close " + menu.containerId);
        }
        super.onClose();
    }
}
