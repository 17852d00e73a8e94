package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Sunucudan gelen boss çubuğu durumu: {@code knglcraft:boss_hud}, gövde UTF-8 JSON metni
 * {@code {"active": true, "name": "...", "currentHp": 1200, "maxHp": 5000}}.
 */
@Environment(EnvType.CLIENT)
public record BossHudPayload(String json) implements CustomPacketPayload {
    public static final Type<BossHudPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "boss_hud"));

    /** No length prefix: the JSON is every remaining byte of the payload. */
    public static final StreamCodec<RegistryFriendlyByteBuf, BossHudPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        final byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new BossHudPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
