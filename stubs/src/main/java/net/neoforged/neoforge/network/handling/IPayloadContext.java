// Stand-in for the host game's IPayloadContext: only what MitaVik calls.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;

import net.minecraft.world.entity.player.Player;

/** The sender of a payload (so a context can be written as {@code () -> player}). */
@FunctionalInterface
public interface IPayloadContext {
    Player player();

    /** Runs the work at once: the host has a single game thread. */
    default CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
