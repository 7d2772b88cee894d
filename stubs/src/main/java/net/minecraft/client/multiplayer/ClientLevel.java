// Stand-in for the host game's ClientLevel: only what MitaVik calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The client's level. In single player it shows the server level's own entities (the same
 * objects); built from a dimension key alone it holds entities of its own.
 */
public class ClientLevel extends Level {
    private final @Nullable Level shown;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
        this.shown = null;
    }

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.shown = server;
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        return shown != null ? shown.getEntity(id) : super.getEntity(id);
    }

    public Iterable<Entity> entitiesForRendering() {
        return List.copyOf(shown != null ? shown.entities : entities);
    }
}
