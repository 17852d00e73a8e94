/*
 * Carries one shop interaction from client to server as a single JSON string on the
 * knglcraft:webshop_action channel. The codec writes the string's UTF-8 bytes with no length
 * prefix. Decoding takes whatever bytes are left in the buffer. type() hands back the shared ID so
 * the networking layer can route the payload.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server: a shop interaction as JSON.
 *  ops: cat · prod · qty · gift · giftclear · buy · confirm · back · close. */
@Environment(EnvType.CLIENT)
public record WebshopActionPayload(String json) implements CustomPacketPayload {
    public static final Type<WebshopActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "webshop_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, WebshopActionPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // With no length prefix, the JSON must be the only remaining content, so
                        // every readable byte is taken as the string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new WebshopActionPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
