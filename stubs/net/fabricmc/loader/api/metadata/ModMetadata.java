// Stand-in for Fabric Loader's ModMetadata in this project: a loaded mod's id.
package net.fabricmc.loader.api.metadata;

public interface ModMetadata {
    String getId();
}
