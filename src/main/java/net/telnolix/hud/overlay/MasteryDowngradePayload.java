/*
 * Transports a mastery downgrade request as a JSON string. Both codec lambdas name UTF-8
 * explicitly, so the text does not depend on the platform's default charset.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** 숙련 다운그레이드 JSON을 싣는 페이로드. */
public record MasteryDowngradePayload(String json) implements CustomPacketPayload {

    public static final Type<MasteryDowngradePayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "mastery_downgrade"));

    public static final StreamCodec<RegistryFriendlyByteBuf, MasteryDowngradePayload> CODEC =
            StreamCodec.ofMember(
                    (v, buf) -> buf.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // With no length prefix, any bytes left after the string would be read
                        // into it. The readable count is the only thing that marks where the JSON
                        // ends.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new MasteryDowngradePayload(new String(b, StandardCharsets.UTF_8));
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
