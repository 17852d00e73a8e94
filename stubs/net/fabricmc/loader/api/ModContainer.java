// Stand-in for Fabric Loader's ModContainer in this project: a loaded mod, its metadata and its files.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();

    /** A file inside the mod, if it has one under that name. */
    Optional<Path> findPath(String file);
}
