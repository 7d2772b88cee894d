/*
 * Registers the companion panel's menu type, made with CompanionInventoryMenu's constructor and
 * reached through COMPANION_INVENTORY, which ClientSetup pairs with its screen. None of this is
 * live until register is given the mod event bus.
 */
package com.mitavik.init;

import com.mitavik.MitaVik;
import com.mitavik.gui.CompanionInventoryMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types.
 */
public final class ModMenuTypes {

    public static final DeferredRegister<MenuType<?>> MENU_TYPES =
            DeferredRegister.create(Registries.MENU, MitaVik.MOD_ID);

    /** The client builds its copy of the panel from the opening packet (entity id, then tab). */
    public static final DeferredHolder<MenuType<?>, MenuType<CompanionInventoryMenu>> COMPANION_INVENTORY =
            MENU_TYPES.register("companion_inventory", () -> new MenuType<>(CompanionInventoryMenu::new));

    private ModMenuTypes() {
    }

    public static void register(IEventBus modEventBus) {
        MENU_TYPES.register(modEventBus);
    }
}
