package com.mitavik.init;

import com.mitavik.MitaVik;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.TicketType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Chunk ticket types.
 */
public final class ModTicketTypes {

    public static final DeferredRegister<TicketType> TICKET_TYPES =
            DeferredRegister.create(Registries.TICKET_TYPE, MitaVik.MOD_ID);

    /**
     * The companion renews this ticket every 40 ticks. The 100 tick timeout outlasts a renewal
     * gap, so the chunk never drops in between, and still lets a chunk go soon after the companion
     * leaves it.
     */
    public static final DeferredHolder<TicketType, TicketType> COMPANION_LOADED =
            TICKET_TYPES.register("companion_loaded", () -> new TicketType(100L));

    private ModTicketTypes() {
    }

    public static void register(IEventBus modEventBus) {
        TICKET_TYPES.register(modEventBus);
    }
}
