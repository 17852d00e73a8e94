/*
 * Changes container screens in three ways: the inventory key cannot close the screen while the
 * cursor holds a stack, the carried stack is emptied when the screen closes, and slots whose item
 * name contains one of five bracketed tags get an extra outline. The two close-related injections
 * share one piece of state, the menu's carried stack. The outline is drawn at the end of each
 * slot's extraction, after the slot's own content.
 */
package net.telnolix.hud.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractContainerScreen.class)
public abstract class HandledScreenMixin {

    /**
     * Runs before the screen's own key handling. It acts only when the key matches the inventory
     * binding and a stack is carried; it then returns false and cancels, so the close never
     * happens. Any other key falls through to the normal handler.
     */
    @Inject(method = "keyPressed(Lnet/minecraft/client/input/KeyEvent;)Z", at = @At("HEAD"), cancellable = true)
    private void preventCloseWithCursorItem(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        Minecraft client = Minecraft.getInstance();
        if (client != null && client.options != null && client.options.keyInventory.matches(event)) {
            // The cast through Object reaches the screen instance this mixin is merged into.
            AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
            if (screen.getMenu() != null && !screen.getMenu().getCarried().isEmpty()) {
                cir.setReturnValue(false);
                cir.cancel();
            }
        }
    }

    /**
     * Injected at HEAD, so the carried stack is already empty when the original close logic runs.
     */
    @Inject(method = "onClose", at = @At("HEAD"))
    private void clearCursorOnClose(CallbackInfo ci) {
        AbstractContainerScreen<?> screen = (AbstractContainerScreen<?>) (Object) this;
        if (screen.getMenu() != null && !screen.getMenu().getCarried().isEmpty()) {
            screen.getMenu().setCarried(ItemStack.EMPTY);
        }
    }

    @Inject(method = "extractSlot", at = @At("TAIL"))
    private void renderEnhancedItemSlotAura(GuiGraphicsExtractor context, Slot slot, int mouseX, int mouseY, CallbackInfo ci) {
        if (slot == null || !slot.hasItem()) return;

        ItemStack stack = slot.getItem();
        if (stack.isEmpty()) return;

        Component componentName = stack.getHoverName();
        String name = componentName.getString();

        // Tags are tested from highest to lowest and the first match wins, so a name containing
        // both [PEN] and [TET] gets 20. A name with none of them leaves 0 and draws nothing.
        int tier = 0;
        if (name.contains("[PEN]") || name.contains("★ [PEN]")) {
            tier = 20; 
        } else if (name.contains("[TET]")) {
            tier = 19; 
        } else if (name.contains("[TRI]")) {
            tier = 18; 
        } else if (name.contains("[DUO]")) {
            tier = 17; 
        } else if (name.contains("[PRI]")) {
            tier = 16; 
        }

        if (tier == 0) return;

        int x = slot.x;
        int y = slot.y;
        // Wall-clock time drives the tier 20 animation, so its phase depends on elapsed
        // milliseconds, not on frame count.
        long time = System.currentTimeMillis();

        if (tier == 20) {
            double speed = 2000.0;
            // Phase angle cycling through one full turn every two seconds
            float angle = (float) (time % 2000L / speed * 2.0 * Math.PI);
            // Each channel is a sine around a centre, with the channels offset by 2 and 4 radians.
            // The ranges stay within 0..255: r 125..255, g 30..250, b 185..255. At 500 ms into the
            // cycle the angle is π/2, giving about r 255, g 94, b 197.
            int r = (int) (190 + 65 * Math.sin(angle));
            int g = (int) (140 + 110 * Math.sin(angle + 2)); 
            int b = (int) (220 + 35 * Math.sin(angle + 4)); 
            
            // Border and glow share the same RGB and differ only in the top alpha byte.
            int penBorderColor = 0xD0000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
            int penGlowColor = 0x55000000 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);

            // fill uses exclusive end coordinates, and the slot covers x..x+16. These four strips
            // form a one-pixel ring two pixels outside the slot.
            context.fill(x - 2, y - 2, x + 18, y - 1, penGlowColor);
            context.fill(x - 2, y + 17, x + 18, y + 18, penGlowColor);
            context.fill(x - 2, y - 1, x - 1, y + 17, penGlowColor);
            context.fill(x + 17, y - 1, x + 18, y + 17, penGlowColor);

            // Inner ring one pixel outside the slot, just inside the glow ring.
            context.fill(x - 1, y - 1, x + 17, y, penBorderColor);
            context.fill(x - 1, y + 16, x + 17, y + 17, penBorderColor);
            context.fill(x - 1, y, x, y + 16, penBorderColor);
            context.fill(x + 16, y, x + 17, y + 16, penBorderColor);

            int penCornerHighlight = 0xFFFFD700; 
            // 2x2 squares over each corner of the inner border, drawn last so they cover it.
            context.fill(x - 1, y - 1, x + 1, y + 1, penCornerHighlight); 
            context.fill(x + 15, y - 1, x + 17, y + 1, penCornerHighlight);     
            context.fill(x - 1, y + 15, x + 1, y + 17, penCornerHighlight);  
            context.fill(x + 15, y + 15, x + 17, y + 17, penCornerHighlight); 

        } else if (tier == 19) {
            int glowColor = 0x50DC2626; 
            int baseColor = 0xD0EF4444;

            // Same one-pixel outer border as tier 20 but in fixed colours. Its glow is only four
            // 2x2 corner squares rather than a full ring.
            context.fill(x - 1, y - 1, x + 17, y, baseColor);
            context.fill(x - 1, y + 16, x + 17, y + 17, baseColor);
            context.fill(x - 1, y, x, y + 16, baseColor);
            context.fill(x + 16, y, x + 17, y + 16, baseColor);

            context.fill(x - 2, y - 2, x, y, glowColor);
            context.fill(x + 16, y - 2, x + 18, y, glowColor);
            context.fill(x - 2, y + 16, x, y + 18, glowColor);
            context.fill(x + 16, y + 16, x + 18, y + 18, glowColor);

        } else if (tier == 18) {
            int triAmberColor = 0xC0F59E0B;
            // The three lowest tiers draw a one-pixel frame on the slot's own edge, inside
            // x..x+16. They differ only in colour.
            context.fill(x, y, x + 16, y + 1, triAmberColor);
            context.fill(x, y + 15, x + 16, y + 16, triAmberColor);
            context.fill(x, y + 1, x + 1, y + 15, triAmberColor);
            context.fill(x + 15, y + 1, x + 16, y + 15, triAmberColor);
        } else if (tier == 17) {
            int cyanColor = 0xA006B6D4;
            context.fill(x, y, x + 16, y + 1, cyanColor);
            context.fill(x, y + 15, x + 16, y + 16, cyanColor);
            context.fill(x, y + 1, x + 1, y + 15, cyanColor);
            context.fill(x + 15, y + 1, x + 16, y + 15, cyanColor);
        } else if (tier == 16) {
            int greenColor = 0x8022C55E;
            context.fill(x, y, x + 16, y + 1, greenColor);
            context.fill(x, y + 15, x + 16, y + 16, greenColor);
            context.fill(x, y + 1, x + 1, y + 15, greenColor);
            context.fill(x + 15, y + 1, x + 16, y + 15, greenColor);
        }
    }
}
