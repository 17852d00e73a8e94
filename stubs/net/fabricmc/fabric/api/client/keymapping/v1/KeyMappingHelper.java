// Stand-in for Fabric API's KeyMappingHelper in this project: the key bindings mods add to the controls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    public static final List<KeyMapping> registered = new ArrayList<>();

    private KeyMappingHelper() {
    }

    /** Adds the binding; a second binding with the same name is refused. */
    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        for (KeyMapping k : registered) {
            if (k.getName().equals(mapping.getName())) {
                throw new IllegalArgumentException("key binding " + mapping.getName() + " is already registered");
            }
        }
        registered.add(mapping);
        return mapping;
    }
}
