/*
 * Binds the companion entity type to its renderer and the companion panel's menu type to its
 * screen, one per client registration event. The handlers call get() on deferred holders, so they
 * rely on those registries being filled before the events fire.
 */
package com.mitavik.init;

import com.mitavik.entity.MitaVikRenderer;
import com.mitavik.gui.CompanionInventoryScreen;

import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/**
 * Client-only registration. MitaVik adds these listeners only on the physical client.
 */
public final class ClientSetup {

    private ClientSetup() {
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.MITAVIK_ALLAY.get(), MitaVikRenderer::new);
    }

    public static void registerScreens(RegisterMenuScreensEvent event) {
        event.register(ModMenuTypes.COMPANION_INVENTORY.get(), CompanionInventoryScreen::new);
    }
}
