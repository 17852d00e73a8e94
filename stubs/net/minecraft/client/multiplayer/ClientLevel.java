// Stand-in for Minecraft's ClientLevel in this project: the client's world, set by the stand-in client.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
}
