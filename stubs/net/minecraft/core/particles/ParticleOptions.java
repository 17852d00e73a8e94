// Stand-in for Minecraft's ParticleOptions in this project: what kind of particle to spawn.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
