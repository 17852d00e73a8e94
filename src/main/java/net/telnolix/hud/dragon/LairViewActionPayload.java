/*
 * Client-to-server packet that carries one lair action as a JSON string and is built by
 * LairScreen.send. The codec writes the string's UTF-8 bytes with no length prefix, and the
 * decoder takes every readable byte left in the buffer, so the JSON must be the entire payload
 * body.
 */
package net.telnolix.hud.dragon;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * İstemciden sunucuya, ejderha yuvası panelindeki bir düğmenin işlemi.
 *
 * {@code json}: { op: "summon"|"home"|"revive"|"hatch"|"food", arg: kart kimliği, yem adedi ya da boş }.
 */
public record LairViewActionPayload(String json) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<LairViewActionPayload> ID =
        new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "lair_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LairViewActionPayload> CODEC = StreamCodec.ofMember(
        (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
        (buf) -> {
            // Reading all readableBytes relies on the buffer holding only this payload; an empty
            // body decodes to an empty string.
            byte[] b = new byte[buf.readableBytes()];
            buf.readBytes(b);
            return new LairViewActionPayload(new String(b, StandardCharsets.UTF_8));
        }
    );

    @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return ID; }
}
