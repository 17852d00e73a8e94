// Stand-in for Minecraft's Holder in this project: a reference to a registered value.
package net.minecraft.core;

public interface Holder<T> {
    T value();

    default boolean is(Holder<T> other) {
        return value().equals(other.value());
    }

    /** The registry name ("namespace:path"); a direct holder has none (null). */
    default String getRegisteredName() {
        return null;
    }

    static <T> Holder<T> direct(T value) {
        return () -> value;
    }

    /** A value registered under an id. */
    static <T> Holder<T> reference(String registeredName, T value) {
        return new Holder<>() {
            @Override
            public T value() {
                return value;
            }

            @Override
            public String getRegisteredName() {
                return registeredName;
            }
        };
    }
}
