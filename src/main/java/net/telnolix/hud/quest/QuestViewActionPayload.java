/*
 * Carries a quest screen action as a JSON string in a custom payload with no length prefix. The
 * encoder writes the string's raw UTF-8 bytes, and the decoder turns every remaining readable byte
 * back into the string. type() returns ID so the networking layer can match this payload to its
 * channel.
 */
package net.telnolix.hud.quest;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sunucuya gönderilen Görevler ekranı etkileşimi (JSON). */
public record QuestViewActionPayload(String json) implements CustomPacketPayload {

    public static final Type<QuestViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "quest_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QuestViewActionPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The string has no length field, so everything left in the buffer is
                        // taken as the JSON. An empty buffer gives an empty string.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new QuestViewActionPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
