/*
 * Wraps a battle pass update sent as JSON text on the knglcraft:battlepass_update channel. The
 * codec writes the string as raw UTF-8 bytes with no length prefix. Decoding takes every readable
 * byte left in the buffer as the text, so the payload has to be the buffer's only content. type()
 * returns ID so the networking layer can route the payload.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Savaş bileti güncelleme kanalının JSON yükü (ham UTF-8 bayt).
 */
@Environment(EnvType.CLIENT)
public record BattlePassUpdatePayload(String json) implements CustomPacketPayload {
    public static final Type<BattlePassUpdatePayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "battlepass_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BattlePassUpdatePayload> CODEC = StreamCodec.ofMember(
            (p, b) -> b.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            b -> {
                byte[] d = new byte[b.readableBytes()];
                b.readBytes(d);
                return new BattlePassUpdatePayload(new String(d, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
