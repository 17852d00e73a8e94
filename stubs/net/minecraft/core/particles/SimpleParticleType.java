// Stand-in for Minecraft's SimpleParticleType in this project: a particle kind without options.
package net.minecraft.core.particles;

public record SimpleParticleType(String id) implements ParticleOptions {
    @Override
    public String toString() {
        return id;
    }
}
