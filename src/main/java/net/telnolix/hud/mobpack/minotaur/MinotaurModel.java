/*
 * Points GeckoLib at the minotaur model, texture and animation resources, all derived from the
 * single "knglcraft:minotaur" identifier.
 */
package net.telnolix.hud.mobpack.minotaur;

import com.geckolib.model.DefaultedEntityGeoModel;

import net.minecraft.resources.Identifier;

public class MinotaurModel extends DefaultedEntityGeoModel<MinotaurAnimatable> {
    public MinotaurModel() {
        super(Identifier.fromNamespaceAndPath("knglcraft", "minotaur"));
    }
}
