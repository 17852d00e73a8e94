// Stand-in for Minecraft's ResourceKey in this project: the id of an entry of a kind (such as an equipment asset).
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
