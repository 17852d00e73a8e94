/*
 * One received chat message as stored in a tab buffer, with its text already built as a Component.
 */
package net.telnolix.hud.overlay;

import net.minecraft.network.chat.Component;

public record ChatLine(
        ChatTab tab,
        String senderName,
        Component textComponent,
        String rawMessage,
        long timestamp
) {}
