// Stand-in for Minecraft's Entity in this project: an entity with the name the mod shows.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private final Component name;
    private Level level;
    private int id;
    private UUID uuid = UUID.randomUUID();
    private Component customName;
    private final Map<DataComponentType<?>, Object> components = new HashMap<>();
    private float yRot;
    private float xRot;

    protected Entity(Component name) {
        this.name = name;
    }

    /** An entity the mod creates itself in a level (a preview); named after its type. */
    protected Entity(EntityType<?> type, Level level) {
        this(Component.literal(type.id()));
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public <T> void setComponent(DataComponentType<T> type, T value) {
        components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<T> type) {
        return (T) components.get(type);
    }

    public Component getName() {
        return name;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    // Where the entity is and how it stands; the stand-in client sets these, nothing moves it.
    private Vec3 position = Vec3.ZERO;
    private Vec3 oldPosition = Vec3.ZERO;
    public float width = 0.6F;
    public float height = 1.8F;
    public float eyeHeight = 1.62F;
    public boolean horizontalCollision;
    private boolean onGround = true;
    private boolean removed;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean sprinting;
    /** The x and z of the position before the last set one. */
    public double xOld;
    public double zOld;
    private Pose pose = Pose.STANDING;
    private Entity vehicle;

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Component getDisplayName() {
        return customName != null ? customName : name;
    }

    /** Moves the entity; the position it had becomes the one frames interpolate from. */
    public void setPos(double x, double y, double z) {
        oldPosition = position;
        position = new Vec3(x, y, z);
        xOld = oldPosition.x;
        zOld = oldPosition.z;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    /** The position between the last two set positions, at the frame's partial tick. */
    public Vec3 getPosition(float partialTick) {
        return new Vec3(oldPosition.x + (position.x - oldPosition.x) * partialTick,
                oldPosition.y + (position.y - oldPosition.y) * partialTick,
                oldPosition.z + (position.z - oldPosition.z) * partialTick);
    }

    public float getYRot(float partialTick) {
        return yRot;
    }

    public float getXRot(float partialTick) {
        return xRot;
    }

    public float getViewYRot(float partialTick) {
        return yRot;
    }

    public float getViewXRot(float partialTick) {
        return xRot;
    }

    public Vec3 getEyePosition(float partialTick) {
        return getPosition(partialTick).add(0, getEyeHeight(), 0);
    }

    /** The unit look direction for the entity's yaw and pitch (yaw 0 faces +z, pitch 90 faces down). */
    public Vec3 getViewVector(float partialTick) {
        double yaw = Math.toRadians(yRot);
        double pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public AABB getBoundingBox() {
        float w = getBbWidth();
        return new AABB(position.x - w / 2, position.y, position.z - w / 2,
                position.x + w / 2, position.y + getBbHeight(), position.z + w / 2);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public boolean isAlive() {
        return !removed;
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public float getPickRadius() {
        return 0.0F;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public boolean onGround() {
        return onGround;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public Pose getPose() {
        return pose;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public void setVehicle(Entity vehicle) {
        this.vehicle = vehicle;
    }

    // Ticks, motion and size. width, height and eyeHeight above are the entity's own size; refreshDimensions
    // takes the size getDimensions gives for its pose as its box and eye height.
    public int tickCount;
    private Vec3 deltaMovement = Vec3.ZERO;
    private EntityDimensions dimensions;

    public void tick() {
        tickCount++;
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public Component getCustomName() {
        return customName;
    }

    public EntityDimensions getDimensions(Pose pose) {
        return getDefaultDimensions(pose);
    }

    protected EntityDimensions getDefaultDimensions(Pose pose) {
        return EntityDimensions.scalable(width, height).withEyeHeight(eyeHeight);
    }

    public void refreshDimensions() {
        dimensions = getDimensions(getPose());
    }

    public float getBbWidth() {
        return dimensions != null ? dimensions.width() : width;
    }

    public float getBbHeight() {
        return dimensions != null ? dimensions.height() : height;
    }

    public float getEyeHeight() {
        return dimensions != null ? dimensions.eyeHeight() : eyeHeight;
    }

    public Vec3 getEyePosition() {
        return position.add(0, getEyeHeight(), 0);
    }

    /** Hidden from that player: invisible, unless the player is a spectator. */
    public boolean isInvisibleTo(Player player) {
        return !player.isSpectator() && isInvisible();
    }
}
