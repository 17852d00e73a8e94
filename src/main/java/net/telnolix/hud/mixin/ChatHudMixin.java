package net.telnolix.hud.mixin;

import net.telnolix.hud.overlay.ChatHudLayout;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives the chat's lines the tall layout's height while it is enabled.
 */
@Mixin(ChatComponent.class)
public abstract class ChatHudMixin {

    /**
     * The line height is the layout's scaled font size of the chat line spacing option; with the
     * layout off that is the vanilla height.
     */
    @Inject(method = "getLineHeight()I", at = @At("HEAD"), cancellable = true)
    private void tallChatLineHeight(CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(ChatHudLayout.scaledFontSize(Minecraft.getInstance().options.chatLineSpacing().get()));
    }
}
