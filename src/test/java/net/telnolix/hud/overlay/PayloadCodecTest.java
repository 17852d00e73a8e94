/*
 * Feeds hand-built byte sequences to the mod's payload codecs and checks what they decode to or
 * throw. Each case fills a buffer through bytes, writing strings the way these tests expect the
 * codecs to read them: a four-byte length, then the UTF-8 bytes. roundTrip encodes and decodes one
 * value and also requires the decoder to use up every byte. The pause-info cases show a decoder
 * that keeps what it could read, while the waypoint, screen-id, pack-list and scroll-id cases
 * require an exception for a bad length.
 */
package net.telnolix.hud.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/** The wire rules the receivers rest on: tolerant decoders, length checks and field order. */
class PayloadCodecTest {

    /**
     * The returned buffer is read from the start, so a decode sees exactly what the writer put in,
     * in order.
     */
    static RegistryFriendlyByteBuf bytes(Consumer<RegistryFriendlyByteBuf> writer) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        writer.accept(buf);
        return buf;
    }

    static <V> V roundTrip(StreamCodec<RegistryFriendlyByteBuf, V> codec, V value) {
        RegistryFriendlyByteBuf buf = bytes(b -> codec.encode(b, value));
        V back = codec.decode(buf);
        // A decoder that reads fewer bytes than its encoder wrote fails here even when every
        // decoded field matches.
        assertEquals(0, buf.readableBytes(), "decoder leaves no bytes behind");
        return back;
    }

    /**
     * The length counts bytes, not characters: "Kılıç" is five characters but eight bytes, since ı
     * and ç take two each.
     */
    static void string(RegistryFriendlyByteBuf buf, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(b.length);
        buf.writeBytes(b);
    }

    @Nested
    class PauseInfo {
        @Test
        void missingCountMeansNoLines() {
            // A single byte is too short for the four-byte count, and the result is an empty list
            // rather than an exception.
            assertEquals(List.of(), PauseInfoPayload.CODEC.decode(bytes(b -> b.writeByte(1))).lines());
        }

        @Test
        void truncatedOrOverlongLengthKeepsLinesSoFar() {
            // The count promises three lines, but after "bir" only one byte is left, too short for
            // another length, so decoding stops with the one line.
            RegistryFriendlyByteBuf truncated = bytes(b -> { b.writeInt(3); string(b, "bir"); b.writeByte(0); });
            assertEquals(List.of("bir"), PauseInfoPayload.CODEC.decode(truncated).lines());
            // The second length claims 99 bytes with one behind it, so that line is dropped and
            // the first is kept.
            RegistryFriendlyByteBuf overlong = bytes(b -> { b.writeInt(2); string(b, "bir"); b.writeInt(99); b.writeByte(7); });
            assertEquals(List.of("bir"), PauseInfoPayload.CODEC.decode(overlong).lines());
            // A negative length gives no lines at all, not an exception.
            RegistryFriendlyByteBuf negative = bytes(b -> { b.writeInt(2); b.writeInt(-1); });
            assertEquals(List.of(), PauseInfoPayload.CODEC.decode(negative).lines());
        }

        @Test
        void linesPastMaxAreReadAndDropped() {
            List<String> eight = List.of("1", "2", "3", "4", "5", "6", "7", "8");
            List<String> back = roundTrip(PauseInfoPayload.CODEC, new PauseInfoPayload(eight)).lines();
            // The encoded list is read in full (roundTrip leaves no bytes), yet only the first
            // MAX_LINES come back; subList also requires MAX_LINES to be at most eight.
            assertEquals(eight.subList(0, PauseInfoPayload.MAX_LINES), back);
        }
    }

    @Test
    void setWaypointRejectsLengthPastTheBuffer() {
        // These decoders must throw: a length of 50 with only eight bytes behind it, and a length
        // of -2.
        assertThrows(IndexOutOfBoundsException.class,
                () -> SetWaypointPayload.CODEC.decode(bytes(b -> { b.writeInt(50); b.writeDouble(1); })));
        assertThrows(IndexOutOfBoundsException.class,
                () -> SetWaypointPayload.CODEC.decode(bytes(b -> b.writeInt(-2))));
    }

    @Test
    void screenIdPackListAndScrollIdRejectANegativeLength() {
        assertThrows(IndexOutOfBoundsException.class, () -> OpenScreenPayload.CODEC.decode(bytes(b -> b.writeInt(-1))));
        // Here the length follows a leading boolean, so the -1 is the second field.
        assertThrows(IndexOutOfBoundsException.class,
                () -> PolyDebugSyncPayload.CODEC.decode(bytes(b -> { b.writeBoolean(true); b.writeInt(-1); })));
        assertThrows(IndexOutOfBoundsException.class, () -> ScrollCombinePayload.CODEC.decode(bytes(b -> b.writeInt(-1))));
    }

    @Nested
    class BinaryLayouts {
        @Test
        void lootNotifyFieldsInOrderWithDefaultsWhenShort() {
            // Field order is string, int, string, string; when only the first string is present,
            // the rest fall back to 1, "" and "#FFFFFF".
            RegistryFriendlyByteBuf buf = bytes(b -> { string(b, "Kılıç"); b.writeInt(3); string(b, "Demir"); string(b, "#FF0000"); });
            assertEquals(new LootNotifyPayload("Kılıç", 3, "Demir", "#FF0000"), LootNotifyPayload.CODEC.decode(buf));
            assertEquals(new LootNotifyPayload("Kılıç", 1, "", "#FFFFFF"),
                    LootNotifyPayload.CODEC.decode(bytes(b -> string(b, "Kılıç"))));
        }

        @Test
        void targetHpNameTrailerIsOptional() {
            RegistryFriendlyByteBuf noName = bytes(b -> { b.writeInt(5); b.writeInt(12); b.writeFloat(30); b.writeFloat(40); b.writeBoolean(true); });
            // Five fields with no trailing string decode with an empty name.
            assertEquals(new TargetHpPayload(5, 12, 30f, 40f, true, ""), TargetHpPayload.CODEC.decode(noName));
        }

        @Test
        void chatMessageShortBufferFallsBack() {
            // The clock is read before decoding so the fallback timestamp, taken when the buffer
            // runs short, can be checked against it.
            long before = System.currentTimeMillis();
            // After the channel byte and the sender "u", the int 40 has no bytes behind it, so the
            // name comes back empty.
            ChatMessagePayload shortOne = ChatMessagePayload.CODEC.decode(bytes(b -> { b.writeByte(3); string(b, "u"); b.writeInt(40); }));
            assertEquals(3, shortOne.channelId());
            assertEquals("u", shortOne.senderUuid());
            assertEquals("", shortOne.senderName());
            assertTrue(shortOne.timestamp() >= before);
        }

        @Test
        void fishingQteNewFieldsFollowTheOldOnes() {
            FishingQtePayload q = new FishingQtePayload((byte) 0, 2, new byte[] {1, 2}, 0, 4000L, "Alabalık", "RARE",
                    5000L, 2, true, false, (byte) 3);
            RegistryFriendlyByteBuf buf = bytes(b -> FishingQtePayload.CODEC.encode(b, q));
            // The old layout first: state, keyCount, keys, currentIndex, remainingMs, name, rarity.
            RegistryFriendlyByteBuf old = bytes(b -> {
                b.writeByte(0); b.writeInt(2); b.writeBytes(new byte[] {1, 2}); b.writeInt(0); b.writeLong(4000L);
                string(b, "Alabalık"); string(b, "RARE");
            });
            // The new fields add a long, an int, two booleans and a byte: 8+4+1+1+1 = 15 bytes,
            // and the old layout is 1+4+2+4+8 plus 13 for the nine-byte "Alabalık" and 8 for
            // "RARE" = 40, so 55 in all.
            assertEquals(old.readableBytes() + 8 + 4 + 1 + 1 + 1, buf.readableBytes());
            FishingQtePayload back = FishingQtePayload.CODEC.decode(buf);
            assertArrayEquals(q.keys(), back.keys());
            assertEquals(5000L, back.totalMs());
            assertEquals(2, back.mistakesLeft());
            assertTrue(back.strict());
            assertEquals(3, back.failReason());
            // An old server's packet still decodes, with the new fields at their defaults.
            FishingQtePayload fromOld = FishingQtePayload.CODEC.decode(old);
            assertEquals("RARE", fromOld.fishRarity());
            assertEquals(0L, fromOld.totalMs());
            assertEquals(0, fromOld.failReason());
        }
    }
}
