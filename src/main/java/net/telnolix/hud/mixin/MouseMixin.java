package net.telnolix.hud.mixin;

import net.telnolix.hud.overlay.WikiCursorHud;
import net.telnolix.hud.overlay.ZoomController;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Tekerlek kaydırması: önce yakınlaştırmaya (tuş basılıyken), sonra /wiki imlecine (mod açıkken) verilir.
 */
@Mixin(MouseHandler.class)
public abstract class MouseMixin {

    /**
     * Hands the vertical amount to the zoom, then to the wiki cursor. Vanilla (the open screen or
     * the hotbar slot) is cancelled only when one of them took the scroll.
     */
    @Inject(method = "onScroll(JDD)V", at = @At("HEAD"), cancellable = true)
    private void takeWheelForZoomOrWiki(long window, double horizontal, double vertical, CallbackInfo ci) {
        if (ZoomController.onScroll(vertical) || WikiCursorHud.onScroll(vertical)) {
            ci.cancel();
        }
    }
}
