/*
 * Carries a user action from the screen to the server as one JSON string of the form
 * {"op":…,"arg":…}, built by KnowledgeScreen.sendAction and encoded as raw UTF-8 bytes.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** KnowledgeScreen'den sunucuya (C2S) kullanıcı eylemi; op/arg JSON ({@code {"op":"open","arg":""}}). */
public record ActionPayload(String json) implements CustomPacketPayload {

    /**
     * Channel identifier under which the action is sent.
     */
    public static final Type<ActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "knowledge_view_action"));

    /**
     * The encoder writes the string's UTF-8 bytes with no length prefix.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The decoder takes every remaining readable byte as the string, so the
                        // JSON must be the buffer's only content.
                        byte[] bytes = new byte[buf.readableBytes()];
                        buf.readBytes(bytes);
                        return new ActionPayload(new String(bytes, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
