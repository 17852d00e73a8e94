/*
 * Holds the raw, unparsed JSON string received on knglcraft:fairy_data. Bytes go in and out as
 * UTF-8 with no prefix, so the string's byte length is simply the buffer's remaining length.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client fairy_data: a JSON body sent as raw UTF-8 bytes. */
@Environment(EnvType.CLIENT)
public record FairyDataPayload(String json) implements CustomPacketPayload {
    /**
     * type() returns this id, so the codec and handler registered for the payload are looked up by
     * this value.
     */
    public static final Type<FairyDataPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "fairy_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyDataPayload> CODEC =
            StreamCodec.ofMember(FairyDataPayload::writeJson, FairyDataPayload::readJson);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    private static FairyDataPayload readJson(RegistryFriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        return new FairyDataPayload(new String(b, StandardCharsets.UTF_8));
    }

    /**
     * An empty json string writes no bytes at all.
     */
    private static void writeJson(FairyDataPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8));
    }
}
