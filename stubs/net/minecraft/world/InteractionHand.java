// Stand-in for Minecraft's InteractionHand in this project.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
