/*
 * Wraps one JSON string as a knglcraft:clan_bank_deposit packet, sent as bare UTF-8 bytes, and
 * type() returns that same ID so the payload and codec are matched.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record ClanBankDepositPayload(String json) implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<ClanBankDepositPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "clan_bank_deposit"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ClanBankDepositPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json.getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Without a length prefix, the reader treats all remaining bytes as the JSON text;
                // an empty buffer decodes to an empty string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new ClanBankDepositPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
