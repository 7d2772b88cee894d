package com.mitavik.ai.chat;

import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mitavik.config.MitaVikConfig;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import stubs.ModelHost;
import stubs.TinyModel;

/** The chunk manifest: what an interrupted download keeps, and a resume that fetches only the rest. */
class ModelDownloaderTest {

    @Test
    void manifestCountsFinishedChunksAndResumeFetchesTheRest() throws Exception {
        newHost();
        ModelCatalog tiny = ModelCatalog.TINY;
        Path part = ModelDownloader.getModelDirectory().resolve(tiny.getFileName() + ".part");
        Path manifest = part.resolveSibling(part.getFileName() + ".chunks");
        Path served = Files.createDirectories(Path.of("target/model-host-rule"));
        long total = tiny.getDownloadMegabytes() * 1_000_000L;
        long chunk = 8L << 20;
        int count = (int) ((total + chunk - 1) / chunk);
        ModelDownloader.delete(tiny);
        Files.createDirectories(part.getParent());
        try (ModelHost host = new ModelHost(served, 0)) {
            // Without a manifest the download was sequential: the .part is a prefix.
            Files.write(part, new byte[1000]);
            assertEquals(1000, ModelDownloader.getPartialBytes(tiny));
            // A manifest without its chunk size line counts in the old 64 MB chunks.
            try (RandomAccessFile file = new RandomAccessFile(part.toFile(), "rw")) {
                file.setLength(total);
            }
            Files.writeString(manifest, "0\n");
            assertEquals(64L << 20, ModelDownloader.getPartialBytes(tiny));
            // The manifest's own chunk size wins over the config's 16 MB; an index past the end is ignored.
            StringBuilder lines = new StringBuilder("chunk=" + chunk + "\n999\n");
            for (int i = 1; i < count - 1; i++) {
                lines.append(i).append('\n');
            }
            Files.writeString(manifest, lines);
            long lastStart = (count - 1) * chunk;
            assertEquals(lastStart - chunk, ModelDownloader.getPartialBytes(tiny));

            // Resuming asks for chunk 0 and the last chunk only, and writes each at its place.
            TinyModel.write(served.resolve(tiny.getFileName()), total);
            MitaVikConfig.MODEL_DOWNLOAD_BASE_URL.set(host.baseUrl());
            Path file = ModelDownloader.downloadAsync(tiny).get(60, TimeUnit.SECONDS);
            String get = "GET /" + tiny.getFileName() + " bytes=";
            assertEquals(Set.of(get + "0-0", get + "0-" + (chunk - 1), get + lastStart + "-" + (total - 1)),
                    new HashSet<>(host.requests));
            assertEquals(3, host.requests.size());
            try (InputStream in = Files.newInputStream(file)) {
                assertArrayEquals("GGUF".getBytes(StandardCharsets.US_ASCII), in.readNBytes(4));
            }
            assertEquals(total, Files.size(file));
            assertFalse(Files.exists(part) || Files.exists(manifest));
        } finally {
            MitaVikConfig.MODEL_DOWNLOAD_BASE_URL.set("");
            ModelDownloader.delete(tiny);
            Files.deleteIfExists(served.resolve(tiny.getFileName()));
        }
    }
}
