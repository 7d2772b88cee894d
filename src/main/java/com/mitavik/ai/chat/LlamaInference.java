package com.mitavik.ai.chat;

import com.mitavik.MitaVik;
import com.mitavik.config.MitaVikConfig;

import de.kherud.llama.InferenceParameters;
import de.kherud.llama.LlamaModel;
import de.kherud.llama.ModelParameters;

import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Owns the embedded {@code llama.cpp} model used by the companion for conversation. The model is
 * loaded asynchronously on a dedicated daemon thread, and exposes a single non-streaming generate
 * call. While the model is absent, loading or failed, {@link #isReady()} reports false and callers
 * fall back to scripted replies.
 */
public final class LlamaInference {

    private static final LlamaInference INSTANCE;

    /**
     * Context length in tokens for the loaded model. The batch size caps how many prompt tokens
     * are processed per step.
     */
    private static final int CONTEXT_SIZE = 4096;
    private static final int BATCH_SIZE = 256;

    public enum State {
        IDLE,
        LOADING,
        READY,
        FAILED
    }

    static {
        // Runs once, on first use of the class, before the singleton is created.
        NativeLibraries.prepare();
        INSTANCE = new LlamaInference();
    }

    /**
     * Moves from IDLE to LOADING only through the compare-and-set in loadAsync. The worker then
     * sets READY or FAILED, and releaseModel returns it to IDLE.
     */
    private final AtomicReference<State> state = new AtomicReference<>(State.IDLE);
    private volatile LlamaModel model;
    private volatile ExecutorService executor;
    private volatile String failureReason = "";

    private LlamaInference() {
    }

    public static LlamaInference getInstance() {
        return INSTANCE;
    }

    public State getState() {
        return state.get();
    }

    public boolean isReady() {
        // Also checks the model, because releaseModel clears it before resetting the state.
        return state.get() == State.READY && model != null;
    }

    public boolean isLoading() {
        return state.get() == State.LOADING;
    }

    public String getFailureReason() {
        return failureReason;
    }

    /**
     * Loads the model on a dedicated daemon thread. Returns a future that completes with whether the
     * model became ready; if the loader is not idle, it completes immediately with the current readiness.
     */
    public CompletableFuture<Boolean> loadAsync(final Path modelPath) {
        // Only one load can start. A call made while loading answers false at once, not the
        // eventual result. After FAILED every call answers false until releaseModel resets the
        // state.
        if (!state.compareAndSet(State.IDLE, State.LOADING)) {
            return CompletableFuture.completedFuture(isReady());
        }

        // A single thread runs loading, warm-up and every generation in order, so the model is
        // never used by two threads at once. As a daemon it does not keep the JVM alive.
        final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
            final Thread thread = new Thread(runnable, "MitaVik-LLM");
            thread.setDaemon(true);
            thread.setPriority(Thread.MIN_PRIORITY);
            return thread;
        });
        // Kept so generateAsync queues its work on this same thread.
        this.executor = worker;

        return CompletableFuture.supplyAsync(() -> {
            final long started = System.currentTimeMillis();
            try {
                MitaVik.LOGGER.info("Loading companion AI model from {}", modelPath);
                final ModelParameters params = new ModelParameters()
                        .setModel(modelPath.toString())
                        .setCtxSize(CONTEXT_SIZE)
                        .setBatchSize(BATCH_SIZE)
                        .setThreads(MitaVikConfig.AI_THREADS.get())
                        .setThreadsBatch(MitaVikConfig.AI_THREADS.get())
                        .setGpuLayers(MitaVikConfig.AI_GPU_LAYERS.get())
                        .disableLog();
                this.model = new LlamaModel(params);
                // READY is set before warm-up. Replies requested meanwhile queue behind it on the
                // single thread.
                this.state.set(State.READY);
                MitaVik.LOGGER.info("Companion AI ready in {} ms", System.currentTimeMillis() - started);
                this.warmUp();
                return true;
            } catch (final Throwable error) {
                // Any load failure keeps the companion on scripted replies.
                this.failureReason = String.valueOf(error.getMessage());
                this.state.set(State.FAILED);
                MitaVik.LOGGER.error("Companion AI failed to load, falling back to scripted replies: {}", this.failureReason);
                return false;
            }
        }, worker);
    }

    /** Runs one tiny completion before the first real reply. */
    private void warmUp() {
        try {
            final long started = System.currentTimeMillis();
            // Four tokens at low temperature are enough for a trial run. A failure here is only
            // logged, and the model stays READY.
            this.model.complete(new InferenceParameters(PersonalityBuilder.warmUpPrompt())
                    .setNPredict(4)
                    .setTemperature(0.1F)
                    .setCachePrompt(true));
            MitaVik.LOGGER.info("Companion AI warm-up finished in {} ms", System.currentTimeMillis() - started);
        } catch (final Throwable error) {
            MitaVik.LOGGER.debug("Companion AI warm-up skipped: {}", error.toString());
        }
    }

    /**
     * Generates a reply to a fully assembled prompt. Returns an empty string immediately if the model
     * is not ready, so callers fall back without blocking.
     */
    public CompletableFuture<String> generateAsync(final String prompt) {
        // Read once, because releaseModel may clear the field between the check and the submit.
        final ExecutorService worker = this.executor;
        if (!this.isReady() || worker == null) {
            return CompletableFuture.completedFuture("");
        }
        return CompletableFuture.supplyAsync(() -> {
            try {
                // The stop strings include a newline, so a reply is at most one line. "Jogador:"
                // and "Player:" stop the model once it starts writing the player's turn.
                final InferenceParameters params = new InferenceParameters(prompt)
                        .setNPredict(MitaVikConfig.AI_MAX_TOKENS.get())
                        .setTemperature(0.45F)
                        .setTopP(0.85F)
                        .setMinP(0.08F)
                        .setTopK(30)
                        .setRepeatPenalty(1.05F)
                        .setRepeatLastN(64)
                        .setCachePrompt(true)
                        .setStopStrings(new String[]{"<|im_end|>", "<|im_start|>", "\n", "Jogador:", "Player:"});
                return this.model.complete(params);
            } catch (final Throwable error) {
                MitaVik.LOGGER.warn("Companion AI inference error: {}", error.toString());
                return "";
            }
        }, worker).orTimeout(MitaVikConfig.AI_TIMEOUT_SECONDS.get(), TimeUnit.SECONDS)
                .exceptionally(throwable -> {
                    // Also reached on timeout. The timer counts time spent queued behind other
                    // work. A timed-out completion keeps running on the worker, while the caller
                    // already has "".
                    MitaVik.LOGGER.debug("Companion AI reply timed out");
                    return "";
                });
    }

    /**
     * Swaps in another model. The current model is released first; at most one model is ever resident.
     */
    public CompletableFuture<Boolean> switchTo(final Path modelPath) {
        // Releasing first returns the state to IDLE, which lets loadAsync begin, and keeps at most
        // one model loaded.
        this.releaseModel();
        return this.loadAsync(modelPath);
    }

    public void shutdown() {
        this.releaseModel();
        NativeLibraries.cleanupCurrentSession();
    }

    /**
     * Synchronized so that two releases do not interleave. shutdownNow drops queued replies, and
     * their futures then end with "" through the timeout. The load or reply already running on the
     * worker is waited for, so the model it stores or uses is closed only after it.
     */
    private synchronized void releaseModel() {
        final ExecutorService worker = this.executor;
        this.executor = null;
        if (worker != null) {
            worker.shutdownNow();
            worker.close();
        }

        final LlamaModel current = this.model;
        this.model = null;
        if (current != null) {
            try {
                current.close();
            } catch (final Exception exception) {
                MitaVik.LOGGER.warn("Error closing companion AI model: {}", exception.getMessage());
            }
        }

        // Reset even after FAILED, so a later loadAsync is accepted.
        this.state.set(State.IDLE);
    }
}
