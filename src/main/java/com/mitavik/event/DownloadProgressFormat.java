package com.mitavik.event;

import java.util.Locale;

/**
 * Formatting helpers for model download progress: the label, speed, ETA and bar fill.
 */
public final class DownloadProgressFormat {

    private DownloadProgressFormat() {}

    /**
     * One progress line: {@code "Qwen 3B  45%  ·  120/260 MB  ·  4.8 MB/s  ·  ~34 s"}.
     * An unknown total drops the percent and the total (MB downloaded still shows);
     * unknown rate/ETA drop their segments.
     */
    public static String label(
            String modelName, long downloaded, long total, long bytesPerSecond, long etaSeconds) {
        StringBuilder out = new StringBuilder(64).append(modelName);
        if (total > 0) {
            // Math.min caps the value at 100 if more bytes arrive than the total. For example, 120
            // MB of 260 MB gives 12000000000 / 260000000 = 46, which integer division rounds down.
            int percent = (int) Math.min(100, downloaded * 100 / total);
            out.append("  ").append(percent).append('%');
            out.append("  ·  ")
                    .append(downloaded / 1_000_000L)
                    .append('/')
                    .append(total / 1_000_000L)
                    .append(" MB");
        } else {
            out.append("  ·  ").append(downloaded / 1_000_000L).append(" MB");
        }
        if (bytesPerSecond > 0) out.append("  ·  ").append(speed(bytesPerSecond));
        if (etaSeconds > 0) out.append("  ·  ").append(eta(etaSeconds));
        return out.toString();
    }

    /** "4.8 MB/s", or "820 KB/s" below one decimal megabyte. */
    public static String speed(long bytesPerSecond) {
        double mbps = bytesPerSecond / 1_000_000.0;
        // For example, 820,000 B/s gives 0.82 and prints "820 KB/s", while 4,800,000 B/s prints
        // "4.8 MB/s".
        return mbps >= 1.0
                ? String.format(Locale.ROOT, "%.1f MB/s", mbps)
                : String.format(Locale.ROOT, "%d KB/s", bytesPerSecond / 1_000L);
    }

    /** "~34 s", "~2 min", "~2 h 5 min". */
    public static String eta(long seconds) {
        if (seconds < 60) return "~" + seconds + " s";
        if (seconds < 3600) return "~" + (seconds / 60) + " min";
        // For example, 7500 s gives 2 h and then 1500 / 60 = 25 min, printed as "~2 h 25 min".
        return "~" + (seconds / 3600) + " h " + ((seconds % 3600) / 60) + " min";
    }

    /** 0..1 fill for the progress bar; 0 for an unknown total. */
    public static float fraction(long downloaded, long total) {
        // Clamping keeps the fill at 1 when downloaded exceeds total.
        return total <= 0 ? 0f : Math.clamp((float) downloaded / total, 0f, 1f);
    }
}
