// Stand-in for the host game's RegistryAccess: only what MitaVik calls.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public class RegistryAccess {
    public static final RegistryAccess INSTANCE = new RegistryAccess();

    public <T> Registry<T> lookupOrThrow(ResourceKey<Registry<T>> key) {
        return BuiltInRegistries.lookup(key);
    }
}
