/*
 * Serializes a chat message with one StreamCodec whose writer and reader walk the same field
 * order. That order is a channel byte, then four strings each sent as a 4-byte int byte count plus
 * UTF-8 bytes, then an 8-byte timestamp. The writer turns null strings into zero-length fields.
 * The reader falls back to defaults (channel 0, empty string, current time) whenever too few bytes
 * remain, so a short buffer still yields a record. Changing the order on one side shifts every
 * later field on the other.
 */
package net.telnolix.hud.chat;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sohbet mesajı paketi: kanal ID + gönderen UUID + gönderen adı + MiniMessage metni + ham mesaj + zaman.
 * 
 * Alanlar:
 * - channelId: Sunucu kanal tanımlayıcısı (0=GLOBAL, 1=CLAN, 2=PARTY)
 * - senderUuid: Mesaj gönderen oyuncunun UUID'si
 * - senderName: Mesaj gönderen oyuncunun adı
 * - formattedMini: Ham MiniMessage etiketleri
 * - rawMessage: Temiz mesaj metni
 * - timestamp: Mesajın gönderilme zamanı (Unix ms)
 */
public record ChatMessagePayload(
        byte channelId,
        String senderUuid,   // Mesaj gönderen oyuncunun UUID'si (boş olabilir)
        String senderName,
        String formattedMini, // ham MiniMessage etiketleri
        String rawMessage,    // temiz mesaj
        long timestamp
) implements CustomPacketPayload {

    /**
     * type() returns this id, so every ChatMessagePayload names the knglcraft chat_message
     * channel.
     */
    public static final CustomPacketPayload.Type<ChatMessagePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "chat_message"));

    /**
     * ofMember takes the writer first and the reader second, and both must agree on the field
     * layout below.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChatMessagePayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> {
                        // Only one byte is sent; ChatTab.fromChannelId maps 1 to CLAN, 2 to PARTY
                        // and every other value to GLOBAL.
                        buf.writeByte(payload.channelId());
                        
                        // senderUuid yaz (null ise boş yazılır)
                        byte[] uuidBytes = (payload.senderUuid() != null ? payload.senderUuid() : "")
                                .getBytes(StandardCharsets.UTF_8);
                        // The prefix counts UTF-8 bytes, not characters: a 3-character string such
                        // as "Çağ" writes 5 here, and the reader sizes its array from this count.
                        buf.writeInt(uuidBytes.length);
                        buf.writeBytes(uuidBytes);
                        
                        // senderName yaz (null ise boş yazılır)
                        byte[] nameBytes = (payload.senderName() != null ? payload.senderName() : "")
                                .getBytes(StandardCharsets.UTF_8);
                        buf.writeInt(nameBytes.length);
                        buf.writeBytes(nameBytes);
                        
                        // formattedMini yaz (ham MiniMessage)
                        byte[] miniBytes = (payload.formattedMini() != null ? payload.formattedMini() : "")
                                .getBytes(StandardCharsets.UTF_8);
                        // Formatting tags travel as plain text here; the receiving side decides
                        // how to render them.
                        buf.writeInt(miniBytes.length);
                        buf.writeBytes(miniBytes);
                        
                        // rawMessage yaz
                        byte[] rawBytes = (payload.rawMessage() != null ? payload.rawMessage() : "")
                                .getBytes(StandardCharsets.UTF_8);
                        // Written last among the strings, so a reader that runs out of bytes loses
                        // this field before any earlier one.
                        buf.writeInt(rawBytes.length);
                        buf.writeBytes(rawBytes);
                        
                        // zaman damgası yaz (long tam sayı olarak)
                        buf.writeLong(payload.timestamp());
                    },
                    buf -> {
                        // Eksik alanlara dayanıklı ayrıştırma
                        byte channelId = buf.readableBytes() >= 1 ? buf.readByte() : 0;
                        
                        // senderUuid oku (mevcutsa)
                        String senderUuid = "";
                        // A length prefix needs 4 readable bytes; with fewer, nothing is consumed
                        // and the field stays empty.
                        if (buf.readableBytes() >= 4) {
                            int uuidLen = buf.readInt();
                            // A zero, negative or oversized length leaves the field empty. The 4
                            // prefix bytes are already consumed while the body is not skipped, so
                            // the next field's read starts at that unread body.
                            if (uuidLen > 0 && buf.readableBytes() >= uuidLen) {
                                byte[] uuidBytes = new byte[uuidLen];
                                buf.readBytes(uuidBytes);
                                senderUuid = new String(uuidBytes, StandardCharsets.UTF_8);
                            }
                        }
                        
                        // senderName oku
                        String senderName = "";
                        if (buf.readableBytes() >= 4) {
                            int nameLen = buf.readInt();
                            if (nameLen > 0 && buf.readableBytes() >= nameLen) {
                                byte[] nameBytes = new byte[nameLen];
                                buf.readBytes(nameBytes);
                                senderName = new String(nameBytes, StandardCharsets.UTF_8);
                            }
                        }
                        
                        // formattedMini oku (mevcutsa)
                        String formattedMini = "";
                        if (buf.readableBytes() >= 4) {
                            int miniLen = buf.readInt();
                            if (miniLen > 0 && buf.readableBytes() >= miniLen) {
                                byte[] miniBytes = new byte[miniLen];
                                buf.readBytes(miniBytes);
                                formattedMini = new String(miniBytes, StandardCharsets.UTF_8);
                            }
                        }
                        
                        // rawMessage oku
                        String raw = "";
                        // Same guarded pattern as the fields above; e.g. a buffer of 1 channel
                        // byte plus 3 bytes fails every 4-byte check, so all four strings stay
                        // empty.
                        if (buf.readableBytes() >= 4) {
                            int rawLen = buf.readInt();
                            if (rawLen > 0 && buf.readableBytes() >= rawLen) {
                                byte[] rawBytes = new byte[rawLen];
                                buf.readBytes(rawBytes);
                                raw = new String(rawBytes, StandardCharsets.UTF_8);
                            }
                        }
                        
                        // timestamp oku (mevcutsa, yoksa şimdiki zamanı kullan)
                        long timestamp = buf.readableBytes() >= 8 ? buf.readLong() : System.currentTimeMillis();
                        
                        // No string in the result is null. A buffer holding only the byte 2 yields
                        // channel 2 with four empty strings and the current time as its timestamp.
                        return new ChatMessagePayload(channelId, senderUuid, senderName, formattedMini, raw, timestamp);
                    }
            );

    /**
     * Returns the shared ID, which is the only link from an instance to its channel.
     */
    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
