/*
 * Moves the server's fairy_view JSON to the client on knglcraft:fairy_view as one undecoded
 * string, and the client-only Environment annotation marks the record for that side. Encoding
 * writes UTF-8 bytes without a length, and decoding reads until the buffer is empty.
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
 * Server → client {@code fairy_view}: the JSON-coded {@link FairyView}.
 */
@Environment(EnvType.CLIENT)
public record FairyViewPayload(String json) implements CustomPacketPayload {
    public static final Type<FairyViewPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "fairy_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyViewPayload> CODEC =
            StreamCodec.ofMember(FairyViewPayload::writeJson, FairyViewPayload::readJson);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    /**
     * Because everything remaining is read, anything written after this payload in the same buffer
     * would be taken into the string.
     */
    private static FairyViewPayload readJson(RegistryFriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        return new FairyViewPayload(new String(b, StandardCharsets.UTF_8));
    }

    private static void writeJson(FairyViewPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8));
    }
}
