/*
 * Delivers a JSON update string from server to client on knglcraft:hud_update. The record does no
 * parsing; CODEC only turns the string into UTF-8 bytes and back, relying on the payload being the
 * last data in the buffer.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Server → client {@code hud_update}: a JSON body sent as raw UTF-8 bytes.
 */
public record HudUpdatePayload(String json) implements CustomPacketPayload {
    public static final Type<HudUpdatePayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "hud_update"));
    public static final StreamCodec<RegistryFriendlyByteBuf, HudUpdatePayload> CODEC =
            StreamCodec.ofMember(HudUpdatePayload::writeJson, HudUpdatePayload::readJson);

    /**
     * Returning the shared ID lets the network layer pick CODEC for this record.
     */
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }

    private static HudUpdatePayload readJson(RegistryFriendlyByteBuf buf) {
        byte[] b = new byte[buf.readableBytes()];
        buf.readBytes(b);
        return new HudUpdatePayload(new String(b, StandardCharsets.UTF_8));
    }

    /**
     * For example, the ASCII JSON "{}" writes exactly two bytes.
     */
    private static void writeJson(HudUpdatePayload p, RegistryFriendlyByteBuf buf) {
        buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8));
    }
}
