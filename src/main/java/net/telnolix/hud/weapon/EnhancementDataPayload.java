/*
 * Wraps a JSON string as a custom network payload under the knglcraft:enhancement_data id.
 */
package net.telnolix.hud.weapon;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record EnhancementDataPayload(String json) implements CustomPacketPayload {
    public static final Type<EnhancementDataPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "enhancement_data")
    );

    /**
     * The encoder writes raw UTF-8 bytes with no length prefix. The decoder therefore reads every
     * remaining readable byte as the string, so the JSON must fill the whole payload body.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, EnhancementDataPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] bytes = new byte[buf.readableBytes()];
                buf.readBytes(bytes);
                return new EnhancementDataPayload(new String(bytes, StandardCharsets.UTF_8));
            }
    );

    /**
     * Returns the shared ID so this payload is matched to its registered type.
     */
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
