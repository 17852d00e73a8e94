// Stand-in for Minecraft's EntityRenderState in this project: the fields the GUI previews adjust before drawing.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class EntityRenderState {
    public final List<Object> shadowPieces = new ArrayList<>();
    public Component nameTag;
    /** Where the name tag hangs, relative to the entity; null when it shows none. */
    public Vec3 nameTagAttachment;
    public int outlineColor;
    public float boundingBoxWidth;
    public float boundingBoxHeight;

    /** The time the entity has lived, in ticks, at this frame. */
    public float ageInTicks;
    /** Block and sky light at the entity, packed. */
    public int lightCoords;
}
