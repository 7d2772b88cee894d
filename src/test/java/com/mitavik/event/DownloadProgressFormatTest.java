/*
 * Checks the boss bar text from label, the remaining-time text from eta and the bar fill from
 * fraction.
 */
package com.mitavik.event;

import static com.mitavik.event.DownloadProgressFormat.eta;
import static com.mitavik.event.DownloadProgressFormat.fraction;
import static com.mitavik.event.DownloadProgressFormat.label;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The download boss bar's text and fill. */
class DownloadProgressFormatTest {

    @Test
    void labelShowsOnlyWhatIsKnown() {
        // 120 of 260 MB is 46.2%, shown as 46%. A total, speed and ETA of 0, 0 and -1 leave only
        // the bytes read. An ETA of 0 is left out, and 300 of 260 caps at 100%.
        assertEquals("Qwen 3B  46%  ·  120/260 MB  ·  4.8 MB/s  ·  ~34 s",
                label("Qwen 3B", 120_000_000L, 260_000_000L, 4_800_000L, 34));
        assertEquals("Qwen 3B  ·  12 MB", label("Qwen 3B", 12_000_000L, 0, 0, -1));
        assertEquals("Qwen 3B  100%  ·  300/260 MB  ·  820 KB/s", label("Qwen 3B", 300_000_000L, 260_000_000L, 820_000L, 0));
    }

    @Test
    void etaAndFill() {
        // 8700 s is 2 h plus 1500 s, hence ~2 h 25 min.
        assertEquals("~2 min", eta(150));
        assertEquals("~2 h 25 min", eta(8700));
        assertEquals(0.5f, fraction(50, 100));
        assertEquals(1f, fraction(150, 100));
        assertEquals(0f, fraction(50, 0));
    }
}
