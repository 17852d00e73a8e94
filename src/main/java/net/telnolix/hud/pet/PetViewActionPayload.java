/*
 * Wraps one pet-screen action, sent from client to server, as JSON text in a custom payload; CODEC
 * moves it as raw UTF-8 bytes on the ID channel.
 */
package net.telnolix.hud.pet;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → sunucu: pet ekrani eylemi (JSON). */
public record PetViewActionPayload(String json) implements CustomPacketPayload {

    public static final Type<PetViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "pet_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PetViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // The encoder writes no length prefix, so decoding takes every remaining readable
                // byte and the payload must fill the rest of the buffer.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new PetViewActionPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
