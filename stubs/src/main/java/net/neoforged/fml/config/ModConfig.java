// Stand-in for the loader's ModConfig: only what MitaVik calls.
package net.neoforged.fml.config;

public final class ModConfig {

    public enum Type {
        COMMON
    }
}
