/*
 * Client-side payload that carries the combine sheet as one JSON string. The encoder writes raw
 * UTF-8 bytes with no length field. The decoder reads every remaining byte back into the string.
 * ID gives the channel, and type() returns it for the networking layer.
 */
package net.telnolix.hud.scroll;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Parşömen birleştirme ekranı verisini taşıyan paket (JSON). */
@Environment(EnvType.CLIENT)
public record ScrollCombineSheetPayload(String json) implements CustomPacketPayload {

    public static final Type<ScrollCombineSheetPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "scroll_combine_sheet"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ScrollCombineSheetPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // The JSON runs to the end of the buffer, because the buffer's remaining
                        // size is the only length available.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new ScrollCombineSheetPayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
