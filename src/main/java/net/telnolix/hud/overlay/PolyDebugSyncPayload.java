/*
 * Carries a flag and an optional JSON text in one payload, encoded as a boolean, a four-byte
 * length and then that many UTF-8 bytes; read takes the fields back in the order write put them.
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
public record PolyDebugSyncPayload(boolean enabled, String jsonPacks) implements CustomPacketPayload {
    public static final Type<PolyDebugSyncPayload> ID =
        new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "poly_debug_sync"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PolyDebugSyncPayload> CODEC = StreamCodec.ofMember(
        PolyDebugSyncPayload::write,
        PolyDebugSyncPayload::read
    );

    private static void write(PolyDebugSyncPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeBoolean(payload.enabled());
        // A null jsonPacks is sent with length zero, so it reads back as an empty string, not
        // null.
        byte[] bytes = payload.jsonPacks() != null ? payload.jsonPacks().getBytes(StandardCharsets.UTF_8) : new byte[0];
        // The length counts bytes, not characters: a 10-character text containing one two-byte
        // character writes 11.
        buf.writeInt(bytes.length);
        buf.writeBytes(bytes);
    }

    private static PolyDebugSyncPayload read(RegistryFriendlyByteBuf buf) {
        boolean enabled = buf.readBoolean();
        int len = buf.readInt();
        // A negative length, or one larger than what remains, throws before any array is allocated.
        if (len < 0 || len > buf.readableBytes()) {
            throw new IndexOutOfBoundsException("length " + len + " exceeds readable bytes " + buf.readableBytes());
        }
        byte[] bytes = new byte[len];
        // Only len bytes are consumed, so any bytes after them stay unread in the buffer.
        buf.readBytes(bytes);
        String jsonPacks = new String(bytes, StandardCharsets.UTF_8);
        return new PolyDebugSyncPayload(enabled, jsonPacks);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
