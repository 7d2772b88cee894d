package com.mitavik.ai.chat;

import com.mitavik.config.MitaVikConfig;

import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * The language models the player can pick, smallest first. All four are ChatML instruct models
 * of one family, so the same prompt format works for each; they differ only in size.
 */
public enum ModelCatalog {
    TINY("tiny", "Qwen 0.5B",
            "Leve e rápido, roda em quase qualquer PC. Respostas simples e curtas.",
            "https://huggingface.co/Qwen/Qwen2.5-0.5B-Instruct-GGUF/resolve/main/qwen2.5-0.5b-instruct-q4_k_m.gguf",
            491, 350_000_000L, 800),
    BALANCED("balanced", "Qwen 1.5B",
            "Equilíbrio entre conversa e velocidade. Pede um PC razoável.",
            "https://huggingface.co/Qwen/Qwen2.5-1.5B-Instruct-GGUF/resolve/main/qwen2.5-1.5b-instruct-q4_k_m.gguf",
            1120, 900_000_000L, 1600),
    GOOD("good", "Qwen 3B",
            "Conversa bem melhor, mas responde mais devagar e usa mais memória.",
            "https://huggingface.co/Qwen/Qwen2.5-3B-Instruct-GGUF/resolve/main/qwen2.5-3b-instruct-q4_k_m.gguf",
            2100, 1_800_000_000L, 2800),
    // The official 7B repository splits its files in two, which the downloader cannot fetch,
    // so this one comes from a single-file repository of the same model.
    STRONG("strong", "Qwen 7B",
            "O mais esperto. Só para PCs fortes: é lento e pesado.",
            "https://huggingface.co/bartowski/Qwen2.5-7B-Instruct-GGUF/resolve/main/Qwen2.5-7B-Instruct-Q4_K_M.gguf",
            4680, 4_200_000_000L, 5800);

    /** The model offered first: the smallest, quick to download and able to run anywhere. */
    public static final ModelCatalog RECOMMENDED = TINY;

    private static final List<ModelCatalog> ALL = List.of(values());

    private final String id;
    private final String displayName;
    private final String description;
    private final String url;
    private final long downloadMegabytes;
    // Anything smaller is an error page or a cut-off download. Kept well below the real size,
    // so a re-uploaded file that shrank a little still counts.
    private final long minimumValidBytes;
    private final int memoryMegabytes;

    ModelCatalog(String id, String displayName, String description, String url,
                 long downloadMegabytes, long minimumValidBytes, int memoryMegabytes) {
        this.id = id;
        this.displayName = displayName;
        this.description = description;
        this.url = url;
        this.downloadMegabytes = downloadMegabytes;
        this.minimumValidBytes = minimumValidBytes;
        this.memoryMegabytes = memoryMegabytes;
    }

    public static List<ModelCatalog> all() {
        return ALL;
    }

    /** The model with this id, or {@code null} for a blank or unknown id. */
    public static @Nullable ModelCatalog byId(@Nullable String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (ModelCatalog model : ALL) {
            if (model.id.equalsIgnoreCase(id.trim())) {
                return model;
            }
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    /** Name of the GGUF file on disk, the last part of the download address. */
    public String getFileName() {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Where the file is fetched from: the real address, or the same file under modelDownloadBaseUrl. */
    public String getUrl() {
        String base = MitaVikConfig.MODEL_DOWNLOAD_BASE_URL.get();
        if (base == null || base.isBlank()) {
            return url;
        }
        return base.endsWith("/") ? base + getFileName() : base + "/" + getFileName();
    }

    /** Decimal megabytes, as the file host lists them. */
    public long getDownloadMegabytes() {
        return downloadMegabytes;
    }

    /** "491 MB" or "1.1 GB". */
    public String getDownloadSizeLabel() {
        return downloadMegabytes >= 1000
                ? String.format(Locale.ROOT, "%.1f GB", downloadMegabytes / 1000.0)
                : downloadMegabytes + " MB";
    }

    public long getMinimumValidBytes() {
        return minimumValidBytes;
    }

    /** Rough memory the loaded model needs, in MB, for the picker's tooltip. */
    public int getMemoryMegabytes() {
        return memoryMegabytes;
    }
}
