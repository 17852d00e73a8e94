/*
 * Sends a mastery slot assignment as a JSON string. The record holds only that text, and parsing
 * is left to whoever receives it. Encode and decode mirror each other: raw UTF-8 bytes go out, and
 * all readable bytes come back in.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 숙련 슬롯 배정 JSON을 싣는 페이로드. */
public record MasteryAssignSlotPayload(String json) implements CustomPacketPayload {

    public static final Type<MasteryAssignSlotPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "mastery_assign_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryAssignSlotPayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The array is sized from readableBytes before reading. A 7-byte body such
                        // as {"s":1} yields a 7-byte array and leaves the buffer empty.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new MasteryAssignSlotPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
