/*
 * Carries one lair action from client to server as a JSON string on the knglcraft:lair_view_action
 * channel. DragonLairScreen builds the JSON and sends it, and CODEC turns it into raw UTF-8 bytes.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** İstemci → sunucu: yuva eylemi (JSON {@code {op, arg}}). */
public record DragonLairActionPayload(String json) implements CustomPacketPayload {

    public static final Type<DragonLairActionPayload> ID = new Type<>(
        Identifier.fromNamespaceAndPath("knglcraft", "lair_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, DragonLairActionPayload>
            CODEC = StreamCodec.ofMember(
                (value, buf) -> buf.writeBytes(value.json().getBytes(StandardCharsets.UTF_8)),
                buf -> {
                    // No length prefix is written, so decoding takes every remaining readable
                    // byte. The JSON must therefore be the whole payload body, and zero bytes
                    // decode to an empty string.
                    byte[] bytes = new byte[buf.readableBytes()];
                    buf.readBytes(bytes);
                    return new DragonLairActionPayload(new String(bytes, StandardCharsets.UTF_8));
                });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
