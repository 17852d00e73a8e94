// Stand-in for Minecraft's InteractionResult in this project: how an interaction callback answers.
package net.minecraft.world;

public enum InteractionResult {
    CONSUME, PASS, FAIL
}
