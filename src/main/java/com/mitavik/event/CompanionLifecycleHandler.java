/*
 * Handles server lifecycle, login and tick events for the AI model. Preloading starts before the
 * server does. On login, the player either gets the model-choice prompt or a single status line.
 * Every fifth server tick refreshes the download progress bar and, once inference is ready, greets
 * everyone online a single time. The progress bar is hidden when the server stops. The tick
 * counter and the ready flag are instance fields, so this state belongs to whichever handler
 * instance receives the events.
 */
package com.mitavik.event;

import com.mitavik.ai.chat.AiPreloader;
import com.mitavik.ai.chat.LlamaInference;
import com.mitavik.ai.chat.ModelDownloader;
import com.mitavik.command.ModelSelectionMessage;
import com.mitavik.companion.CompanionResolver;
import com.mitavik.config.MitaVikConfig;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Server lifecycle, AI status announcements and the model-download progress bar.
 */
public class CompanionLifecycleHandler {

    /**
     * The progress bar is updated only every this many server ticks.
     */
    private static final int PROGRESS_INTERVAL_TICKS = 5;

    /**
     * Incremented on every post-tick; only multiples of PROGRESS_INTERVAL_TICKS (ticks 5, 10, 15,
     * …) pass the gate.
     */
    private int tickCounter = 0;
    /**
     * Nothing here resets it, so the ready broadcast fires at most once for this handler instance.
     */
    private boolean announcedReady = false;

    @SubscribeEvent
    public void onServerAboutToStart(ServerAboutToStartEvent event) {
        AiPreloader.begin();
    }

    /**
     * On login: wake the player's companions, then either offer the model choice or
     * report an AI download/load still in progress.
     */
    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The result is ignored; the call runs before any early return, so it happens even when a
        // model choice is pending or announcements are off.
        CompanionResolver.getActive(player);
        if (AiPreloader.needsModelChoice()) {
            // The model-choice prompt replaces the status messages for this login.
            ModelSelectionMessage.send(player, true);
            return;
        }
        if (!MitaVikConfig.ANNOUNCE_AI_STATUS.get()) return;
        // Downloading is checked before loading, so at most one status line is sent.
        if (ModelDownloader.isDownloading()) {
            player.sendSystemMessage(Component.translatable("message.mitavik.ai_downloading")
                    .withStyle(ChatFormatting.GOLD));
        } else if (LlamaInference.getInstance().isLoading()) {
            player.sendSystemMessage(Component.translatable("message.mitavik.ai_loading")
                    .withStyle(ChatFormatting.GOLD));
        }
    }

    @SubscribeEvent
    public void onServerTick(ServerTickEvent.Post event) {
        if (++this.tickCounter % PROGRESS_INTERVAL_TICKS != 0) return;
        ModelProgressBar.tick(event.getServer());

        // The progress bar above still updates when announcements are disabled; only the ready
        // broadcast is skipped.
        if (!MitaVikConfig.ANNOUNCE_AI_STATUS.get()) return;
        // Announce readiness to everyone online, once.
        if (!this.announcedReady && LlamaInference.getInstance().isReady()) {
            // The flag is set before the loop, so with no players online the announcement is
            // consumed without being sent.
            this.announcedReady = true;
            for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(Component.translatable("message.mitavik.ai_ready")
                        .withStyle(ChatFormatting.GREEN));
            }
        }
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        ModelProgressBar.hide();
    }
}
