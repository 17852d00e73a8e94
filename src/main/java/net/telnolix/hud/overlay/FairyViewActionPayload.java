/*
 * Carries a JSON action string from client to server on knglcraft:fairy_view_action; CODEC pairs
 * writeJson and readJson, which mirror each other, so well-formed text written and read back comes
 * out equal.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server {@code fairy_view_action}: a JSON body sent as raw UTF-8 bytes. */
public record FairyViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<FairyViewActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "fairy_view_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, FairyViewActionPayload> CODEC =
            StreamCodec.ofMember(FairyViewActionPayload::writeJson, FairyViewActionPayload::readJson);

    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    /**
     * No length is read first; the size comes from readableBytes, e.g. 12 remaining bytes produce
     * a 12-byte array decoded as UTF-8.
     */
    private static FairyViewActionPayload readJson(RegistryFriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        return new FairyViewActionPayload(new String(b, StandardCharsets.UTF_8));
    }

    private static void writeJson(FairyViewActionPayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8));
    }
}
