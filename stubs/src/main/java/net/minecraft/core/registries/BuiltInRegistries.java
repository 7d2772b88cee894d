// Stand-in for the host game's BuiltInRegistries: only what MitaVik and the other stand-ins call.
package net.minecraft.core.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/** Every registry, created on first use; DeferredRegister fills them when the loader fires registration. */
public final class BuiltInRegistries {

    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new HashMap<>();

    public static final Registry<Item> ITEM = lookup(Registries.ITEM);

    @SuppressWarnings("unchecked")
    public static synchronized <T> Registry<T> lookup(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, k -> new Registry<>());
    }
}
