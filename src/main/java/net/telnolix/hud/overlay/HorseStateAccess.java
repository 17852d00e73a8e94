package net.telnolix.hud.overlay;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.network.chat.Component;

/**
 * Varlık başına istemci render durumu erişimi: yerde mi, varlık id'si, dikey hız,
 * bacak mesafesi ve özel ad.
 */
@Environment(EnvType.CLIENT)
public interface HorseStateAccess {
    /**
     * Per-entity render values, held as getter and setter pairs.
     */
    boolean telnolix$isOnGround();

    void telnolix$setOnGround(boolean onGround);

    int telnolix$getEntityId();

    void telnolix$setEntityId(int entityId);

    double telnolix$getVerticalVelocity();

    void telnolix$setVerticalVelocity(double verticalVelocity);

    float telnolix$getLimbDistance();

    void telnolix$setLimbDistance(float limbDistance);

    Component telnolix$getCustomName();

    void telnolix$setCustomName(Component customName);
}
