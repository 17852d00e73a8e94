// Stand-in for Minecraft's Entity in this project: an entity with the name the mod shows.
package net.minecraft.world.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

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
}
