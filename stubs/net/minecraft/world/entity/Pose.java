// Stand-in for Minecraft's Pose in this project: the body poses the mod tells apart.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING
}
