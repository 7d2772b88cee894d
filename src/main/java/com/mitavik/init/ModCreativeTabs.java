/*
 * Declares one creative tab under the mod's id, with the area wand as its icon and the wand and
 * spawn egg as its contents, in that order. Nothing is registered until register hands the
 * deferred register to the mod event bus.
 */
package com.mitavik.init;

import com.mitavik.MitaVik;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's creative tab, holding the wand and the spawn egg.
 */
public final class ModCreativeTabs {

    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MitaVik.MOD_ID);

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MITAVIK_TAB =
            CREATIVE_TABS.register("mitavik", () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.mitavik"))
                    .icon(() -> new ItemStack(ModItems.AREA_WAND.get()))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.AREA_WAND.get());
                        output.accept(ModItems.MITAVIK_ALLAY_SPAWN_EGG.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }

    public static void register(IEventBus modEventBus) {
        CREATIVE_TABS.register(modEventBus);
    }
}
