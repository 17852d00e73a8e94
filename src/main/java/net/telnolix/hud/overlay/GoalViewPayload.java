/*
 * Carries the goals screen's full view model as a raw JSON string, marked client-only. The codec
 * writes the UTF-8 bytes without a length prefix, and the reader takes every remaining byte as the
 * string, so the payload must fill its buffer alone; turning the JSON into a GoalViewState happens
 * elsewhere.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Full view model for the two-panel goals screen. */
@Environment(EnvType.CLIENT)
public record GoalViewPayload(String json) implements CustomPacketPayload {
    public static final Type<GoalViewPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "goal_view"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GoalViewPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] b = new byte[buf.readableBytes()];
                buf.readBytes(b);
                return new GoalViewPayload(new String(b, StandardCharsets.UTF_8));
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
