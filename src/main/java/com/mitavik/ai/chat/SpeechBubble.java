package com.mitavik.ai.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Timings of an allay's speech bubble: the typewriter reveal and the word wrap.
 *
 * <p>
 * Pure: it only computes text windows from a tick count, so it is unit-testable and the
 * renderer stays dumb.
 */
public final class SpeechBubble {

	/** Reveal speed in characters per tick. */
	private static final int CHARS_PER_TICK = 2;

	/** Ticks a fully revealed page stays up before the next one appears. */
	private static final int HOLD_TICKS = 25;

	/** Maximum characters per page. */
	static final int PAGE_LENGTH = 42;

	private SpeechBubble() {
	}

	/**
	 * What the bubble shows {@code elapsedTicks} after the reply arrived.
	 *
	 * @param text         the reply; it is split into pages with {@link #paginate}.
	 * @param elapsedTicks ticks since the reply arrived; negative yields an empty bubble.
	 * @return the portion of its current page visible so far, or the empty string once
	 * every page has been shown.
	 */
	public static String visible(final String text, final int elapsedTicks) {
		if (text == null || text.isBlank() || elapsedTicks < 0) {
			return "";
		}
		int remaining = elapsedTicks;
		for (final String page : paginate(text)) {
			// Each page costs reveal + HOLD_TICKS. A 42-character page types for ticks 0–20, stays
			// whole for 21–45, and the next page starts at 46.
			final int reveal = revealTicks(page);
			if (remaining < reveal) {
				// Mid-typewriter on this page: show the revealed prefix.
				return page.substring(0, Math.min(page.length(), remaining * CHARS_PER_TICK));
			}
			if (remaining < reveal + HOLD_TICKS) {
				// Fully revealed, holding until the next page.
				return page;
			}
			remaining -= reveal + HOLD_TICKS;
		}
		return "";
	}

	/** Total ticks from reply arrival to the bubble emptying. */
	public static int totalTicks(final String text) {
		// Uses the same per-page cost as visible(), so the two agree: "oi" takes 1 + 25 = 26
		// ticks.
		int total = 0;
		for (final String page : paginate(text)) {
			total += revealTicks(page) + HOLD_TICKS;
		}
		return total;
	}

	/**
	 * Dots shown above an allay that has been asked but has not answered yet.
	 *
	 * @param tick a tick counter; advances one step every six ticks.
	 * @return one to three dots, cycling.
	 */
	public static String thinkingDots(final int tick) {
		// Ticks 0–5 give ".", 6–11 give "..", 12–17 give "...", and tick 18 starts over.
		return ".".repeat(1 + Math.floorDiv(tick, 6) % 3);
	}

	private static int revealTicks(final String page) {
		// Rounds up so an odd last character still gets a tick: 5 characters take 3 ticks.
		return Math.ceilDiv(page.length(), CHARS_PER_TICK);
	}

	/**
	 * Split text into bubble-sized pages, breaking at spaces so a page never ends
	 * mid-word. A single word longer than the limit is hard-cut as a last resort.
	 */
	static List<String> paginate(final String text) {
		final List<String> pages = new ArrayList<>();
		String remaining = text.trim();
		while (!remaining.isEmpty()) {
			if (remaining.length() <= PAGE_LENGTH) {
				pages.add(remaining);
				break;
			}
			// Searches backwards from index 42, so a space exactly at the limit still yields a
			// full 42-character page.
			int cut = remaining.lastIndexOf(' ', PAGE_LENGTH);
			// Index 0 cannot be a space after trim, so this catches only "no space in range" and
			// falls back to a hard cut.
			if (cut <= 0) {
				cut = PAGE_LENGTH;
			}
			pages.add(remaining.substring(0, cut).trim());
			// Trimming drops the space at the cut so the next page does not start with it.
			remaining = remaining.substring(cut).trim();
		}
		return pages;
	}
}
