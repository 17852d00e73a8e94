/*
 * Carries the server's mount panel view to the client as one JSON string, on a channel id separate
 * from the action payload, and is marked client-only.
 */
package net.telnolix.hud.mount;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server → client: the mount panel view as JSON. */
@Environment(EnvType.CLIENT)
public record MountPanelViewPayload(String json) implements CustomPacketPayload {
    public static final Type<MountPanelViewPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_panel_view"));
    /**
     * The encoding is bare UTF-8 with no length prefix; decoding takes every readable byte, so the
     * text must be the buffer's last content, and an empty string becomes zero bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MountPanelViewPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json.getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new MountPanelViewPayload(new String(b, StandardCharsets.UTF_8)); }
    );
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
