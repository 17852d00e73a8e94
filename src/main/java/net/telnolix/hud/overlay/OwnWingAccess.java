package net.telnolix.hud.overlay;

import net.minecraft.client.renderer.item.ItemStackRenderState;

/** Oyuncunun kendi kanat durumuna erişim. */
public interface OwnWingAccess {
    /** Oyuncunun kendi kanat tanımı. */
    WingManager.WingConfig kngl$ownWing();

    /** Oyuncunun kendi kanadının eğilme değeri. */
    float kngl$ownWingSneak();

    /** Kendi kanat tanımını ve eğilme değerini yazar. */
    void kngl$setOwnWing(WingManager.WingConfig cfg, float sneak);

    /** Kendi kanadının öğe çizim durumu. */
    ItemStackRenderState kngl$ownWingItem();
}
