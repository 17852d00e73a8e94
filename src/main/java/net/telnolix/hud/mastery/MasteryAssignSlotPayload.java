/*
 * Wraps a JSON string as a custom payload on the "mastery_assign_slot" channel. The codec writes
 * the UTF-8 bytes bare and reads every remaining byte back as the string, so the payload must be
 * the last thing in its buffer. Unlike the market payloads, it has no client-only environment
 * annotation.
 */
package net.telnolix.hud.mastery;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record MasteryAssignSlotPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<MasteryAssignSlotPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mastery_assign_slot"));
    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryAssignSlotPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // An empty buffer decodes to an empty string, not null.
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new MasteryAssignSlotPayload(new String(b, StandardCharsets.UTF_8));
            });
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
