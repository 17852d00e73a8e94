/*
 * Carries health and mana as one pipe-separated string on the knglcraft:vitals channel and copies
 * them into a ClientPlayerStatsData. The codec sends raw UTF-8 with no length prefix. applyTo
 * parses all four numbers before calling any setter, so a malformed update leaves the target
 * unchanged.
 */
package net.telnolix.hud.stats;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public record VitalsPayload(String text) implements CustomPacketPayload {
    public static final Type<VitalsPayload> ID = new Type<>(Identifier.fromNamespaceAndPath("knglcraft", "vitals"));
    public static final StreamCodec<RegistryFriendlyByteBuf, VitalsPayload> CODEC = StreamCodec.ofMember(
            (p, buf) -> buf.writeBytes(p.text().getBytes(StandardCharsets.UTF_8)),
            buf -> {
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                return new VitalsPayload(new String(data, StandardCharsets.UTF_8));
            }
    );

    /**
     * Expects "hp|maxHp|mp|maxMp", so "180.5|250|40|100" sets health to 180.5 of 250 and mana to
     * 40 of 100. Fewer than four tokens or a null target does nothing, and any extra tokens are
     * ignored.
     */
    public void applyTo(ClientPlayerStatsData data) {
        // The pipe is escaped because split takes a regex. An unescaped | matches the empty string
        // and would split between every character.
        String[] tokens = text.split("\\|");
        if (tokens.length >= 4 && data != null) {
            try {
                double hp = Double.parseDouble(tokens[0]);
                double maxHp = Double.parseDouble(tokens[1]);
                // The mana values must be integers, so "40.0" throws here, and because no setter
                // has run yet the whole update is discarded.
                int mp = Integer.parseInt(tokens[2]);
                int maxMp = Integer.parseInt(tokens[3]);

                data.setCurrentHealth(hp);
                data.setMaxHealth(maxHp);
                data.setCurrentMana(mp);
                data.setMaxMana(maxMp);
            } catch (NumberFormatException e) {
                // Ignore invalid vitals data
            }
        }
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
