// Stand-in for the Fabric Loader (not served): a mod's main entry point.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
