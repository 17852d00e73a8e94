/*
 * Encodes a chat message for the knglcraft:chat_message channel as a channel byte, four
 * length-prefixed UTF-8 strings and a long timestamp, in that fixed order. Nothing on the wire
 * names a field, so the writer and the reader must keep exactly the same order.
 * ChatState.addMessage turns a decoded payload into a ChatLine and files it under the tab that
 * ChatTab.fromChannelId picks from channelId.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ChatMessagePayload(
        byte channelId,
        String senderUuid,
        String senderName,
        String formattedMini,
        String rawMessage,
        long timestamp
) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ChatMessagePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "chat_message"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ChatMessagePayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeByte(payload.channelId);

                // Null strings go out as empty ones, and each string is a 4-byte length followed
                // by its bytes, so a senderName of "abc" writes the int 3 and then three bytes.
                byte[] uuidBytes = (payload.senderUuid != null ? payload.senderUuid : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(uuidBytes.length);
                buf.writeBytes(uuidBytes);

                byte[] nameBytes = (payload.senderName != null ? payload.senderName : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(nameBytes.length);
                buf.writeBytes(nameBytes);

                byte[] fmtBytes = (payload.formattedMini != null ? payload.formattedMini : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(fmtBytes.length);
                buf.writeBytes(fmtBytes);

                byte[] rawBytes = (payload.rawMessage != null ? payload.rawMessage : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(rawBytes.length);
                buf.writeBytes(rawBytes);

                buf.writeLong(payload.timestamp);
            },
            buf -> {
                // The reader accepts short packets: each field is read only when enough bytes
                // remain, otherwise a default is used, here channel 0.
                byte channelId = buf.readableBytes() >= 1 ? buf.readByte() : 0;

                String senderUuid = "";
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    // A length of zero or less, or one larger than what remains, leaves the field
                    // as an empty string and reads none of its bytes.
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] bytes = new byte[len];
                        buf.readBytes(bytes);
                        senderUuid = new String(bytes, StandardCharsets.UTF_8);
                    }
                }

                String senderName = "";
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] bytes = new byte[len];
                        buf.readBytes(bytes);
                        senderName = new String(bytes, StandardCharsets.UTF_8);
                    }
                }

                String formattedMini = "";
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] bytes = new byte[len];
                        buf.readBytes(bytes);
                        formattedMini = new String(bytes, StandardCharsets.UTF_8);
                    }
                }

                String rawMessage = "";
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] bytes = new byte[len];
                        buf.readBytes(bytes);
                        rawMessage = new String(bytes, StandardCharsets.UTF_8);
                    }
                }

                // Without eight bytes left for a timestamp, the receiver's current time in
                // milliseconds since the epoch is used instead, so the message is stamped with its
                // arrival time.
                long timestamp = buf.readableBytes() >= 8 ? buf.readLong() : System.currentTimeMillis();

                return new ChatMessagePayload(channelId, senderUuid, senderName, formattedMini, rawMessage, timestamp);
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
