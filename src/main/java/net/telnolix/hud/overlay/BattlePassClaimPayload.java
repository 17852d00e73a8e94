/*
 * Wraps one JSON string as a custom packet. The codec turns the string into UTF-8 bytes and back,
 * and type() gives the networking layer the ID that selects that codec.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 배틀패스 보상 수령 요청 페이로드. */
@Environment(EnvType.CLIENT)
public record BattlePassClaimPayload(String json) implements CustomPacketPayload {
    public static final Type<BattlePassClaimPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "battlepass_claim"));
    /**
     * Nothing marks where the string ends, so the decoder reads every remaining byte. For example,
     * "{}" goes out as two bytes and returns as "{}".
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BattlePassClaimPayload> CODEC = StreamCodec.ofMember(
            (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new BattlePassClaimPayload(new String(b, StandardCharsets.UTF_8)); });

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
