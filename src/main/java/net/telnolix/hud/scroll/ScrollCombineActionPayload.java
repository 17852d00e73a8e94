/*
 * Payload that carries a combine request, naming the target scroll by its id. The id is written as
 * a 4-byte int length plus UTF-8 bytes, and null is sent as an empty string. On reading, the
 * length must lie between 0 and the remaining readable bytes, or an IndexOutOfBoundsException is
 * thrown.
 */
package net.telnolix.hud.scroll;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Birleştirme isteği (hedef kadim parşömen id'siyle). */
public record ScrollCombineActionPayload(String scrollId) implements CustomPacketPayload {

    public static final Type<ScrollCombineActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "scroll_combine_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScrollCombineActionPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> {
                        // A null scrollId becomes an empty string, so the receiver never decodes a
                        // null id.
                        byte[] b = (p.scrollId() != null ? p.scrollId() : "")
                                .getBytes(StandardCharsets.UTF_8);
                        buf.writeInt(b.length);
                        buf.writeBytes(b);
                    },
                    buf -> {
                        int len = buf.readInt();
                        // A length of -1, or a length of 20 with 12 bytes left, fails here before
                        // the byte array is allocated.
                        if (len < 0 || len > buf.readableBytes()) {
                            throw new IndexOutOfBoundsException("length " + len + " exceeds readable bytes " + buf.readableBytes());
                        }
                        byte[] b = new byte[len];
                        buf.readBytes(b);
                        return new ScrollCombineActionPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
