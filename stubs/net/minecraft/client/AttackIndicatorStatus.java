// Stand-in for Minecraft's AttackIndicatorStatus in this project: where the attack indicator is drawn.
package net.minecraft.client;

public enum AttackIndicatorStatus {
    CROSSHAIR, HOTBAR
}
