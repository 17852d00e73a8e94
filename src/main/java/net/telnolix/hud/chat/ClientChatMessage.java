package net.telnolix.hud.chat;

import net.minecraft.network.chat.Component;

/**
 * İstemci tarafı sohbet mesaj kaydı.
 *
 * Alanlar:
 * - tab: Bu mesajın geldiği kanal
 * - senderName: Gönderenin adı
 * - textComponent: Görüntülenecek metin bileşeni
 * - rawMessage: Temiz metin
 * - timestamp: Mesajın gönderilme zamanı (Unix ms)
 */
public record ClientChatMessage(
    ChatTab tab,
    String senderName,
    Component textComponent,
    String rawMessage,
    long timestamp
) {}
