// Stand-in for Minecraft's EquipmentAssetManager in this project: an equipment asset's client info, read from the
// resources' assets/<namespace>/equipment/<name>.json (its layers per layer type, each with a texture) when asked for.
package net.minecraft.client.resources.model;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.equipment.EquipmentAsset;

public class EquipmentAssetManager {
    /** The asset's layers; an asset without a file has none. */
    public EquipmentClientInfo get(ResourceKey<EquipmentAsset> key) {
        Identifier id = key.identifier();
        // The file is read again on every call here, while the game loads all equipment assets
        // once on resource reload and serves them from memory.
        Optional<Resource> file = Minecraft.getInstance().getResourceManager()
                .getResource(Identifier.fromNamespaceAndPath(id.getNamespace(), "equipment/" + id.getPath() + ".json"));
        Map<EquipmentClientInfo.LayerType, List<EquipmentClientInfo.Layer>> layers = new EnumMap<>(EquipmentClientInfo.LayerType.class);
        if (file.isEmpty()) return new EquipmentClientInfo(layers);
        try (Reader reader = new InputStreamReader(file.get().open(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("layers");
            for (EquipmentClientInfo.LayerType type : EquipmentClientInfo.LayerType.values()) {
                if (!json.has(type.folder())) continue;
                List<EquipmentClientInfo.Layer> list = new ArrayList<>();
                for (JsonElement layer : json.getAsJsonArray(type.folder())) {
                    // Only each layer's texture is read; other layer fields such as dyeable are
                    // ignored.
                    list.add(new EquipmentClientInfo.Layer(Identifier.parse(layer.getAsJsonObject().get("texture").getAsString())));
                }
                layers.put(type, list);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new EquipmentClientInfo(layers);
    }
}
