// Stand-in for Minecraft's Fluid in this project: a named fluid kind.
package net.minecraft.world.level.material;

public record Fluid(String id) {
}
