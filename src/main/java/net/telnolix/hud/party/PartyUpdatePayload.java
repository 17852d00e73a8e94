/*
 * Carries a party JSON string as a custom payload. The codec writes the string's UTF-8 bytes with
 * no length prefix, and read turns every remaining byte of the buffer back into the string.
 */
package net.telnolix.hud.party;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Custom payload that carries a JSON snapshot of the party as raw
 * UTF-8 bytes filling the whole packet body.
 */
public record PartyUpdatePayload(String json) implements CustomPacketPayload {

    public static final Type<PartyUpdatePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "party_update"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PartyUpdatePayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    PartyUpdatePayload::read
            );

    private static PartyUpdatePayload read(RegistryFriendlyByteBuf buf) {
        // Nothing marks where the JSON ends, so decoding relies on this payload being the last
        // data in the buffer.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new PartyUpdatePayload(new String(bytes, StandardCharsets.UTF_8));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
