// Stand-in for Minecraft's DeltaTracker in this project: the partial tick of the frame being drawn.
package net.minecraft.client;

public class DeltaTracker {
    private float partialTick;

    public float getGameTimeDeltaPartialTick(boolean ignoreFrozenGame) {
        return partialTick;
    }
}
