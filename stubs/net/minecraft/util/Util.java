// Stand-in for Minecraft's Util in this project: the background executor (a common pool).
package net.minecraft.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ForkJoinPool;

public final class Util {
    private Util() {
    }

    public static Executor backgroundExecutor() {
        return ForkJoinPool.commonPool();
    }
}
