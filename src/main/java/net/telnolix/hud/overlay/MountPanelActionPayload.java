/*
 * Wraps the JSON action that MountSkillsScreen sends from client to server on the
 * knglcraft:mount_panel_view_action channel, as an {"op","arg"} object for clicks and keys or as
 * {"op":"closed"} when the panel shuts.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** İstemci→sunucu: binek paneli eylemi (JSON). */
public record MountPanelActionPayload(String json) implements CustomPacketPayload {
    public static final Type<MountPanelActionPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "mount_panel_view_action"));
    /**
     * Nothing delimits the string: the decoder reads every readable byte, so a buffer holding
     * anything besides this JSON would merge it into the text.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MountPanelActionPayload> CODEC =
            StreamCodec.ofMember(
                    (p, buf) -> buf.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> { byte[] b = new byte[buf.readableBytes()]; buf.readBytes(b);
                             return new MountPanelActionPayload(new String(b, StandardCharsets.UTF_8)); });
    @Override public Type<? extends CustomPacketPayload> type() { return ID; }
}
