// Stand-in for Minecraft's FormattedText in this project: text that has a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
