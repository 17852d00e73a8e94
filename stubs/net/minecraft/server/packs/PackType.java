// Stand-in for Minecraft's PackType in this project: client resources.
package net.minecraft.server.packs;

public enum PackType {
    CLIENT_RESOURCES
}
