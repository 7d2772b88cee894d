/*
 * Boots a test host and checks, in one pass, that mod loading put everything in place: the entity
 * and item ids, the default attributes, the menu, ticket and tab holders, the depth payload, the
 * common config file, and the command tree with its login messages.
 */
package com.mitavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.init.ModCreativeTabs;
import com.mitavik.init.ModEntities;
import com.mitavik.init.ModItems;
import com.mitavik.init.ModMenuTypes;
import com.mitavik.init.ModTicketTypes;
import com.mitavik.net.AdjustWandDepthPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.junit.jupiter.api.Test;

import stubs.ExampleHost;

/** The game builds the mod and everything it registers is in place. */
class LoadingTest {

    @Test
    void loadingRegistersTheModAndItsCommands() throws Exception {
        // The server runs in target/test-run, the directory HostSteps.newHost also uses, which is
        // why the config file is looked for there below.
        ExampleHost host = new ExampleHost(Path.of("target/test-run"));

        assertEquals("mitavik:mitavik_allay", BuiltInRegistries.lookup(Registries.ENTITY_TYPE)
                .getKey(ModEntities.MITAVIK_ALLAY.get()).toString());
        assertEquals("mitavik:area_wand", BuiltInRegistries.ITEM.getKey(ModItems.AREA_WAND.get()).toString());
        assertEquals("mitavik:mitavik_allay_spawn_egg",
                BuiltInRegistries.ITEM.getKey(ModItems.MITAVIK_ALLAY_SPAWN_EGG.get()).toString());
        // A null supplier means no default attributes were registered for the companion type.
        assertTrue(DefaultAttributes.getSupplier(ModEntities.MITAVIK_ALLAY.get()) != null);
        assertTrue(ModMenuTypes.COMPANION_INVENTORY.get() != null && ModTicketTypes.COMPANION_LOADED.get() != null
                && ModCreativeTabs.MITAVIK_TAB.get() != null);
        // Unregistered payloads throw.
        PayloadRegistrar.receiveOnServer(new AdjustWandDepthPayload(0));
        assertTrue(Files.exists(Path.of("target/test-run/config/mitavik-common.toml")));
        // The command tree, and the login listener that shows the model picker while none is chosen.
        List<String> received = host.run("/mitavik list");
        assertTrue(received.contains("Choose a brain for your companion"));
        assertTrue(received.contains("You have no companion. Use a spawn egg and right-click it to adopt one."));
    }
}
