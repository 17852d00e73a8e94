// Stand-in for Minecraft's MouseButtonEvent in this project: a click position and its button.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {
}
