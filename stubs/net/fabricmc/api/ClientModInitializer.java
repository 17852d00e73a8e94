// Stand-in for Fabric Loader's ClientModInitializer in this project: the client entrypoint a mod names.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
