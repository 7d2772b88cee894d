// Stand-in for the host game's ClientLevel: only what MitaVik calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * The client's level. In single player it shows a client copy of each of the server level's
 * entities (same id, synched data, position, health and equipment, brought up to date whenever the
 * client looks); players are shown as themselves.
 */
public class ClientLevel extends Level {
    private final Level shown;
    private final Map<Integer, Entity> copies = new HashMap<>();

    public ClientLevel(Level server) {
        super(server.dimension(), true);
        this.shown = server;
    }

    @Override
    public @Nullable Entity getEntity(int id) {
        Entity server = shown.getEntity(id);
        return server == null ? null : copyOf(server);
    }

    public Iterable<Entity> entitiesForRendering() {
        copies.keySet().removeIf(id -> shown.getEntity(id) == null);
        List<Entity> all = new ArrayList<>();
        for (Entity server : List.copyOf(shown.entities)) {
            Entity copy = copyOf(server);
            if (copy != null) {
                all.add(copy);
            }
        }
        return all;
    }

    /** One client tick: every living entity the client shows (players aside) ticks as a client entity. */
    public void tick() {
        for (Entity entity : entitiesForRendering()) {
            if (entity instanceof LivingEntity && !(entity instanceof Player)) {
                entity.tick();
            }
        }
    }

    private @Nullable Entity copyOf(Entity server) {
        if (server instanceof Player) {
            return server;
        }
        Entity copy = copies.get(server.getId());
        if (copy == null) {
            copy = server.getType().create(this);
            if (copy == null) {
                return null;
            }
            copy.setId(server.getId());
            copy.setUUID(server.getUUID());
            copies.put(server.getId(), copy);
        }
        copy.getEntityData().assignValues(server.getEntityData());
        copy.setPos(server.getX(), server.getY(), server.getZ());
        copy.setYRot(server.getYRot());
        copy.setXRot(server.getXRot());
        copy.setCustomName(server.hasCustomName() ? server.getName() : null);
        copy.setCustomNameVisible(server.isCustomNameVisible());
        if (server instanceof LivingEntity living && copy instanceof LivingEntity client) {
            AttributeInstance maxHealth = client.getAttribute(Attributes.MAX_HEALTH);
            if (maxHealth != null) {
                maxHealth.setBaseValue(living.getMaxHealth());
            }
            client.setHealth(living.getHealth());
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                client.setItemSlot(slot, living.getItemBySlot(slot).copy());
            }
        }
        return copy;
    }
}
