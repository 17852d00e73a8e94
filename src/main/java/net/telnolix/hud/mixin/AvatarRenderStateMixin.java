package net.telnolix.hud.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.overlay.OwnWingAccess;
import net.telnolix.hud.overlay.WingManager;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Stores the player's own wing data on the avatar render state.
 */
@Environment(EnvType.CLIENT)
@Mixin(AvatarRenderState.class)
public class AvatarRenderStateMixin implements OwnWingAccess {
    /** Wing currently applied to this avatar. */
    @Unique private WingManager.WingConfig kngl$wing;

    /** Sneak offset captured together with the wing. */
    @Unique private float kngl$wingSneak;

    /** Reusable item render state for the wing, allocated on first use. */
    @Unique private ItemStackRenderState kngl$wingItem;

    @Override public WingManager.WingConfig kngl$ownWing() { return kngl$wing; }

    @Override public float kngl$ownWingSneak() { return kngl$wingSneak; }

    /**
     * Stores both values in one call; a null wing still records sneakOff.
     */
    @Override public void kngl$setOwnWing(WingManager.WingConfig wing, float sneakOff) {
        this.kngl$wing = wing;
        this.kngl$wingSneak = sneakOff;
    }

    @Override public ItemStackRenderState kngl$ownWingItem() {
        // Lazily allocate the holder.
        ItemStackRenderState s = kngl$wingItem;
        // Created once per render state and reused on every later call, so callers must refill
        // this holder rather than keep what it held.
        if (s == null) kngl$wingItem = s = new ItemStackRenderState();
        return s;
    }
}
