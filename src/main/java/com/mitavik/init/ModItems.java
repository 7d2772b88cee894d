package com.mitavik.init;

import com.mitavik.MitaVik;
import com.mitavik.item.AreaWandItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's items: the demarcation wand and the companion's spawn egg.
 */
public final class ModItems {

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MitaVik.MOD_ID);

    public static final DeferredHolder<Item, AreaWandItem> AREA_WAND =
            ITEMS.register("area_wand", () -> new AreaWandItem(new Item.Properties().stacksTo(1)));

    /** Entity types register before items, so the egg can take the resolved type. */
    public static final DeferredHolder<Item, SpawnEggItem> MITAVIK_ALLAY_SPAWN_EGG =
            ITEMS.register("mitavik_allay_spawn_egg",
                    () -> new SpawnEggItem(ModEntities.MITAVIK_ALLAY.get(), new Item.Properties()));

    private ModItems() {
    }

    public static void register(IEventBus modEventBus) {
        ITEMS.register(modEventBus);
    }
}
