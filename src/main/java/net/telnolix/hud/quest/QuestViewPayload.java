/*
 * Client-side payload that carries the quest screen's data as one JSON string. Encoding writes the
 * raw UTF-8 bytes with no length prefix. Decoding reads every remaining byte, so the string's end
 * is the end of the buffer. ID names the channel, and type() hands it to the networking layer.
 */
package net.telnolix.hud.quest;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Görevler ekranı verisini taşıyan paket (JSON). */
@Environment(EnvType.CLIENT)
public record QuestViewPayload(String json) implements CustomPacketPayload {

    public static final Type<QuestViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "quest_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, QuestViewPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The array is sized from readableBytes, so the whole rest of the buffer
                        // becomes the JSON string.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new QuestViewPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
