// Stand-in for Minecraft's horse Variant in this project: the coat colours the mount previews pick.
package net.minecraft.world.entity.animal.equine;

public enum Variant {
    WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN
}
