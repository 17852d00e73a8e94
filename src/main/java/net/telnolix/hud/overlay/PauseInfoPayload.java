/*
 * Carries text lines as a custom payload: a 4-byte line count, then per line a 4-byte length and
 * its UTF-8 bytes; decode reads that back and stops early on short or malformed input.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Text lines shown by the pause menu, encoded as a count followed by
 * length-prefixed UTF-8 strings.
 */
public record PauseInfoPayload(List<String> lines) implements CustomPacketPayload {
    public static final Type<PauseInfoPayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "pause_info"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PauseInfoPayload> CODEC = StreamCodec
            .ofMember(PauseInfoPayload::encode, PauseInfoPayload::decode);

    /** Maximum number of lines kept when decoding. */
    public static final int MAX_LINES = 6;

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }

    private static PauseInfoPayload decode(RegistryFriendlyByteBuf buf) {
        List<String> lines = new ArrayList<>();
        // With fewer than 4 bytes left no count can be read, so the result is an empty list.
        int n = buf.readableBytes() >= 4 ? buf.readInt() : 0;
        for (int i = 0; i < n && buf.readableBytes() >= 4; i++) {
            int len = buf.readInt();
            // A negative length, or one larger than the remaining bytes, ends decoding and keeps
            // the lines already read.
            if (len < 0 || buf.readableBytes() < len) break;
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            // Lines past MAX_LINES are still read to advance the buffer but are dropped; a count
            // of 8 keeps the first 6.
            if (lines.size() < MAX_LINES) lines.add(new String(bytes, StandardCharsets.UTF_8));
        }
        return new PauseInfoPayload(lines);
    }

    private static void encode(PauseInfoPayload payload, RegistryFriendlyByteBuf buf) {
        buf.writeInt(payload.lines().size());
        for (String line : payload.lines()) {
            byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
            buf.writeInt(bytes.length);
            buf.writeBytes(bytes);
        }
    }
}
