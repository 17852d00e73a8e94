/*
 * Carries a battle pass claim as a client-only custom payload whose only content is the JSON text
 * in UTF-8. CODEC writes the bytes without a prefix and reads them back, and type() returns the
 * channel id.
 */
package net.telnolix.hud.battlepass;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A battle pass claim, carried as UTF-8 JSON. */
@Environment(EnvType.CLIENT)
public record BattlePassClaimPayload(String json) implements CustomPacketPayload {
    public static final Type<BattlePassClaimPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "battlepass_claim"));

    public static final StreamCodec<RegistryFriendlyByteBuf, BattlePassClaimPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // With no stored length, the array is sized from readableBytes, so the whole
                // remaining buffer becomes the JSON; an empty string comes back empty.
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new BattlePassClaimPayload(new String(bytes, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
