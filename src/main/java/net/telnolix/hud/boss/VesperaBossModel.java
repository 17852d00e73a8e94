package net.telnolix.hud.boss;

import com.geckolib.model.DefaultedEntityGeoModel;

import net.minecraft.resources.Identifier;

/**
 * Model for the Vespera boss. Model, animation and texture all come from the single hv_vespera
 * path.
 */
public class VesperaBossModel extends DefaultedEntityGeoModel<VesperaBossAnimatable> {
    public VesperaBossModel() {
        // Resolves the hv_vespera model, animation and texture resources
        super(Identifier.fromNamespaceAndPath("knglcraft", "hv_vespera"));
    }
}
