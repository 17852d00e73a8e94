/*
 * Client-side payload that asks the client to open a screen chosen by a string id. The id is sent
 * as a 4-byte int length followed by that many UTF-8 bytes. A null id is written as an empty
 * string. The decoder checks the length against the bytes left before it copies anything.
 */
package net.telnolix.hud.screen;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Sunucudan "şu ekranı aç" çağrısı. */
@Environment(EnvType.CLIENT)
public record ScreenOpenPayload(String screenId) implements CustomPacketPayload {

    public static final Type<ScreenOpenPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "open_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScreenOpenPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> {
                        // Turning null into "" means the decoded record always has a non-null
                        // screenId.
                        byte[] b = (p.screenId() != null ? p.screenId() : "")
                                .getBytes(StandardCharsets.UTF_8);
                        buf.writeInt(b.length);
                        buf.writeBytes(b);
                    },
                    buf -> {
                        int len = buf.readInt();
                        // Rejects a negative length, or one larger than what is left. For example,
                        // a length of 10 with only 4 readable bytes throws instead of reading past
                        // the buffer.
                        if (len < 0 || len > buf.readableBytes()) {
                            throw new IndexOutOfBoundsException("length " + len + " exceeds readable bytes " + buf.readableBytes());
                        }
                        byte[] b = new byte[len];
                        buf.readBytes(b);
                        return new ScreenOpenPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
