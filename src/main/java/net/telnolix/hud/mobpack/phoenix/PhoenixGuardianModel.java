/*
 * Uses GeckoLib's defaulted entity model for knglcraft:phoenix_guardian, which derives the model,
 * texture and animation resource paths from that name.
 */
package net.telnolix.hud.mobpack.phoenix;

import com.geckolib.model.DefaultedEntityGeoModel;

import net.minecraft.resources.Identifier;

public class PhoenixGuardianModel extends DefaultedEntityGeoModel<PhoenixGuardianAnimatable> {

    public PhoenixGuardianModel() {
        super(
                Identifier.fromNamespaceAndPath("knglcraft", "phoenix_guardian")
        );
    }

}
