/*
 * Payload that carries a single JSON string on the channel knglcraft:title_update. The writer
 * sends the raw UTF-8 bytes with no length prefix. The reader takes every remaining readable byte
 * as the string, so the JSON must be the only content of the packet.
 */
package net.telnolix.hud.title;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TitlePayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<TitlePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "title_update"));

    public static final StreamCodec<RegistryFriendlyByteBuf, TitlePayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
            },
            buf -> {
                // An empty packet decodes to an empty string, which parseJson ignores.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new TitlePayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
