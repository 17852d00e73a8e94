/*
 * Encodes a list of text lines as a 4-byte count followed by, for each line, a 4-byte length and
 * its UTF-8 bytes. Decoding rebuilds a new list, stops early on a truncated or malformed buffer
 * instead of throwing, and keeps at most MAX_LINES lines.
 */
package net.telnolix.hud.pause;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Payload listing info lines for the pause-menu info panel. One line per
 * string, each written as a length-prefixed UTF-8 block after a line count.
 */
public record PauseInfoPayload(List<String> lines) implements CustomPacketPayload {

    /** Most lines kept when decoding; extra lines are skipped. */
    public static final int MAX_LINES = 6;

    public static final Type<PauseInfoPayload> ID =
            new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "pause_info"));

    public static final StreamCodec<RegistryFriendlyByteBuf, PauseInfoPayload> CODEC =
            StreamCodec.ofMember(
                    (payload, buf) -> {
                        // The writer sends every line with no cap; trimming to MAX_LINES happens
                        // only on read.
                        buf.writeInt(payload.lines().size());
                        for (String line : payload.lines()) {
                            byte[] bytes = line.getBytes(StandardCharsets.UTF_8);
                            buf.writeInt(bytes.length);
                            buf.writeBytes(bytes);
                        }
                    },
                    buf -> {
                        List<String> lines = new ArrayList<>();
                        // With fewer than 4 readable bytes there is no count, so the result is an
                        // empty list.
                        int count = buf.readableBytes() >= 4 ? buf.readInt() : 0;
                        for (int i = 0; i < count && buf.readableBytes() >= 4; i++) {
                            int len = buf.readInt();
                            // A negative length, or one larger than the remaining bytes, ends
                            // decoding and keeps the lines read so far.
                            if (len < 0 || buf.readableBytes() < len) break;
                            byte[] bytes = new byte[len];
                            buf.readBytes(bytes);
                            // Lines beyond MAX_LINES are still read so their bytes are consumed,
                            // then dropped; a count of 8 keeps the first 6.
                            if (lines.size() < MAX_LINES) {
                                lines.add(new String(bytes, StandardCharsets.UTF_8));
                            }
                        }
                        return new PauseInfoPayload(lines);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
