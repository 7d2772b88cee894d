// Stand-in for the host game's MinecraftServer: only what MitaVik calls.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.NameAndId;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jspecify.annotations.Nullable;

public class MinecraftServer {
    /** The levels by dimension; a new ServerLevel puts itself here. */
    public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    /** The player whose client runs this server; the host sets it. */
    public @Nullable NameAndId singleplayerOwner;

    /** One server tick: ServerTickEvent.Pre, every level's tick, ServerTickEvent.Post. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : levels.values().toArray(new ServerLevel[0])) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public boolean isSingleplayerOwner(NameAndId player) {
        return player.equals(singleplayerOwner);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public @Nullable ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }
}
