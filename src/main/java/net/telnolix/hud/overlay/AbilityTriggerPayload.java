/*
 * Defines a client-side custom packet payload that carries one combo string under a fixed
 * namespaced type. Its codec writes only the string's UTF-8 bytes, with no length prefix, and
 * reads back every remaining byte, so the payload must fill the whole buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record AbilityTriggerPayload(String combo) implements CustomPacketPayload {
    public static final Type<AbilityTriggerPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "ability_trigger"));
    
    public static final StreamCodec<RegistryFriendlyByteBuf, AbilityTriggerPayload> CODEC = StreamCodec.ofMember(
            (value, buf) -> buf.writeBytes(value.combo().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                // The array is sized to all readable bytes because the writer adds no length, and
                // an empty buffer gives an empty combo.
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new AbilityTriggerPayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
