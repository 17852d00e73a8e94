/*
 * Sends a JSON string to the server on the knglcraft:fairy_action channel, and the record is
 * marked client-only through the Fabric Environment annotation. The codec has no length field:
 * writing appends the UTF-8 bytes and reading consumes all remaining ones.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server fairy_action: a JSON body sent as raw UTF-8 bytes. */
@Environment(EnvType.CLIENT)
public record FairyActionPayload(String json) implements CustomPacketPayload {
    public static final Type<FairyActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "fairy_action"));
    /**
     * ofMember takes the encoder first, as (payload, buffer), then the decoder.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyActionPayload> CODEC =
            StreamCodec.ofMember(FairyActionPayload::writeJson, FairyActionPayload::readJson);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    /**
     * Reading advances the buffer's reader index to its end.
     */
    private static FairyActionPayload readJson(RegistryFriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        return new FairyActionPayload(new String(b, StandardCharsets.UTF_8));
    }

    private static void writeJson(FairyActionPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8));
    }
}
