/*
 * Holds a JSON string for the "mastery_reset" channel. The codec writes the bare UTF-8 bytes and
 * reads the full readable remainder back as the string. No length prefix exists, so this payload
 * must be the sole content of its buffer.
 */
package net.telnolix.hud.mastery;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MasteryResetPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MasteryResetPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mastery_reset"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryResetPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // With zero readable bytes the array is empty and the result is an empty string.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new MasteryResetPayload(new String(b, StandardCharsets.UTF_8));
            });
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
