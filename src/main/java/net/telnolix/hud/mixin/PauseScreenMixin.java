/*
 * Draws a custom frame over the pause screen background. It passes the screen's font and widgets
 * to PauseMenuRenderer after the vanilla background method finishes.
 */
package net.telnolix.hud.mixin;

import net.telnolix.hud.overlay.PauseMenuRenderer;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public abstract class PauseScreenMixin extends Screen {

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Shadow public abstract boolean showsPauseMenu();

    @Inject(method = "extractBackground(Lnet/minecraft/client/gui/GuiGraphicsExtractor;IIF)V", at = @At("TAIL"))
    private void telnolix$drawBronzeFrame(GuiGraphicsExtractor context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // When the pause screen shows no menu, nothing extra is drawn.
        if (!this.showsPauseMenu()) return;

        // The hook runs at TAIL, so the frame is drawn over whatever the vanilla background drew.
        PauseMenuRenderer.render(context, this.font, this.children());
    }
}
