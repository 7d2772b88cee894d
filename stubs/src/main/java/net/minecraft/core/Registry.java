// Stand-in for the host game's Registry: only what MitaVik and the other stand-ins call.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

import org.jspecify.annotations.Nullable;

/** Values by id and ids by value. */
public class Registry<T> {

    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new IdentityHashMap<>();

    public <V extends T> V register(Identifier id, V value) {
        byId.put(id, value);
        ids.put(value, id);
        return value;
    }

    public @Nullable Identifier getKey(T value) {
        return ids.get(value);
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Holder<T>> get(ResourceKey<T> valueKey) {
        return getOptional(valueKey.identifier()).map(Holder::direct);
    }
}
