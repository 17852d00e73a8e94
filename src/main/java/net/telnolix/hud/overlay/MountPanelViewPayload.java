/*
 * Carries a panel view as one JSON string on the knglcraft:mount_panel_view channel, marked for
 * the client environment, using the same unframed UTF-8 encoding as the action payloads.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Binek paneli görünüm paketi (JSON). */
@Environment(EnvType.CLIENT)
public record MountPanelViewPayload(String json) implements CustomPacketPayload {
    public static final Type<MountPanelViewPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_panel_view"));
    /**
     * Decoding takes all readable bytes as the string, so the payload owns the whole buffer; zero
     * bytes decode to an empty string.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MountPanelViewPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
            buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b);
                     return new MountPanelViewPayload(new String(b, StandardCharsets.UTF_8)); });
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
