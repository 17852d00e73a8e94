/*
 * Wraps one string as the pet_view custom payload, registered for the client environment only; the
 * codec writes the string's UTF-8 bytes and reads all remaining bytes back, with no length prefix.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Pet view snapshot payload carrying a JSON string encoded as raw UTF-8 bytes.
 */
@Environment(EnvType.CLIENT)
public record PetViewPayload(String json) implements CustomPacketPayload {
    public static final Type<PetViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "pet_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PetViewPayload> CODEC = StreamCodec
            .ofMember(PetViewPayload::encode, PetViewPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static PetViewPayload decode(RegistryFriendlyByteBuf buf) {
        // The whole readable remainder becomes the string, so a round trip of "" writes zero bytes
        // and reads back "".
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new PetViewPayload(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void encode(PetViewPayload payload, RegistryFriendlyByteBuf buf) {
        // json must be non-null, since getBytes is called on it.
        buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
    }
}
