// Stand-in for Minecraft's RegistryAccess in this project: the registries a connection decodes items with.
package net.minecraft.core;

public interface RegistryAccess {
}
