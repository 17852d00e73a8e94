// Stand-in for Fabric API's HudElementRegistry in this project: the mod's HUD layers, drawn in the order added
// (later ones over earlier ones).
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
    public static final Map<Identifier, HudElement> elements = new LinkedHashMap<>();

    private HudElementRegistry() {
    }

    /** Adds a layer on top of the others; an id can be used once. */
    public static void addLast(Identifier id, HudElement element) {
        if (elements.putIfAbsent(id, element) != null) {
            throw new IllegalArgumentException("HUD element " + id + " is already registered");
        }
    }
}
