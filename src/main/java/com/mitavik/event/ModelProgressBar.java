/*
 * Keeps one server-side boss bar in step with the model downloader and the inference engine,
 * re-checked on every call to tick. While a download runs, the bar shows byte progress. Afterwards
 * it shows a loading state until the engine reports ready or failed, or the download reports an
 * unsuccessful result. At that point every online player gets a chat message and the bar is torn
 * down. The shared static bar and showingLoad flag decide whether the post-download checks run at
 * all.
 */
package com.mitavik.event;

import com.mitavik.ai.chat.AiPreloader;
import com.mitavik.ai.chat.LlamaInference;
import com.mitavik.ai.chat.ModelCatalog;
import com.mitavik.ai.chat.ModelDownloader;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/**
 * Shows a single world-wide boss bar for the whole model lifecycle:
 * <ol>
 *   <li>downloading the model — blue, with name/progress/speed/ETA;</li>
 *   <li>loading it into memory — yellow;</li>
 *   <li>outcome — announced in chat as ready (green), failed (red) or
 *       cancelled (yellow), after which the bar is removed.</li>
 * </ol>
 * Driven by a polled server tick rather than UI callbacks.
 */
public final class ModelProgressBar {

    /**
     * A fixed id means every newly created bar carries the same identity.
     */
    private static final UUID BAR_ID =
            UUID.fromString("f21e0d31-4b7a-4c55-9f0e-1a2b3c4d5e6f");

    private enum Outcome {
        READY("bossbar.mitavik.done", ChatFormatting.GREEN),
        CANCELLED("bossbar.mitavik.cancelled", ChatFormatting.YELLOW),
        FAILED("bossbar.mitavik.failed", ChatFormatting.RED);

        private final String key;
        private final ChatFormatting colour;

        Outcome(String key, ChatFormatting colour) {
            this.key = key;
            this.colour = colour;
        }
    }

    private static ServerBossEvent bar;
    private static boolean showingLoad;

    private ModelProgressBar() {
    }

    public static void tick(MinecraftServer server) {
        if (ModelDownloader.isDownloading()) {
            showDownload(server);
            return;
        }
        // The post-download path runs only once a bar exists or loading was shown. An idle server
        // with no download and no bar does nothing here.
        if (showingLoad || bar != null) {
            updateAfterDownload(server);
        }
    }

    private static void showDownload(MinecraftServer server) {
        ModelCatalog model = ModelDownloader.getCurrentDownload();
        // If there is no current model yet, this tick is skipped without creating a bar.
        if (model == null) return;
        ensureBar(server, BossEvent.BossBarColor.BLUE);
        // The bar is still non-null afterwards, so the next tick after the download ends still
        // reaches updateAfterDownload.
        showingLoad = false;
        long downloaded = ModelDownloader.getDownloadedBytes();
        long total = ModelDownloader.getTotalBytes();
        bar.setProgress(DownloadProgressFormat.fraction(downloaded, total));
        bar.setName(Component.literal(DownloadProgressFormat.label(
                model.getDisplayName(), downloaded, total,
                ModelDownloader.getBytesPerSecond(), ModelDownloader.getEtaSeconds())));
    }

    private static void updateAfterDownload(MinecraftServer server) {
        LlamaInference engine = LlamaInference.getInstance();
        // A download that finished without producing a ready model
        // (cancelled or failed) ends the bar with a clear outcome.
        if (Boolean.FALSE.equals(ModelDownloader.lastDownloadSucceeded())
                && engine.getState() != LlamaInference.State.READY) {
            finish(server, ModelDownloader.wasCancelled()
                    ? Outcome.CANCELLED : Outcome.FAILED);
            return;
        }
        // The engine's loading state is checked before ready and failed, so an engine that is
        // still loading keeps the yellow bar.
        if (engine.isLoading()) {
            showLoading(server);
        } else if (engine.isReady()) {
            finish(server, Outcome.READY);
        } else if (engine.getState() == LlamaInference.State.FAILED) {
            finish(server, Outcome.FAILED);
        } else {
            // Any other engine state also keeps the yellow bar up rather than ending it.
            showLoading(server);
        }
    }

    private static void showLoading(MinecraftServer server) {
        ensureBar(server, BossEvent.BossBarColor.YELLOW);
        showingLoad = true;
        // Loading has no measurable progress, so the bar is shown full.
        bar.setProgress(1.0F);
        bar.setName(Component.translatable("bossbar.mitavik.loading", modelName())
                .withStyle(ChatFormatting.YELLOW));
    }

    private static void finish(MinecraftServer server, Outcome outcome) {
        // Without a bar nothing was ever shown, so no outcome is announced. Because hide nulls the
        // bar, each outcome is announced once.
        if (bar == null) return;
        // Announce the outcome to every player before removing the bar.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.sendSystemMessage(Component.translatable(outcome.key, modelName())
                    .withStyle(outcome.colour));
        }
        hide();
    }

    private static String modelName() {
        ModelCatalog model = AiPreloader.getChosenModel();
        // Falls back to "IA" when no model has been chosen.
        return model != null ? model.getDisplayName() : "IA";
    }

    /** Creates/colours the bar and keeps it world-wide. */
    private static void ensureBar(MinecraftServer server, BossEvent.BossBarColor color) {
        if (bar == null) {
            bar = new ServerBossEvent(BAR_ID, Component.empty(), color,
                    BossEvent.BossBarOverlay.PROGRESS);
            bar.setDarkenScreen(false);
            bar.setPlayBossMusic(false);
            bar.setCreateWorldFog(false);
        }
        // Recolouring on every call lets the same bar switch from blue to yellow.
        bar.setColor(color);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (!bar.getPlayers().contains(player)) bar.addPlayer(player);
        }
        // Iterating over a copy lets removePlayer change the bar's player set during the loop.
        // This drops players who are no longer online.
        for (ServerPlayer tracked : List.copyOf(bar.getPlayers())) {
            if (!server.getPlayerList().getPlayers().contains(tracked)) {
                bar.removePlayer(tracked);
            }
        }
    }

    /**
     * Also callable from outside to clear the bar and the loading flag at once.
     */
    public static void hide() {
        if (bar != null) {
            bar.removeAllPlayers();
            bar.setVisible(false);
            bar = null;
        }
        showingLoad = false;
    }
}
