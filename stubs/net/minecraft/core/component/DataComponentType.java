// Stand-in for Minecraft's DataComponentType in this project: a typed key for item data.
package net.minecraft.core.component;

public record DataComponentType<T>(String name) {
}
