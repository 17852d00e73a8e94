// Stand-in for Minecraft's RenderType in this project: names how geometry is drawn (and its texture, if any).
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
    @Override
    public String toString() {
        return texture == null ? name : name + "(" + texture + ")";
    }
}
