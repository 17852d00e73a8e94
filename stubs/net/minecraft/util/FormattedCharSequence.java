// Stand-in for Minecraft's FormattedCharSequence in this project: ordered text, kept as its string.
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
