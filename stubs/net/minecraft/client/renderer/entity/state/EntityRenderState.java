// Stand-in for Minecraft's EntityRenderState in this project: the fields the GUI previews adjust before drawing.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class EntityRenderState {
    public final List<Object> shadowPieces = new ArrayList<>();
    public Component nameTag;
    public int outlineColor;
    public float boundingBoxWidth;
    public float boundingBoxHeight;
}
