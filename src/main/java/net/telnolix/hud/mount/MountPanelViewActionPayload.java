/*
 * Carries one client-to-server JSON string for a mount panel action or close notice, under its own
 * channel id.
 */
package net.telnolix.hud.mount;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client → server: an action on the mount panel (or its close notice), as JSON. */
public record MountPanelViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<MountPanelViewActionPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_panel_view_action"));
    /**
     * Writes the bare UTF-8 bytes with no length prefix and reads back every remaining readable
     * byte, so nothing may follow the text in the buffer; an empty string travels as zero bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MountPanelViewActionPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json.getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b); return new MountPanelViewActionPayload(new String(b, StandardCharsets.UTF_8)); }
    );
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
