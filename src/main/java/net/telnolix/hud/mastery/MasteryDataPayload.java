/*
 * Wraps a JSON string as the payload for the "mastery_data" channel. Encoding writes only the
 * UTF-8 bytes, and decoding treats all readable bytes as the text. No length is written, so the
 * payload has to occupy its packet by itself.
 */
package net.telnolix.hud.mastery;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MasteryDataPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MasteryDataPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mastery_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryDataPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Reading the whole remainder means trailing bytes would become part of the JSON
                // text.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new MasteryDataPayload(new String(b, StandardCharsets.UTF_8));
            });
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
