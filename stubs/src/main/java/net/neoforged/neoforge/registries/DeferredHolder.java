// Stand-in for the host's DeferredHolder: only what MitaVik calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** A registry entry that gets its value when the loader fires registration. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {

    private final Identifier id;
    private @Nullable T value;

    DeferredHolder(Identifier id) {
        this.id = id;
    }

    public Identifier getId() {
        return id;
    }

    @Override
    public T get() {
        if (value == null) throw new IllegalStateException("Registry entry not registered yet: " + id);
        return value;
    }

    void bind(T value) {
        this.value = value;
    }
}
