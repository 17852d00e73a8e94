package net.telnolix.hud.mixin;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.LoadingOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LoadingOverlay.class)
public class SplashOverlayMixin {
    /**
     * Hem ilk açılış hem de resource pack yüklemesi sırasındaki loading ekranında,
     * vanilla zemin dokusu çizilmeden önce koyu bir arka plan render ediyoruz.
     */
    @Inject(method = "extractRenderState", at = @At("HEAD"))
    private void renderDarkSplashBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float deltaTick, CallbackInfo ci) {
        // Injected at HEAD, so this fill is drawn before anything else the overlay draws in the
        // same frame.
        int x = 0;
        int y = 0;
        // GUI-scaled width and height from origin 0,0 cover the whole screen at any GUI scale.
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();

        // Tam ekran koyu mat arka plan doldur (0xFF0B0D12)
        graphics.fill(x, y, x + width, y + height, 0xFF0B0D12);
    }
}
