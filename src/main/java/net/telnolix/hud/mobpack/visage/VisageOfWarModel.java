/*
 * Uses GeckoLib's defaulted entity model for knglcraft:visage_of_war, which builds the model,
 * texture and animation resource paths from that name.
 */
package net.telnolix.hud.mobpack.visage;

import com.geckolib.model.DefaultedEntityGeoModel;

import net.minecraft.resources.Identifier;

public class VisageOfWarModel extends DefaultedEntityGeoModel<VisageOfWarAnimatable> {

    public VisageOfWarModel() {
        super(
                Identifier.fromNamespaceAndPath("knglcraft", "visage_of_war")
        );
    }

}
