/*
 * Bootstraps the mod when the loader builds it: registries, the common config, lifecycle listeners
 * on the mod bus and gameplay handlers on the game bus are all attached in the constructor, before
 * any of those events fire. Setup later triggers companion AI preloading, and a shutdown hook
 * stops the inference engine when the JVM exits.
 */
package com.mitavik;

import com.mitavik.ai.chat.AiPreloader;
import com.mitavik.ai.chat.LlamaInference;
import com.mitavik.client.AreaWandScrollHandler;
import com.mitavik.client.ChatCompanionButtons;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;
import com.mitavik.event.ChatDetectionHandler;
import com.mitavik.event.CompanionLifecycleHandler;
import com.mitavik.event.DimensionFollowHandler;
import com.mitavik.init.ClientSetup;
import com.mitavik.init.ModCreativeTabs;
import com.mitavik.init.ModDataComponents;
import com.mitavik.init.ModEntities;
import com.mitavik.init.ModItems;
import com.mitavik.init.ModMenuTypes;
import com.mitavik.init.ModTicketTypes;
import com.mitavik.net.ModNetworking;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MitaVik.MOD_ID)
public class MitaVik {

    public static final String MOD_ID = "mitavik";
    /**
     * Shared logger; AiPreloader reports its config and model decisions through it.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("MitaVik");

    public MitaVik(IEventBus modEventBus, ModContainer modContainer) {
        ModEntities.register(modEventBus);
        ModDataComponents.register(modEventBus);
        ModTicketTypes.register(modEventBus);
        ModItems.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModCreativeTabs.register(modEventBus);

        modContainer.registerConfig(ModConfig.Type.COMMON, MitaVikConfig.SPEC);

        modEventBus.addListener(this::commonSetup);
        modEventBus.addListener(this::registerEntityAttributes);
        // Networking gets its registration event from the mod bus like the other listeners.
        modEventBus.addListener(ModNetworking::register);

        // Renderers, screens and the chat-button and scroll handlers are registered only on the
        // physical client; a dedicated server skips them.
        if (FMLEnvironment.getDist() == Dist.CLIENT) {
            modEventBus.addListener(ClientSetup::registerRenderers);
            modEventBus.addListener(ClientSetup::registerScreens);
            NeoForge.EVENT_BUS.register(new ChatCompanionButtons());
            NeoForge.EVENT_BUS.register(new AreaWandScrollHandler());
        }

        NeoForge.EVENT_BUS.register(new ChatDetectionHandler());
        NeoForge.EVENT_BUS.register(new CompanionLifecycleHandler());
        NeoForge.EVENT_BUS.register(new DimensionFollowHandler());

        LlamaInference engine = LlamaInference.getInstance();
        // The engine singleton is fetched here so the hook can call its shutdown on JVM exit.
        Runtime.getRuntime().addShutdownHook(new Thread(engine::shutdown, "MitaVik-Shutdown"));
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers AiPreloader.begin to the main thread; begin returns early when AI is
        // disabled or no model is chosen, and prepares a model at most once per session.
        event.enqueueWork(AiPreloader::begin);
    }

    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        // Binds the companion entity type to the attribute set built by
        // MitaVikEntity.createAttributes.
        event.put(ModEntities.MITAVIK_ALLAY.get(), MitaVikEntity.createAttributes().build());
    }
}
