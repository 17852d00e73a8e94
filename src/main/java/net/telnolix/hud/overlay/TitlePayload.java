/*
 * Carries a single JSON string as a custom packet payload on the knglcraft:title_update channel,
 * encoded as raw UTF-8 bytes.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record TitlePayload(String json) implements CustomPacketPayload {
    public static final Type<TitlePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "title_update"));

    /**
     * No length prefix is written: the decoder takes every remaining readable byte as the string,
     * so this payload must fill the rest of the buffer.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TitlePayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new TitlePayload(new String(b, StandardCharsets.UTF_8));
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
