// Stand-in for Fabric Loader's ClientModInitializer: the "client" entrypoint, called when the client starts.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
