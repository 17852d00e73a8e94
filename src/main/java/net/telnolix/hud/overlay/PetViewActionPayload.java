/*
 * Wraps one string as the pet_view_action custom payload, sent as its bare UTF-8 bytes with no
 * length prefix; decode consumes every readable byte, so this payload must be the whole buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Pet view action payload carrying a JSON string encoded as raw UTF-8 bytes.
 */
public record PetViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<PetViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "pet_view_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PetViewActionPayload> CODEC = StreamCodec
            .ofMember(PetViewActionPayload::encode, PetViewActionPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static PetViewActionPayload decode(RegistryFriendlyByteBuf buf) {
        // An empty buffer yields an empty string; bytes that are not valid UTF-8 are replaced by
        // the String constructor rather than rejected.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new PetViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void encode(PetViewActionPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
    }
}
