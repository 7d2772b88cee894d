/*
 * Registers the companion entity type under the mod's id: a creature-category mob made with
 * MitaVikEntity's constructor and a 0.35 by 0.6 block hitbox. The deferred register only reaches
 * the game once register is called with the mod event bus, and MITAVIK_ALLAY cannot be resolved
 * before then.
 */
package com.mitavik.init;

import com.mitavik.MitaVik;
import com.mitavik.entity.MitaVikEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's entity types.
 */
public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, MitaVik.MOD_ID);

    /**
     * The companion keeps the Allay's footprint, so it fits through the same gaps.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MitaVikEntity>> MITAVIK_ALLAY =
            ENTITY_TYPES.register("mitavik_allay", () -> EntityType.Builder
                    .of(MitaVikEntity::new, MobCategory.CREATURE)
                    .sized(0.35F, 0.6F)
                    .build(ResourceKey.create(Registries.ENTITY_TYPE,
                            Identifier.fromNamespaceAndPath(MitaVik.MOD_ID, "mitavik_allay"))));

    private ModEntities() {
    }

    public static void register(IEventBus modEventBus) {
        ENTITY_TYPES.register(modEventBus);
    }
}
