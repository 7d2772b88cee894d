package com.mitavik.ai.chat;

import com.mitavik.MitaVik;
import com.mitavik.config.MitaVikConfig;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jspecify.annotations.Nullable;

/**
 * Prepares the local language model: downloads it when missing (if allowed) and switches the
 * inference engine to it. Until the model is ready the companion keeps answering with the
 * scripted fallback.
 *
 * <p>The chosen model lives in {@code AI_MODEL}; a value that matches no catalog entry means
 * the player has not chosen one yet.
 */
public final class AiPreloader {

    /**
     * Set by begin or chooseModel and never reset here. Once set, later begin calls in this
     * process do nothing.
     */
    private static final AtomicBoolean startedThisSession = new AtomicBoolean(false);

    private AiPreloader() {}

    /**
     * Returns the model the player picked, or {@code null} when nothing is selected yet. An id
     * that does not match the catalog is also treated as "nothing selected".
     */
    public static @Nullable ModelCatalog getChosenModel() {
        return ModelCatalog.byId(MitaVikConfig.AI_MODEL.get());
    }

    /** True when the AI is enabled but the player has not chosen a model yet. */
    public static boolean needsModelChoice() {
        return MitaVikConfig.AI_ENABLED.get() && getChosenModel() == null;
    }

    /** Begins loading the chosen model if nothing started this session. No-op without a choice. */
    public static void begin() {
        if (!MitaVikConfig.AI_ENABLED.get()) {
            MitaVik.LOGGER.info("Companion AI disabled in config; using scripted replies.");
            return;
        }

        ModelCatalog model = getChosenModel();
        if (model == null) {
            MitaVik.LOGGER.info("No companion AI model chosen yet; the player will be asked on join.");
            return;
        }

        // The atomic check-and-set means concurrent or repeated begin calls start at most one
        // prepare.
        if (!startedThisSession.compareAndSet(false, true)) {
            return;
        }
        prepare(model);
    }

    /**
     * The player confirmed a model: persist the choice, then load (or download) that model and
     * switch to it. Resolves true once it is inferring, false on download or load failure (the
     * scripted fallback keeps the companion talking either way).
     */
    public static CompletableFuture<Boolean> chooseModel(ModelCatalog model) {
        // Saving writes the choice to the config file, so begin picks this model after a restart.
        MitaVikConfig.AI_MODEL.set(model.getId());
        MitaVikConfig.AI_MODEL.save();
        // Marks the model as started so a later begin in this process does not prepare a second
        // time.
        startedThisSession.set(true);
        return prepare(model);
    }

    /**
     * Steps in order: a file already on disk is switched to directly; a running download makes
     * this return false without waiting; otherwise it downloads only if auto-download is on.
     */
    private static CompletableFuture<Boolean> prepare(ModelCatalog model) {
        if (ModelDownloader.isDownloaded(model)) {
            return LlamaInference.getInstance().switchTo(ModelDownloader.getModelPath(model));
        }

        // The running download may be for a different model. This future still completes false
        // immediately and does not follow that download's result.
        if (ModelDownloader.isDownloading()) {
            // Another download is already in progress; do not start a second one.
            return CompletableFuture.completedFuture(false);
        }

        if (!MitaVikConfig.AI_AUTO_DOWNLOAD.get()) {
            MitaVik.LOGGER.warn("Model '{}' is missing and auto-download is off; using scripted replies.", model.getId());
            return CompletableFuture.completedFuture(false);
        }

        // downloadAsync resolving to null means the download failed, which becomes false here.
        return ModelDownloader.downloadAsync(model)
                .thenCompose(path -> path == null
                        ? CompletableFuture.completedFuture(false)
                        : LlamaInference.getInstance().switchTo(path));
    }

    /** Human-readable AI state for the /mitavik command. */
    public static String describeStatus() {
        if (!MitaVikConfig.AI_ENABLED.get()) {
            return "desativada na configuração";
        }

        if (ModelDownloader.isDownloading()) {
            ModelCatalog downloading = ModelDownloader.getCurrentDownload();
            String name = downloading != null ? downloading.getDisplayName() : "modelo";
            float progress = ModelDownloader.getProgress();
            // Decimal megabytes with truncation: 1_999_999 bytes shows as 1 MB.
            long megabytes = ModelDownloader.getDownloadedBytes() / 1_000_000L;
            // A negative progress value shows only the byte count, with no percentage.
            return progress >= 0
                    ? "baixando %s: %.0f%% (%d MB)".formatted(name, progress * 100, megabytes)
                    : "baixando %s: %d MB".formatted(name, megabytes);
        }

        ModelCatalog model = getChosenModel();
        if (model == null) {
            return "nenhum modelo escolhido, use /mitavik brain";
        }

        // This is an exhaustive switch expression over the engine state, so adding a state fails
        // to compile until it is handled here.
        return switch (LlamaInference.getInstance().getState()) {
            case READY -> "pronta, modelo " + model.getDisplayName();
            case LOADING -> "carregando o modelo " + model.getDisplayName();
            case FAILED -> "falhou: " + LlamaInference.getInstance().getFailureReason();
            case IDLE -> idleStatus(model);
        };
    }

    private static String idleStatus(ModelCatalog model) {
        if (ModelDownloader.isDownloaded(model)) {
            return "aguardando inicialização";
        }

        float partial = ModelDownloader.getPartialProgress(model);
        // Above 1% the partial file is reported as resumable. For example, 0.5f shows "50%" and
        // 0.005f shows "não baixado".
        return partial > 0.01f
                ? "modelo %s baixado pela metade (%.0f%%), continua de onde parou".formatted(model.getDisplayName(), partial * 100)
                : "modelo " + model.getDisplayName() + " não baixado";
    }
}
