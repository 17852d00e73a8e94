// Stand-in for Fabric Loader's FabricLoader in this project: the mods the stand-in client loaded.
package net.fabricmc.loader.api;

import java.util.ArrayList;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called by the loader for each mod it loads. */
    public void addMod(ModContainer mod) {
        mods.add(mod);
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods);
    }

    /** The mods' config folder: config/ under the working directory. */
    public Path getConfigDir() {
        return Path.of("config").toAbsolutePath();
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(m -> m.getMetadata().getId().equals(id)).findFirst();
    }
}
