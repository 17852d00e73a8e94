/*
 * Carries a pipe-separated health and mana sample on the vitals channel as raw UTF-8 with no
 * length prefix. applyTo splits it into four fields and writes them into a PlayerCharacter,
 * parsing health as doubles and mana as integers.
 */
package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Compact vitals packet. Payload: hp|maxHp|mana|maxMana */
public record VitalsPayload(String text) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<VitalsPayload> ID =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("knglcraft", "vitals"));

    public static final StreamCodec<RegistryFriendlyByteBuf, VitalsPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBytes(p.text().getBytes(StandardCharsets.UTF_8)),
                    buf -> {
                        // Takes all readable bytes as the text, because the encoder wrote no
                        // length.
                        byte[] b = new byte[buf.readableBytes()];
                        buf.readBytes(b);
                        return new VitalsPayload(new String(b, StandardCharsets.UTF_8));
                    });

    /** Applies the current health/mana sample onto a stats object. */
    public void applyTo(PlayerCharacter stats) {
        String[] p = this.text.split("\\|");
        // Fewer than four fields or a null target does nothing. Fields after the fourth are
        // ignored.
        if (p.length < 4 || stats == null) return;
        // All four values are parsed before any setter runs. A malformed field, such as '12.5' for
        // mana, therefore leaves stats fully unchanged rather than half-updated.
        try {
            double hp = Double.parseDouble(p[0]);
            double maxHp = Double.parseDouble(p[1]);
            int mana = Integer.parseInt(p[2]);
            int maxMana = Integer.parseInt(p[3]);

            stats.setCurrentHealth(hp);
            stats.setMaxHealth(maxHp);
            stats.setCurrentMana(mana);
            stats.setMaxMana(maxMana);
        } catch (NumberFormatException ignored) {}
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
