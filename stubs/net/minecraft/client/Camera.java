// Stand-in for Minecraft's Camera in this project: where the view is and how it is turned. Each frame it is set at
// the camera entity's eyes and turned to its look (turned around for the front view); a detached (third-person)
// camera then moves 4 blocks back.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private final Minecraft minecraft;
    private Level level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    /** Turns camera space (x right, y up, looking along -z) into the world. */
    private Quaternionf rotation = new Quaternionf();
    private boolean detached;
    private float xRot;
    private float yRot;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setup(Level level, Entity entity, boolean detached, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.detached = detached;
        alignWithEntity(partialTick);
    }

    private void alignWithEntity(float partialTick) {
        float yaw = entity.getViewYRot(partialTick);
        float pitch = entity.getViewXRot(partialTick);
        if (minecraft.options.getCameraType().isMirrored()) {
            setRotation(yaw + 180.0F, -pitch);
        } else {
            setRotation(yaw, pitch);
        }
        setPosition(entity.getEyePosition(partialTick));
        if (detached) move(-4.0F, 0.0F, 0.0F);
    }

    /** The field of view of the frame, in degrees: the FOV option. */
    public float calculateFov(float partialTick) {
        return minecraft.options.fov().get();
    }

    /** Moves the camera in its own frame. */
    protected void move(float forwards, float up, float right) {
        Vector3f offset = new Vector3f(right, up, -forwards).rotate(rotation);
        setPosition(position.add(offset.x, offset.y, offset.z));
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    /** Yaw 0 looks along +z and pitch 90 straight down, as an entity's view vector. */
    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), (float) -Math.toRadians(xRot), 0.0F);
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public boolean isDetached() {
        return detached;
    }

    public Entity entity() {
        return entity;
    }

    public Level level() {
        return level;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }
}
