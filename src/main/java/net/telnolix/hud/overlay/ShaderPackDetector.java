package net.telnolix.hud.overlay;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Reflective probe into Iris's public API, so no compile-time Iris dependency
 * is needed; every call reports "no shader pack" when Iris or the method is
 * unavailable.
 */
public final class ShaderPackDetector
{
    /**
     * Resolved once when the class loads; it stays null when Iris or its API is absent.
     */
    private static final MethodHandle IN_USE;
    static {
        MethodHandle handle = null;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            // Binding the instance leaves a ()boolean handle, which invokeExact below relies on.
            handle = MethodHandles.publicLookup()
                .findVirtual(api, "isShaderPackInUse", MethodType.methodType(boolean.class))
                .bindTo(instance);
        } catch (Throwable ignored) {
            // Iris absent or its API unavailable
        }
        IN_USE = handle;
    }

    private ShaderPackDetector()
    {
    }

    /** True while an Iris shader pack is in use. */
    public static boolean isShaderPackActive()
    {
        if (IN_USE == null) {
            return false;
        }
        try {
            // invokeExact needs the call site to match ()boolean exactly. Changing this cast to
            // Boolean would throw, and the catch would then always report false.
            return (boolean) IN_USE.invokeExact();
        } catch (Throwable ignored) {
            return false;
        }
    }
}
