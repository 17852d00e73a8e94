package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Wiki imleç kanalı: düz UTF-8 metin mesajları. Sunucudan: "1"/"0", "place …",
 * "hots <ver> x1,y1,x2,y2,a …"; istemciden: "info …", "click x y", "hover <ver> <idx>",
 * kaydırma için "1"/"-1". */
public record WikiPayload(String text) implements CustomPacketPayload {
    public static final Type<WikiPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "wiki"));
    /**
     * No length prefix is written. The decoder takes every remaining byte as UTF-8 text, so this
     * payload must be the only content of the packet. An empty string travels as zero bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WikiPayload> CODEC = StreamCodec.ofMember(
            (p, b) -> b.writeBytes(p.text().getBytes(StandardCharsets.UTF_8)),
            b -> {
                byte[] d = new byte[b.readableBytes()];
                b.readBytes(d);
                return new WikiPayload(new String(d, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
