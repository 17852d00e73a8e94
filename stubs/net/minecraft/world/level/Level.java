// Stand-in for Minecraft's Level in this project: the world an entity belongs to. Nothing of the world runs here.
package net.minecraft.world.level;

public class Level {
}
