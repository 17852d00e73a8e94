/*
 * Carries a server-to-client pet screen description as JSON text. Fabric's client environment
 * annotation keeps it on the client side, and CODEC sends the string as bare UTF-8 bytes on its
 * own ID channel.
 */
package net.telnolix.hud.pet;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sunucu → client: cizilecek ekranin veri-odakli tanimi. */
@Environment(EnvType.CLIENT)
public record PetViewPayload(String json) implements CustomPacketPayload {

    public static final Type<PetViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "pet_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PetViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Reads all remaining readable bytes because the encoder writes no length; for
                // example "ok" travels as two bytes and decodes back to "ok".
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new PetViewPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
