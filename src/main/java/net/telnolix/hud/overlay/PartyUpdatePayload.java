/*
 * Wraps one string as the party_update custom payload; encode writes its UTF-8 bytes with no
 * length or count, and decode turns every remaining readable byte back into the string.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record PartyUpdatePayload(String json) implements CustomPacketPayload {
    public static final Type<PartyUpdatePayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "party_update")
    );

    public static final StreamCodec<RegistryFriendlyByteBuf, PartyUpdatePayload> CODEC = StreamCodec
            .ofMember(PartyUpdatePayload::encode, PartyUpdatePayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static PartyUpdatePayload decode(RegistryFriendlyByteBuf buf) {
        // Reading readableBytes rather than a stored length ties the message boundary to the
        // buffer end; an empty buffer yields "".
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new PartyUpdatePayload(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void encode(PartyUpdatePayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
    }
}
