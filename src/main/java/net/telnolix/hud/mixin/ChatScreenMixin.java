/*
 * Draws a row of chat tabs above the chat input, switches the active tab on click, and turns plain
 * chat sent from a tab into a server command. All three hooks share the ChatState singleton.
 * Rendering shows its active tab and unread counts, a click sets the active tab, and sending reads
 * the input prefix. Drawing and clicking build tab rectangles from the same constants and the same
 * height-minus-29 baseline, so hit areas line up with what is drawn. While the input starts with a
 * slash, tabs are neither drawn nor clickable.
 */
package net.telnolix.hud.mixin;

import net.telnolix.hud.overlay.ChatState;
import net.telnolix.hud.overlay.ChatTab;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * ChatScreenMixin - Renders interactive MMO-style chat tabs and routes
 * commands automatically based on active tab.
 */
@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {
    @Shadow protected EditBox input;

    // Layout
    private static final int TAB_WIDTH   = 48;
    private static final int TAB_HEIGHT  = 13;
    private static final int TAB_SPACING = 3;
    /**
     * Tab i starts at 4 + i*51, so the four tabs sit at x 4, 55, 106 and 157.
     */
    private static final int TAB_START_X = 4;

    protected ChatScreenMixin(Component title) {
        super(title);
    }

    // ── Render tabs ────────────────────────────────────────────────────────────

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void renderChatTabs(GuiGraphicsExtractor context, int mouseX, int mouseY,
                                 float delta, CallbackInfo ci) {
        if (this.minecraft == null) return;
        
        // Hide tabs if the user is actively typing a command
        if (typingCommand()) return;

        final Font font = this.minecraft.font;
        // The click handler uses the same offset, and changing one without the other makes clicks
        // miss the drawn tabs.
        final int tabY = this.height - 29;

        ChatState state = ChatState.getInstance();
        ChatTab activeTab = state.getActiveTab();
        
        ChatTab[] tabs = ChatTab.values();
        
        for (int i = 0; i < tabs.length; i++) {
            ChatTab tab = tabs[i];
            int tabX = TAB_START_X + (i * (TAB_WIDTH + TAB_SPACING));

            // The bounds are inclusive, so the hover area is one pixel wider and taller than the
            // filled box. Tab 0 reacts for x 4 through 52.
            boolean hovered = mouseX >= tabX && mouseX <= tabX + TAB_WIDTH &&
                              mouseY >= tabY && mouseY <= tabY + TAB_HEIGHT;
            boolean active = tab == activeTab;

            // Colors
            int bgColor;
            if (active) bgColor = 0xEE1E293B;
            else if (hovered) bgColor = 0xDD334155;
            else bgColor = 0x990F172A;

            // Draw box
            context.fill(tabX, tabY, tabX + TAB_WIDTH, tabY + TAB_HEIGHT, bgColor);

            // Draw top border for active tab
            if (active) {
                // The switch expression has no default, so it must name every ChatTab constant,
                // and adding a tab needs a case here.
                int borderColor = switch (tab) {
                    case ALL -> 0xFF94A3B8;
                    case GLOBAL -> 0xFF38BDF8;
                    case CLAN -> 0xFFF59E0B;
                    case PARTY -> 0xFF2DD4BF;
                };
                context.fill(tabX, tabY, tabX + TAB_WIDTH, tabY + 2, borderColor);
            }

            // Text + unread badge
            String label = tab.getDisplayName();
            int unread = state.getUnreadCount(tab);
            // The badge shows only on inactive tabs and caps its count: 12 unread renders as (9+),
            // and 3 renders as (3).
            if (unread > 0 && !active) {
                label += " \u00a7c(" + (unread > 9 ? "9+" : unread) + ")";
            }

            int textColor;
            if (active) textColor = tab.getTextColor();
            else if (hovered) textColor = 0xFFFFFFFF;
            else textColor = 0xFF94A3B8;

            int textWidth = font.width(label);
            // Centers the label: a 30-pixel label in the 48-pixel tab starts 9 pixels in, and a
            // label wider than 48 starts left of the tab. Vertically the 8-pixel font lands at
            // tabY + 3.
            int textX = tabX + (TAB_WIDTH - textWidth) / 2;
            int textY = tabY + (TAB_HEIGHT - 8) / 2 + 1;
            context.text(font, label, textX, textY, textColor);
        }
    }

    // ── Click tab ──────────────────────────────────────────────────────────────

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void onTabMouseClicked(MouseButtonEvent event, boolean bl, CallbackInfoReturnable<Boolean> cir) {
        double mouseX = event.x();
        double mouseY = event.y();
        
        // Only the left button (0) is handled here. Other buttons, or a slash-prefixed input, fall
        // through to vanilla.
        if (event.button() != 0 || this.minecraft == null || typingCommand()) return;

        int tabY = this.height - 29;
        if (mouseY >= tabY && mouseY <= tabY + TAB_HEIGHT) {
            ChatTab[] tabs = ChatTab.values();
            for (int i = 0; i < tabs.length; i++) {
                int tabX = TAB_START_X + (i * (TAB_WIDTH + TAB_SPACING));
                if (mouseX >= tabX && mouseX <= tabX + TAB_WIDTH) {
                    ChatTab clickedTab = tabs[i];
                    
                    ChatState.getInstance().setActiveTab(clickedTab);
                    
                    this.minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
                    
                    // Returning true consumes the click so vanilla does not handle it as well.
                    cir.setReturnValue(true);
                    return;
                }
            }
        }
    }

    /**
     * True when the input begins with a slash. A null input counts as not typing a command.
     */
    private boolean typingCommand() {
        return this.input != null && this.input.getValue().startsWith("/");
    }

    // ── Route command ──────────────────────────────────────────────────────────

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void onSendMessageAutoRoute(String chatText, boolean addToHistory, CallbackInfo ci) {
        if (chatText == null || chatText.trim().isEmpty()) return;

        String text = chatText.trim();

        // Blank or slash-prefixed text is left to vanilla, which sends it unchanged.
        if (text.startsWith("/")) {
            return;
        }

        ChatState state = ChatState.getInstance();
        state.getActiveTab();
        String prefix = state.getInputPrefix();

        // An empty prefix means the active tab adds nothing, and vanilla sends the message as
        // ordinary chat.
        if (!prefix.isEmpty()) {
            ci.cancel();
            
            // Vanilla sending is already cancelled at this point, so with no player present the
            // message is dropped.
            if (this.minecraft != null && this.minecraft.player != null) {
                String finalCommand = prefix + text;
                // History stores the untrimmed text the player typed, not the built command. The
                // send below removes the first character of prefix plus text, because sendCommand
                // takes a command without its leading slash.
                if (addToHistory) {
                    this.minecraft.gui.hud.getChat().addRecentChat(chatText);
                }
                // Send the full command to the server
                this.minecraft.player.connection.sendCommand(finalCommand.substring(1));
            }
        }
    }
}
