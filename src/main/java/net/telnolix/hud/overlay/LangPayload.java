package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Language pack from the server as JSON: strings{key: text}, languages[{code, name, english, pick}],
 * code, and the flags open and first that open the language picker.
 */
@Environment(EnvType.CLIENT)
public record LangPayload(String json) implements CustomPacketPayload {
    /** Channel knglcraft:lang; the tree names no id for it, so it follows the others' pattern. */
    public static final Type<LangPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "lang"));

    /**
     * Same framing as SettingsOpenPayload. The UTF-8 JSON fills the body, and decoding consumes all
     * readable bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, LangPayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeBytes(payload.json().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new LangPayload(new String(data, StandardCharsets.UTF_8));
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
