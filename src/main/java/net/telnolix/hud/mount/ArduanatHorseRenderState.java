/*
 * Accessor pairs added onto the horse render state to carry per-entity values: ground flag, entity
 * id, vertical velocity, limb distance and custom name, each stored and read back through its own
 * setter and getter.
 */
package net.telnolix.hud.mount;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.chat.Component;

/** Mixin interface for extra fields on the horse render state. */
@Environment(EnvType.CLIENT)
public interface ArduanatHorseRenderState {
    boolean telnolix$isOnGround();
    void telnolix$setOnGround(boolean value);
    /**
     * The id is an int here, while the wings animatable keys its state by long.
     */
    int telnolix$getEntityId();
    void telnolix$setEntityId(int value);
    double telnolix$getVerticalVelocity();
    void telnolix$setVerticalVelocity(double value);
    float telnolix$getLimbDistance();
    void telnolix$setLimbDistance(float value);
    Component telnolix$getCustomName();
    void telnolix$setCustomName(Component value);
}
