package net.telnolix.hud.overlay;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Pazar durum güncellemesini JSON metni olarak ileten paket */
@Environment(EnvType.CLIENT)
public record MarketUpdatePayload(String json) implements CustomPacketPayload {

    public static final Type<MarketUpdatePayload> ID = new Type<>(
            Identifier.fromNamespaceAndPath("knglcraft", "market_update")
    );

    /**
     * The JSON travels as raw UTF-8 with no length prefix, and decoding takes every readable byte,
     * so it must be the payload's only content. json must not be null when written.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, MarketUpdatePayload> CODEC = StreamCodec.ofMember(
        (v, b) -> b.writeBytes(v.json().getBytes(StandardCharsets.UTF_8)),
        b -> {
            byte[] arr = new byte[b.readableBytes()];
            b.readBytes(arr);
            return new MarketUpdatePayload(new String(arr, StandardCharsets.UTF_8));
        }
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
