/*
 * Carries a mastery upgrade request as a JSON string. The codec writes the bytes straight from
 * getBytes and reads them back by buffer length, so encode and decode agree only when this payload
 * alone fills its buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 숙련 업그레이드 JSON을 싣는 페이로드. */
public record MasteryUpgradePayload(String json) implements CustomPacketPayload {

    public static final Type<MasteryUpgradePayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "mastery_upgrade"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryUpgradePayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new MasteryUpgradePayload(new String(b, StandardCharsets.UTF_8));
                    });

    /**
     * type() returns the static ID, the same instance for every record, so every upgrade payload
     * reports the same channel.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
