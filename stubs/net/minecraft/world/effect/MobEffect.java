// Stand-in for Minecraft's MobEffect in this project: a named status effect.
package net.minecraft.world.effect;

public record MobEffect(String id) {
}
