/*
 * Carries an opaque JSON string as a custom packet payload. The codec writes the string's UTF-8
 * bytes with no length prefix, and the decoder turns every remaining readable byte back into a
 * string. type() returns the fixed ID.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Skill bar payload: an opaque JSON string sent as raw UTF-8 bytes. */
@Environment(EnvType.CLIENT)
public record SkillBarPayload(String json) implements CustomPacketPayload {
    public static final Type<SkillBarPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "skillbar"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SkillBarPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // With no length prefix, the JSON must be the only data left in the
                        // buffer; an empty buffer decodes to an empty string.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new SkillBarPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
