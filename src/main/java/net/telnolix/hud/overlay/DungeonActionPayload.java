/*
 * Carries one JSON string on the knglcraft:dungeon_view_action channel. CODEC writes the string's
 * UTF-8 bytes with no length prefix, and reading takes every byte left in the buffer, so the JSON
 * has to be the entire body of the payload.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server {@code dungeon_view_action}: a JSON body sent as raw UTF-8 bytes. */
public record DungeonActionPayload(String json) implements CustomPacketPayload {
    /**
     * Both sides must register this same namespace and path, or an incoming payload is not matched
     * to this type.
     */
    public static final Type<DungeonActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "dungeon_view_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, DungeonActionPayload> CODEC =
            StreamCodec.ofMember(DungeonActionPayload::writeJson, DungeonActionPayload::readJson);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    private static DungeonActionPayload readJson(RegistryFriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        return new DungeonActionPayload(new String(b, StandardCharsets.UTF_8));
    }

    private static void writeJson(DungeonActionPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8));
    }
}
