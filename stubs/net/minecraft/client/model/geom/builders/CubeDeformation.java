// Stand-in for Minecraft's CubeDeformation in this project: how far a box is grown on every side.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
}
