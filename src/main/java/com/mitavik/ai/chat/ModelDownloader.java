package com.mitavik.ai.chat;

import com.mitavik.MitaVik;
import com.mitavik.config.MitaVikConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.jspecify.annotations.Nullable;

/**
 * Downloads, locates and reports on the companion chat models.
 *
 * <p>When the server answers byte-range requests, the file is fetched as
 * chunks over several concurrent connections into a preallocated
 * {@code .part}, and each finished chunk is recorded in a {@code .chunks}
 * manifest so an interrupted download resumes where it stopped. Otherwise it
 * is fetched as one stream, resumed with a {@code Range} header from the
 * length of the {@code .part}.</p>
 *
 * <p>The manifest records the chunk size the download was started with, so a
 * changed chunk-size setting does not invalidate an interrupted download.</p>
 *
 * <p>Cancelling keeps what was already written for the next attempt.</p>
 *
 * <p>All UI-facing accessor methods read process-global state, and only one
 * download is active at any time.</p>
 */
public final class ModelDownloader {
    private static final String PART_SUFFIX = ".part";
    private static final long   LEGACY_CHUNK_SIZE           = 64L << 20;
    private static final String MANIFEST_CHUNK_HEADER       = "chunk=";
    private static final int    CHUNK_MAX_ATTEMPTS          = 5;
    private static final AtomicBoolean downloading       = new AtomicBoolean(false);
    private static final AtomicBoolean cancelRequested   = new AtomicBoolean(false);
    private static final AtomicBoolean lastDownloadCancelled = new AtomicBoolean(false);
    private static final AtomicLong             downloadedBytes   = new AtomicLong();
    private static final AtomicLong             totalBytes        = new AtomicLong();
    private static final AtomicReference<ModelCatalog> currentDownload   = new AtomicReference<>();
    private static final AtomicLong             startedAtMillis   = new AtomicLong();
    private static final AtomicLong             resumedFromBytes  = new AtomicLong();
    private static final AtomicReference<Boolean>      lastDownloadSucceeded = new AtomicReference<>();

    /** Serialises whole-line appends to any manifest. */
    private static final Object MANIFEST_LOCK = new Object();

    private ModelDownloader() {}

    public static Path getModelDirectory() {
        return Paths.get(System.getProperty("user.home"),
                ".mitavik", "models");
    }

    /** {@code true} when the user pointed {@code aiModelPath} somewhere. */
    public static boolean usesOverridePath() {
        String override = MitaVikConfig.AI_MODEL_PATH.get();
        return override != null && !override.isBlank();
    }

    public static Path getModelPath(ModelCatalog model) {
        if (usesOverridePath()) {
            return Paths.get(MitaVikConfig.AI_MODEL_PATH.get());
        }
        return getModelDirectory().resolve(model.getFileName());
    }

    /** The file an in-progress download writes to before rename. */
    private static Path getPartialPath(ModelCatalog model) {
        Path target = getModelPath(model);
        return target.resolveSibling(target.getFileName() + PART_SUFFIX);
    }

    /** Records the completed chunks, one index per line. */
    private static Path getManifestPath(Path partial) {
        return partial.resolveSibling(partial.getFileName() + ".chunks");
    }

    public static boolean isDownloaded(ModelCatalog model) {
        try {
            Path file = getModelPath(model);
            if (!Files.isRegularFile(file)) {
                return false;
            }
            // An override path is taken at the user's word, size included.
            return usesOverridePath() || Files.size(file) >= model.getMinimumValidBytes();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Bytes a cancelled download left behind: the length of the {@code .part}
     * file, minus anything the chunk manifest does not vouch for.
     */
    public static long getPartialBytes(ModelCatalog model) {
        try {
            Path partial = getPartialPath(model);
            if (!Files.isRegularFile(partial)) {
                return 0L;
            }
            long size = Files.size(partial);
            Path manifestPath = getManifestPath(partial);
            if (!Files.isRegularFile(manifestPath)) {
                return size; // Sequential download — the file is a prefix
            }
            long chunkSize = readManifestChunkSize(manifestPath);
            int chunkCount = (int) ((size + chunkSize - 1) / chunkSize);
            long done = 0L;
            for (int index : readManifest(manifestPath, chunkCount)) {
                done += chunkLength(index, chunkCount, size, chunkSize);
            }
            return done;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * How far a cancelled download got, as a fraction, for the picker to show.
     *
     * @return 0 to 1, or 0 when the catalog has nothing to measure against
     */
    public static float getPartialProgress(ModelCatalog model) {
        long expected = model.getDownloadMegabytes() * 1_000_000L;
        return expected <= 0L ? 0f : Math.clamp((float) getPartialBytes(model) / expected, 0f, 1f);
    }

    /** What is left to fetch, in GB or MB, for the picker. */
    public static String remainingSizeLabel(ModelCatalog model) {
        long remainingMegabytes = model.getDownloadMegabytes() - getPartialBytes(model) / 1_000_000L;
        remainingMegabytes = Math.max(0, remainingMegabytes);
        return remainingMegabytes >= 1000
                ? String.format(Locale.ROOT, "%.1f GB", remainingMegabytes / 1000.0)
                : remainingMegabytes + " MB";
    }

    /**
     * Deletes a model's file and any interrupted {@code .part} (and its
     * {@code .chunks} manifest).
     *
     * @return {@code true} only if something was actually removed
     */
    public static boolean delete(ModelCatalog model) {
        if (usesOverridePath()) {
            return false; // The override is the user's file, not ours
        }
        if (isDownloading() && model.equals(getCurrentDownload())) {
            return false; // Deleting underneath the writing threads corrupts both
        }
        try {
            boolean removed = Files.deleteIfExists(getModelPath(model));
            Path partial = getPartialPath(model);
            removed |= Files.deleteIfExists(partial);
            Files.deleteIfExists(getManifestPath(partial));
            return removed;
        } catch (Exception e) {
            MitaVik.LOGGER.warn("Could not delete model '{}': {}", model.getId(), e.toString());
            return false;
        }
    }

    public static boolean isDownloading() {
        return downloading.get();
    }

    /**
     * Asks the active download to stop, if there is one. The writing threads
     * stop at their next read; chunks already finished stay on disk.
     *
     * @return {@code true} if a download was running to be stopped
     */
    public static boolean cancel() {
        if (!downloading.get()) {
            return false;
        }
        cancelRequested.set(true);
        return true;
    }

    /** {@code true} while the active download has been asked to stop. */
    public static boolean isCancelled() {
        return cancelRequested.get();
    }

    /**
     * {@code true} if the most recent download stopped because it was
     * cancelled. Cleared at the start of the next download.
     */
    public static boolean wasCancelled() {
        return lastDownloadCancelled.get();
    }

    /**
     * Outcome of the most recent finished download, or {@code null} while one
     * is running or before any.
     */
    public static @Nullable Boolean lastDownloadSucceeded() {
        return lastDownloadSucceeded.get();
    }

    public static @Nullable ModelCatalog getCurrentDownload() {
        return currentDownload.get();
    }

    public static long getDownloadedBytes() {
        return downloadedBytes.get();
    }

    public static long getTotalBytes() {
        return totalBytes.get();
    }

    /** Download progress in {@code [0, 1]}, or {@code -1} when the size is unknown. */
    public static float getProgress() {
        long total = totalBytes.get();
        return total > 0 ? (float) downloadedBytes.get() / total : -1f;
    }

    /** Average throughput over the current download, or 0 in its first second. */
    public static long getBytesPerSecond() {
        long elapsedMillis = System.currentTimeMillis() - startedAtMillis.get();
        if (elapsedMillis < 1_000) {
            return 0L; // Too early for an average that means anything, and we divide by it
        }
        long fetchedNow = downloadedBytes.get() - resumedFromBytes.get();
        return fetchedNow <= 0 ? 0L : fetchedNow * 1000L / elapsedMillis;
    }

    /**
     * Seconds left at the current throughput.
     *
     * @return the ETA, or {@code -1} before a rate is known or when unbounded
     */
    public static long getEtaSeconds() {
        long speed = getBytesPerSecond();
        long remaining = totalBytes.get() - downloadedBytes.get();
        if (speed > 0 && remaining > 0) {
            return remaining / speed;
        }
        return -1L;
    }

    /**
     * Downloads {@code model} asynchronously, resuming any partial download,
     * over several concurrent connections when the server allows it.
     *
     * @return a future completing with the model file path, or {@code null} on
     *         failure or when a download is already running
     */
    public static CompletableFuture<Path> downloadAsync(ModelCatalog model) {
        if (isDownloaded(model)) {
            return CompletableFuture.completedFuture(getModelPath(model));
        }
        if (usesOverridePath()) {
            MitaVik.LOGGER.error("aiModelPath points at {}, which does not exist.",
                    getModelPath(model));
            return CompletableFuture.completedFuture(null);
        }
        if (!downloading.compareAndSet(false, true)) {
            return CompletableFuture.completedFuture(null);
        }

        long alreadyOnDisk = getPartialBytes(model);
        cancelRequested.set(false);
        lastDownloadCancelled.set(false);
        currentDownload.set(model);
        lastDownloadSucceeded.set(null);
        startedAtMillis.set(System.currentTimeMillis());
        resumedFromBytes.set(alreadyOnDisk);
        downloadedBytes.set(alreadyOnDisk);
        // From the catalog until a response or a range header corrects it.
        totalBytes.set(model.getDownloadMegabytes() * 1_000_000L);

        return CompletableFuture.supplyAsync(() -> run(model, alreadyOnDisk));
    }

    /**
     * The download itself: probes the transfer mode, then fetches in parallel
     * or in a single stream.
     *
     * @return the model file path or {@code null} on failure
     */
    private static @Nullable Path run(ModelCatalog model, long alreadyOnDisk) {
        Path target = getModelPath(model);
        Path partial = getPartialPath(model);
        try {
            Files.createDirectories(target.getParent());
            HttpClient client = HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.ALWAYS)
                    .connectTimeout(Duration.ofSeconds(30))
                    .version(HttpClient.Version.HTTP_1_1)
                    .build();

            // A server that honours byte ranges is fetched in parallel chunks,
            // any other in one stream. One request decides which.
            Long rangedTotal = probeRangedTotalSize(client, model);
            if (rangedTotal != null) {
                return runParallel(client, model, target, partial, rangedTotal);
            }
            MitaVik.LOGGER.info(
                    "'{}' does not answer ranged requests; downloading on one connection.",
                    model.getId());
            return runSequential(client, model, target, partial, alreadyOnDisk);
        } catch (Exception e) {
            if (cancelRequested.get()) {
                lastDownloadCancelled.set(true);
                MitaVik.LOGGER.info("Companion AI model download cancelled; {} MB kept for next time",
                        getPartialBytes(model) / 1_000_000L);
            } else {
                MitaVik.LOGGER.error("Error downloading companion AI model, will resume next time: {}",
                        e.toString());
            }
            lastDownloadSucceeded.set(false);
            return null;
        } finally {
            downloading.set(false);
            currentDownload.set(null);
            cancelRequested.set(false);
        }
    }

    /**
     * Asks the server how large the file is and, in the same breath, whether
     * it will serve part of it. One request answers both.
     *
     * @return the file's total length for a server that honours byte ranges,
     *         or {@code null} for one that does not
     * @throws IOException on a connection failure, which the caller logs
     */
    private static @Nullable Long probeRangedTotalSize(HttpClient client,
                                               ModelCatalog model) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(URI.create(model.getUrl()))
                .header("Range", "bytes=0-0")
                .GET()
                .build();
        HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
        try (InputStream ignored = response.body()) {
            if (response.statusCode() != HttpURLConnection.HTTP_PARTIAL) {
                return null; // The range was ignored
            }
            // Content-Range: bytes 0-0/6xxxxxxxx — the total comes after the slash.
            String contentRange = response.headers().firstValue("content-range").orElse(null);
            if (contentRange == null) {
                return null;
            }
            int slash = contentRange.lastIndexOf('/');
            if (slash < 0 || slash == contentRange.length() - 1) {
                return null;
            }
            try {
                long total = Long.parseLong(contentRange.substring(slash + 1).trim());
                return total > 0 ? total : null;
            } catch (NumberFormatException e) {
                return null; // "/*" — a total-length-unknown answer
            }
        }
    }

    /**
     * Fetches the file as concurrently downloaded chunks into a preallocated
     * {@code .part}, a manifest line per finished chunk. It can be paused, it
     * can be resumed.
     *
     * @throws Exception when a chunk exhausts its retries or cannot be written
     */
    private static @Nullable Path runParallel(HttpClient client, ModelCatalog model, Path target,
                                      Path partial, long total) throws Exception {
        Path manifestPath = getManifestPath(partial);
        prepareChunkedFile(partial, manifestPath, total);
        // An interrupted run is continued in the chunks it was cut into, so
        // the chunk size is taken from its manifest, not from the current config.
        long chunkSize = Files.isRegularFile(manifestPath)
                ? readManifestChunkSize(manifestPath) : configuredChunkSize();
        int chunkCount = (int) ((total + chunkSize - 1) / chunkSize);
        writeManifestHeader(manifestPath, chunkSize);
        Set<Integer> completed = readManifest(manifestPath, chunkCount);

        long initialBytes = 0L;
        List<Integer> pending = new ArrayList<>();
        for (int i = 0; i < chunkCount; i++) {
            if (completed.contains(i)) {
                initialBytes += chunkLength(i, chunkCount, total, chunkSize);
            } else {
                pending.add(i);
            }
        }
        resumedFromBytes.set(initialBytes);
        downloadedBytes.set(initialBytes);
        totalBytes.set(total);

        if (!pending.isEmpty()) {
            int threads = Math.max(1, Math.min(
                    MitaVikConfig.MODEL_DOWNLOAD_CONNECTIONS.get(), pending.size()));
            MitaVik.LOGGER.info(
                    "Downloading companion AI model '{}' ({}) — {} chunk(s) of {} MB left, {} at a time",
                    model.getId(), model.getDownloadSizeLabel(), pending.size(),
                    chunkSize / 1_000_000L, threads);

            ExecutorService pool = Executors.newFixedThreadPool(threads, runnable -> {
                Thread thread = new Thread(runnable, "mitavik-model-download");
                thread.setDaemon(true);
                return thread;
            });
            try (RandomAccessFile raf = new RandomAccessFile(partial.toFile(), "rw");
                 FileChannel channel = raf.getChannel()) {
                List<CompletableFuture<Void>> futures = new ArrayList<>();
                for (int chunkIndex : pending) {
                    futures.add(CompletableFuture.runAsync(() -> {
                        if (cancelRequested.get()) {
                            // A cancelled download's unstarted chunks send nothing.
                            throw new CancelledException();
                        }
                        downloadChunk(client, model, channel, chunkIndex, chunkCount,
                                total, chunkSize, manifestPath);
                    }, pool));
                }
                CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
            } finally {
                pool.shutdown();
            }
        }

        Path result = finish(model, partial, target);
        Files.deleteIfExists(manifestPath); // The complete file does not need the bookkeeping
        return result;
    }

    /** Byte length of chunk {@code index} in a file of {@code total} bytes. */
    private static long chunkLength(int index, int chunkCount, long total, long chunkSize) {
        long start = index * chunkSize;
        long end = index == chunkCount - 1 ? total : Math.min(total, start + chunkSize);
        return end - start;
    }

    /** The chunk size from the config, in bytes. */
    private static long configuredChunkSize() {
        return MitaVikConfig.MODEL_DOWNLOAD_CHUNK_MEGABYTES.get() * 1024L * 1024L;
    }

    /**
     * The chunk size an existing manifest records. A manifest without the
     * record is read as using the legacy 64 MB chunks.
     */
    private static long readManifestChunkSize(Path manifestPath) {
        try {
            for (String line : Files.readAllLines(manifestPath)) {
                if (line.startsWith(MANIFEST_CHUNK_HEADER)) {
                    long size = Long.parseLong(line.substring(MANIFEST_CHUNK_HEADER.length()).trim());
                    if (size > 0) {
                        return size;
                    }
                }
            }
            return LEGACY_CHUNK_SIZE;
        } catch (Exception e) {
            MitaVik.LOGGER.warn("Could not read the chunk size from the manifest: {}", e.toString());
            return LEGACY_CHUNK_SIZE;
        }
    }

    /**
     * Records the chunk size a fresh download is being cut into, before
     * anything is appended under it. Never written over — an existing
     * manifest keeps the size its chunks were fetched in.
     */
    private static void writeManifestHeader(Path manifestPath, long chunkSize) {
        synchronized (MANIFEST_LOCK) {
            try {
                if (Files.isRegularFile(manifestPath)) {
                    return;
                }
                Files.writeString(manifestPath, MANIFEST_CHUNK_HEADER + chunkSize + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                MitaVik.LOGGER.warn("Could not record the chunk size in the manifest: {}", e.toString());
            }
        }
    }

    /** Sizes the {@code .part} to {@code total}, unless it already is, and drops a manifest that no longer matches. */
    private static void prepareChunkedFile(Path partial, Path manifestPath, long total)
            throws IOException {
        if (Files.isRegularFile(partial) && Files.size(partial) == total) {
            return;
        }
        // A manifest about some other length is about some other file.
        Files.deleteIfExists(manifestPath);
        try (RandomAccessFile raf = new RandomAccessFile(partial.toFile(), "rw")) {
            raf.setLength(total);
        }
    }

    /**
     * @return indices of the chunks a previous run finished, or none when the
     *         manifest is missing or unreadable
     */
    private static Set<Integer> readManifest(Path manifestPath, int chunkCount) {
        Set<Integer> result = new HashSet<>();
        if (!Files.isRegularFile(manifestPath)) {
            return result;
        }
        try {
            for (String line : Files.readAllLines(manifestPath)) {
                if (!line.isBlank() && !line.startsWith(MANIFEST_CHUNK_HEADER)) {
                    int index = Integer.parseInt(line.trim());
                    if (index >= 0 && index < chunkCount) {
                        result.add(index);
                    }
                }
            }
        } catch (Exception e) {
            MitaVik.LOGGER.warn("Could not read chunk manifest, re-fetching every chunk: {}", e.toString());
            result.clear();
        }
        return result;
    }

    private static void markChunkComplete(Path manifestPath, int chunkIndex) {
        synchronized (MANIFEST_LOCK) {
            try {
                Files.writeString(manifestPath, chunkIndex + "\n",
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                MitaVik.LOGGER.warn("Could not record chunk {} as complete: {}", chunkIndex, e.toString());
            }
        }
    }

    /**
     * Fetches one chunk with {@code Range} and writes it to its offset,
     * refetching where the connection did not last.
     *
     * @throws CancelledException when the download was cancelled
     * @throws RuntimeException when the chunk is still missing after
     *         {@code CHUNK_MAX_ATTEMPTS} attempts
     */
    private static void downloadChunk(HttpClient client, ModelCatalog model, FileChannel channel,
                                      int chunkIndex, int chunkCount, long total,
                                      long chunkSize, Path manifestPath) {
        long start = chunkIndex * chunkSize;
        long end = start + chunkLength(chunkIndex, chunkCount, total, chunkSize) - 1;

        int attempt = 1;
        while (true) {
            // What this attempt adds to the progress, taken back when the chunk is fetched again.
            long counted = 0;
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(model.getUrl()))
                        .header("Range", "bytes=" + start + "-" + end)
                        .GET()
                        .build();
                HttpResponse<InputStream> response = client.send(request, HttpResponse.BodyHandlers.ofInputStream());
                // A whole-file 200 is only this chunk when the chunk is the whole file.
                if (response.statusCode() != HttpURLConnection.HTTP_PARTIAL
                        && (response.statusCode() != HttpURLConnection.HTTP_OK || start != 0 || end != total - 1)) {
                    response.body().close();
                    throw new IOException("HTTP " + response.statusCode() + " for chunk " + chunkIndex);
                }
                long position = start;
                try (InputStream in = response.body()) {
                    byte[] buffer = new byte[64 * 1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (cancelRequested.get()) {
                            throw new CancelledException();
                        }
                        // Positional writes let several writers fill one file.
                        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer, 0, read);
                        while (byteBuffer.hasRemaining()) {
                            position += channel.write(byteBuffer, position);
                        }
                        downloadedBytes.addAndGet(read);
                        counted += read;
                    }
                }
                markChunkComplete(manifestPath, chunkIndex);
                return;
            } catch (CancelledException e) {
                throw e; // Not a failure, and not something to retry
            } catch (Exception e) {
                if (cancelRequested.get()) {
                    throw new CancelledException();
                }
                if (attempt >= CHUNK_MAX_ATTEMPTS) {
                    // The chunk stays out of the manifest, so the next run fetches it again.
                    throw new RuntimeException("Chunk " + chunkIndex + " of '" + model.getId()
                            + "' failed after " + attempt + " attempts", e);
                }
                MitaVik.LOGGER.warn("Chunk {} of model '{}' failed ({}), retrying ({}/{})",
                        chunkIndex, model.getId(), e.toString(), attempt, CHUNK_MAX_ATTEMPTS);
                downloadedBytes.addAndGet(-counted);
                attempt++;
            }
        }
    }

    /**
     * Thrown to stop a cancelled download.
     */
    private static final class CancelledException extends RuntimeException {
        CancelledException() {
            super("download cancelled", null, false, false);
        }
    }

    /**
     * Fetches the file as a sequential stream, continued through a {@code Range}
     * when it already has {@code alreadyOnDisk} bytes.
     *
     * @return the model file path, or {@code null} on an HTTP error or when the
     *         file is too small to be the model
     * @throws Exception on a connection or file IO failure, which the caller logs
     */
    private static @Nullable Path runSequential(HttpClient client, ModelCatalog model, Path target,
                                        Path partial, long alreadyOnDisk) throws Exception {

        if (alreadyOnDisk > 0) {
            MitaVik.LOGGER.info("Resuming companion AI model '{}' at {} MB of {}",
                    model.getId(), alreadyOnDisk / 1_000_000L, model.getDownloadSizeLabel());
        } else {
            MitaVik.LOGGER.info("Downloading companion AI model '{}' ({})",
                    model.getId(), model.getDownloadSizeLabel());
        }

        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(model.getUrl())).GET();
        if (alreadyOnDisk > 0) {
            request.header("Range", "bytes=" + alreadyOnDisk + "-");
        }

        HttpResponse<InputStream> response = client.send(request.build(), HttpResponse.BodyHandlers.ofInputStream());

        int status = response.statusCode();
        if (status == 416) {
            // The file on disk is already at least as long as upstream's: done.
            response.body().close();
            return finish(model, partial, target);
        }
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
            response.body().close();
            MitaVik.LOGGER.error("Model download failed with HTTP {}", status);
            lastDownloadSucceeded.set(false);
            return null;
        }

        // A server ignoring Range answers 200 with the whole file; then the
        // download starts over from zero.
        boolean resuming = status == HttpURLConnection.HTTP_PARTIAL && alreadyOnDisk > 0;
        long startOffset = resuming ? alreadyOnDisk : 0L;
        resumedFromBytes.set(startOffset);
        downloadedBytes.set(startOffset);

        // Length of what is left when the server says so; otherwise fall back
        // to the catalog's size (remaining, not total, on a resume).
        totalBytes.set(startOffset + response.headers().firstValueAsLong("content-length")
                .orElse(model.getDownloadMegabytes() * 1_000_000L - startOffset));

        StandardOpenOption[] options = resuming
                ? new StandardOpenOption[]{StandardOpenOption.WRITE, StandardOpenOption.APPEND}
                : new StandardOpenOption[]{StandardOpenOption.CREATE, StandardOpenOption.WRITE,
                StandardOpenOption.TRUNCATE_EXISTING};
        try (InputStream in = response.body(); OutputStream out = Files.newOutputStream(partial, options)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (cancelRequested.get()) {
                    // Losing the partial is what Cancel promises not to do.
                    throw new CancelledException();
                }
                out.write(buffer, 0, read);
                downloadedBytes.addAndGet(read);
            }
        }

        return finish(model, partial, target);
    }

    /**
     * Checks the size of the completed {@code .part} and renames it to the model file.
     *
     * @return the model file path, or {@code null} when the file is smaller
     *         than the model's minimum valid size
     * @throws Exception on a file IO failure, which the caller logs
     */
    private static @Nullable Path finish(ModelCatalog model, Path partial, Path target)
            throws Exception {
        long size = Files.size(partial);
        if (size < model.getMinimumValidBytes()) {
            MitaVik.LOGGER.error("Downloaded model is too small ({} bytes), discarding", size);
            Files.deleteIfExists(partial);
            lastDownloadSucceeded.set(false);
            return null;
        }

        Files.move(partial, target, StandardCopyOption.REPLACE_EXISTING);
        MitaVik.LOGGER.info("Companion AI model '{}' ready ({} MB)",
                model.getId(), Files.size(target) / 1_000_000L);
        lastDownloadSucceeded.set(true);
        return target;
    }


}
