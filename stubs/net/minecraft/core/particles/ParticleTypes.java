// Stand-in for Minecraft's ParticleTypes in this project: the particle kinds the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType GLOW = new SimpleParticleType("glow");
    public static final SimpleParticleType WAX_ON = new SimpleParticleType("wax_on");

    private ParticleTypes() {
    }
}
