// Stand-in for Minecraft's AbstractTexture in this project: something registered under a texture id.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture implements AutoCloseable {
    @Override
    public void close() {
    }
}
