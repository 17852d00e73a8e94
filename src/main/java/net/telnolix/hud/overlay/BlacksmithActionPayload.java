/*
 * Wraps a blacksmith action as JSON text for the knglcraft:blacksmith_action channel. Encoding
 * writes the string's UTF-8 bytes with no length prefix. Decoding reads every remaining readable
 * byte back into one string, so nothing else may follow it in the buffer. ID, which type()
 * returns, names the channel the payload belongs to.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Demirci işlem kanalının JSON yükü (ham UTF-8 bayt). */
@Environment(EnvType.CLIENT)
public record BlacksmithActionPayload(String json) implements CustomPacketPayload {
    public static final Type<BlacksmithActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "blacksmith_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BlacksmithActionPayload> CODEC = StreamCodec.ofMember(
            (p, b) -> b.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            b -> {
                byte[] d = new byte[b.readableBytes()];
                b.readBytes(d);
                return new BlacksmithActionPayload(new String(d, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
