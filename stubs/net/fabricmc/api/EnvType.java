// Stand-in for Fabric Loader's EnvType in this project.
package net.fabricmc.api;

public enum EnvType {
    CLIENT
}
