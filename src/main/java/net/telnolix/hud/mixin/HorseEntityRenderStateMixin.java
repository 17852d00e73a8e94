/*
 * Adds per-horse fields to the horse render state and exposes them through HorseStateAccess. The
 * horse renderer mixin fills these fields each time it extracts state from a Horse. Its texture
 * lookup then reads the custom name back from the state, since the state holds no reference to the
 * entity.
 */
package net.telnolix.hud.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.overlay.HorseStateAccess;
import net.minecraft.client.renderer.entity.state.HorseRenderState;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Caches the world state of the horse entity (such as {@code onGround} and {@code entityId})
 * directly into HorseRenderState during the extraction phase.
 */
@Environment(EnvType.CLIENT)
@Mixin(HorseRenderState.class)
public class HorseEntityRenderStateMixin implements HorseStateAccess {

    /**
     * These defaults apply until the first extraction: on the ground, id 0, no vertical motion and
     * no limb movement.
     */
    @Unique private boolean telnolix$onGround = true;
    @Unique private int telnolix$entityId = 0;
    @Unique private double telnolix$verticalVelocity = 0.0;
    @Unique private float telnolix$limbDist = 0.0f;
    /**
     * Null means no custom name, which leaves the vanilla texture in place.
     */
    @Unique private Component telnolix$customName = null;

    @Override
    public boolean telnolix$isOnGround() {
        return this.telnolix$onGround;
    }

    @Override
    public void telnolix$setOnGround(boolean onGround) {
        this.telnolix$onGround = onGround;
    }

    @Override
    public int telnolix$getEntityId() {
        return this.telnolix$entityId;
    }

    @Override
    public void telnolix$setEntityId(int entityId) {
        this.telnolix$entityId = entityId;
    }

    @Override
    public double telnolix$getVerticalVelocity() {
        return this.telnolix$verticalVelocity;
    }

    @Override
    public void telnolix$setVerticalVelocity(double verticalVelocity) {
        this.telnolix$verticalVelocity = verticalVelocity;
    }

    @Override
    public float telnolix$getLimbDistance() {
        return this.telnolix$limbDist;
    }

    @Override
    public void telnolix$setLimbDistance(float limbDistance) {
        this.telnolix$limbDist = limbDistance;
    }

    @Override
    public Component telnolix$getCustomName() {
        return this.telnolix$customName;
    }

    @Override
    public void telnolix$setCustomName(Component customName) {
        this.telnolix$customName = customName;
    }
}
