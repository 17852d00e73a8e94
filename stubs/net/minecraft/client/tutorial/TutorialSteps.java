// Stand-in for Minecraft's TutorialSteps in this project: the tutorial hint stages.
package net.minecraft.client.tutorial;

public enum TutorialSteps {
    MOVEMENT, NONE
}
