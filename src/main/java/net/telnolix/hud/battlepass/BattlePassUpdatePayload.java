/*
 * Carries one JSON string as a custom packet payload of type "knglcraft:battlepass_update". The
 * string is written as raw UTF-8 bytes with no length prefix, so the payload must fill the whole
 * buffer it is read from.
 */
package net.telnolix.hud.battlepass;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record BattlePassUpdatePayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BattlePassUpdatePayload> ID = 
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "battlepass_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BattlePassUpdatePayload> CODEC = 
        StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            (buf) -> {
                // The array is sized from every remaining readable byte, so anything after the
                // JSON would become part of the string, and an empty buffer decodes to an empty
                // string.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new BattlePassUpdatePayload(new String(bytes, StandardCharsets.UTF_8));
            }
        );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
