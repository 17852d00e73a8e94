// Stand-in for Minecraft's RegistryFriendlyByteBuf in this project: the reads and writes the payloads
// call, handed on to a netty ByteBuf (big-endian, as on the wire).
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.core.RegistryAccess;

public class RegistryFriendlyByteBuf {
    private final ByteBuf source;

    public RegistryFriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    /** The registries only name item types here, and those are global in the stand-ins. */
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        this(source);
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public byte readByte() {
        return source.readByte();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public int readInt() {
        return source.readInt();
    }

    public long readLong() {
        return source.readLong();
    }

    public float readFloat() {
        return source.readFloat();
    }

    public double readDouble() {
        return source.readDouble();
    }

    public RegistryFriendlyByteBuf readBytes(byte[] dst) {
        source.readBytes(dst);
        return this;
    }

    public RegistryFriendlyByteBuf writeByte(int value) {
        source.writeByte(value);
        return this;
    }

    public RegistryFriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public RegistryFriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public RegistryFriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public RegistryFriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public RegistryFriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    public RegistryFriendlyByteBuf writeBytes(byte[] src) {
        source.writeBytes(src);
        return this;
    }
}
