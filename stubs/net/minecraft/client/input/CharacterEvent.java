// Stand-in for Minecraft's CharacterEvent in this project: one typed code point.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint) {
}
