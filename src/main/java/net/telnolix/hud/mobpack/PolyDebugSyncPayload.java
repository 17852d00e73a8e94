/*
 * Sends a debug on/off flag plus a JSON text as a client-side custom payload. It is encoded as a
 * boolean, a four-byte length, and then the UTF-8 bytes of the text.
 */
package net.telnolix.hud.mobpack;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

@Environment(EnvType.CLIENT)
public record PolyDebugSyncPayload(boolean enabled, String jsonPacks) implements CustomPacketPayload {
    public static final Type<PolyDebugSyncPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "poly_debug_sync"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PolyDebugSyncPayload> CODEC = StreamCodec.ofMember(
        (p, buf) -> {
            buf.writeBoolean(p.enabled());
            // A null jsonPacks is written as an empty string, so the receiver gets "" and never
            // null.
            byte[] bytes = (p.jsonPacks() != null ? p.jsonPacks() : "").getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        },
        buf -> {
            boolean e = buf.readBoolean();
            int len = buf.readInt();
            // The length is checked against the bytes actually left before any array is made. A
            // negative or oversized prefix throws instead of allocating a huge array or reading
            // past this payload, e.g. len 10 with 6 readable bytes.
            if (len < 0 || len > buf.readableBytes()) {
                throw new IndexOutOfBoundsException("Invalid string length " + len + " with " + buf.readableBytes() + " readable bytes");
            }
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            String s = new String(bytes, StandardCharsets.UTF_8);
            return new PolyDebugSyncPayload(e, s);
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
