/*
 * Carries a JSON string on the "mastery_downgrade" channel. The codec emits the text's UTF-8 bytes
 * with no length field and, on decode, consumes everything readable in the buffer. Because of
 * this, nothing may follow the payload in the same buffer.
 */
package net.telnolix.hud.mastery;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MasteryDowngradePayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MasteryDowngradePayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mastery_downgrade"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryDowngradePayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // Malformed UTF-8 in the buffer becomes replacement characters rather than an
                // exception.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new MasteryDowngradePayload(new String(b, StandardCharsets.UTF_8));
            });
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
