// Stand-in for Minecraft's ModelPart in this project: one posable part (pivot offset and rotation).
package net.minecraft.client.model.geom;

public class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
}
