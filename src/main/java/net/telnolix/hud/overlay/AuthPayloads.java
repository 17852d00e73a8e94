/*
 * Declares the two channel types and payload records for the verification exchange. The server's
 * challenge arrives as ChallengePayload, and the client's answer is sent back as ResponsePayload.
 * Both carry a JSON string as raw UTF-8 with no length prefix, so decoding consumes every readable
 * byte of the packet. Both channel identifiers are built at class initialization from strings
 * decoded through AuthStrings.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** CustomPayload types for the challenge-response verification. */
public class AuthPayloads {
    /**
     * Both identifiers share one decoded namespace and differ only in path. Each record's type()
     * must return its own constant so the matching codec is chosen.
     */
    public static final CustomPacketPayload.Type<ChallengePayload> CHALLENGE_ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(AuthStrings.decode(AuthStrings.S_KNGLCRAFT), AuthStrings.decode(AuthStrings.S_AUTH_CHALLENGE)));
    public static final CustomPacketPayload.Type<ResponsePayload> RESPONSE_ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath(AuthStrings.decode(AuthStrings.S_KNGLCRAFT), AuthStrings.decode(AuthStrings.S_AUTH_RESPONSE)));

    public record ChallengePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ChallengePayload> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                b -> { byte[] d = new byte[b.readableBytes()]; b.readBytes(d); return new ChallengePayload(new String(d, StandardCharsets.UTF_8)); });

        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return CHALLENGE_ID; }
    }

    public record ResponsePayload(String json) implements CustomPacketPayload {
        public static final StreamCodec<RegistryFriendlyByteBuf, ResponsePayload> CODEC = StreamCodec.ofMember(
                (p, b) -> b.writeBytes(p.json().getBytes(StandardCharsets.UTF_8)),
                b -> { byte[] d = new byte[b.readableBytes()]; b.readBytes(d); return new ResponsePayload(new String(d, StandardCharsets.UTF_8)); });

        @Override public CustomPacketPayload.Type<? extends CustomPacketPayload> type() { return RESPONSE_ID; }
    }
}
