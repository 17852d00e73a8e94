// Stand-in for Minecraft's Holder in this project: a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    default boolean is(Holder<T> other) {
        return value().equals(other.value());
    }

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }
}
