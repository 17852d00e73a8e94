/*
 * Carries the state of a fishing quick-time event as a custom network payload and converts it to
 * and from bytes. The writer emits every record component in a fixed order, with strings as an int
 * byte length followed by UTF-8 bytes, and the reader takes them back in that same order. Each
 * read is first checked against the bytes remaining, so a buffer that ends early decodes with
 * zero, empty or false for every missing field instead of failing.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record FishingQtePayload(
        byte state,
        int keyCount,
        byte[] keys,
        int currentIndex,
        long remainingMs,
        String fishName,
        String fishRarity,
        long totalMs,
        int mistakesLeft,
        boolean strict,
        boolean perfect,
        byte failReason
) implements CustomPacketPayload {
    /**
     * Channel identifier this payload is registered and matched under; type() returns it.
     */
    public static final Type<FishingQtePayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "fishing_qte")
    );

    /**
     * Field order must match on both sides: state, keyCount, keys, currentIndex, remainingMs,
     * name, rarity. The newer fields follow the old ones, in this order: totalMs (long),
     * mistakesLeft (int), strict (boolean), perfect (boolean), failReason (byte).
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FishingQtePayload> CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                buf.writeByte(payload.state());
                buf.writeInt(payload.keyCount());
                // The key bytes carry no length of their own, and the reader takes exactly
                // keyCount bytes, so keyCount must equal keys.length or every later field is read
                // from the wrong offset. A null array writes nothing.
                if (payload.keys() != null) buf.writeBytes(payload.keys());
                buf.writeInt(payload.currentIndex());
                buf.writeLong(payload.remainingMs());
                // A null name is sent as the empty string, which gives a length of 0 and no bytes;
                // a name of "abc" gives the int 3 followed by three bytes.
                byte[] nameBytes = (payload.fishName() != null ? payload.fishName() : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(nameBytes.length); buf.writeBytes(nameBytes);
                byte[] rarityBytes = (payload.fishRarity() != null ? payload.fishRarity() : "").getBytes(StandardCharsets.UTF_8);
                buf.writeInt(rarityBytes.length); buf.writeBytes(rarityBytes);
                // These five fields come after both strings, so a reader that stops after the
                // rarity still lines up with all the earlier fields.
                buf.writeLong(payload.totalMs());
                buf.writeInt(payload.mistakesLeft());
                buf.writeBoolean(payload.strict());
                buf.writeBoolean(payload.perfect());
                buf.writeByte(payload.failReason());
            },
            buf -> {
                byte state = buf.readableBytes() >= 1 ? buf.readByte() : (byte) 0;
                int keyCount = buf.readableBytes() >= 4 ? buf.readInt() : 0;
                // A negative count yields an empty array rather than a NegativeArraySizeException.
                byte[] keys = new byte[Math.max(0, keyCount)];
                if (keyCount > 0 && buf.readableBytes() >= keyCount) buf.readBytes(keys);
                int currentIndex = buf.readableBytes() >= 4 ? buf.readInt() : 0;
                long remainingMs = buf.readableBytes() >= 8 ? buf.readLong() : 0L;
                String fishName = "";
                // A length of 0 or below, or one larger than the bytes left, keeps the empty
                // default; the length int itself is still consumed.
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] b = new byte[len]; buf.readBytes(b); fishName = new String(b, StandardCharsets.UTF_8);
                    }
                }
                String fishRarity = "";
                if (buf.readableBytes() >= 4) {
                    int len = buf.readInt();
                    if (len > 0 && buf.readableBytes() >= len) {
                        byte[] b = new byte[len]; buf.readBytes(b); fishRarity = new String(b, StandardCharsets.UTF_8);
                    }
                }
                long totalMs = buf.readableBytes() >= 8 ? buf.readLong() : 0L;
                int mistakesLeft = buf.readableBytes() >= 4 ? buf.readInt() : 0;
                // The && short-circuits, so with no bytes left nothing is read and the value is
                // false.
                boolean strict = buf.readableBytes() >= 1 && buf.readBoolean();
                boolean perfect = buf.readableBytes() >= 1 && buf.readBoolean();
                byte failReason = buf.readableBytes() >= 1 ? buf.readByte() : (byte) 0;
                return new FishingQtePayload(state, keyCount, keys, currentIndex, remainingMs, fishName, fishRarity,
                        totalMs, mistakesLeft, strict, perfect, failReason);
            }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() { return ID; }
}
