// Stand-in for Minecraft's EquipmentClientInfo in this project: an equipment asset's texture layers per layer type.
package net.minecraft.client.resources.model;

import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record EquipmentClientInfo(Map<LayerType, List<Layer>> layers) {
    public enum LayerType {
        HUMANOID("humanoid"), HUMANOID_LEGGINGS("humanoid_leggings");

        private final String folder;

        LayerType(String folder) {
            this.folder = folder;
        }

        public String folder() {
            return folder;
        }
    }

    public List<Layer> getLayers(LayerType type) {
        return layers.getOrDefault(type, List.of());
    }

    /** A texture layer; its file sits under textures/entity/equipment/<layer type>/. */
    public record Layer(Identifier textureId) {
        public Identifier getTextureLocation(LayerType type) {
            return Identifier.fromNamespaceAndPath(textureId.getNamespace(),
                    "textures/entity/equipment/" + type.folder() + "/" + textureId.getPath() + ".png");
        }
    }
}
