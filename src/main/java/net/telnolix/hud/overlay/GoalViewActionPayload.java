/*
 * Carries a player's goals-screen action to the other side as a raw JSON string. The codec writes
 * the UTF-8 bytes with no length prefix, and the reader takes every remaining byte, so the payload
 * must be the only content of its buffer. GoalScreen builds the strings, with op and arg fields or
 * just op "closed".
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** A player's interaction with the goals screen: tab switches, claims, close. */
public record GoalViewActionPayload(String json) implements CustomPacketPayload {
    public static final Type<GoalViewActionPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "goal_view_action"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GoalViewActionPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new GoalViewActionPayload(new String(b, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
