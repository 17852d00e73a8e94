/*
 * The record holds the raw JSON string, undecoded, for the knglcraft:dungeon_view channel; CODEC
 * only moves its UTF-8 bytes in and out of the buffer, with no length field.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client {@code dungeon_view}: the JSON-coded {@link DungeonView}.
 */
public record DungeonViewPayload(String json) implements CustomPacketPayload {
    public static final Type<DungeonViewPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "dungeon_view"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DungeonViewPayload> CODEC =
            StreamCodec.ofMember(DungeonViewPayload::writeJson, DungeonViewPayload::readJson);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    /**
     * Sizes the array from readableBytes, so every remaining byte becomes part of the string; an
     * empty body gives an empty string.
     */
    private static DungeonViewPayload readJson(RegistryFriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        return new DungeonViewPayload(new String(b, StandardCharsets.UTF_8));
    }

    /**
     * Multi-byte characters expand here, e.g. the two-character string "é!" writes three bytes.
     */
    private static void writeJson(DungeonViewPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8));
    }
}
