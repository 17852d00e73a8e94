/*
 * Wraps one string as the adventure_view custom payload, registered for the client environment
 * only; the codec writes the string's UTF-8 bytes and reads every remaining byte back.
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
 * Adventure view payload carrying a JSON string encoded as raw UTF-8 bytes.
 */
@Environment(EnvType.CLIENT)
public record AdventureViewPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<AdventureViewPayload> ID = new CustomPacketPayload.Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "adventure_view"));

    /**
     * The codec writes no length prefix, so this payload must fill the buffer on its own; decode
     * would absorb any bytes written after it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AdventureViewPayload> CODEC = StreamCodec.ofMember(
            AdventureViewPayload::encode, AdventureViewPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static AdventureViewPayload decode(RegistryFriendlyByteBuf buf) {
        // Takes all readable bytes, so an empty buffer gives an empty string.
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return new AdventureViewPayload(new String(bytes, StandardCharsets.UTF_8));
    }

    private static void encode(AdventureViewPayload payload, RegistryFriendlyByteBuf buf) {
        // getBytes is called on json, so json must not be null.
        buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8));
    }
}
