package com.mitavik.ai.chat;

import java.util.random.RandomGenerator;

/**
 * The pause before the friend answers.
 *
 * <p>
 * Without it the reply lands in the same tick the player presses Enter, which reads as a
 * command being executed rather than a conversation. A random range makes two identical
 * questions feel like two different conversations.
 *
 * <p>
 * Pure and clock-free so it can be tested with a fixed seed.
 */
public final class ResponseDelay {

	private ResponseDelay() {
	}

	/**
	 * A delay drawn uniformly from {@code [min, max]}.
	 *
	 * <p>
	 * Tolerant of a misconfigured range (the bounds are swapped or negative) rather than
	 * throwing.
	 *
	 * @param min      lower bound, inclusive.
	 * @param max      upper bound, inclusive.
	 * @param random   randomness source.
	 * @return a value in {@code [min, max]}, never negative.
	 */
	public static long draw(final long min, final long max, final RandomGenerator random) {
		// Bounds are ordered, then clamped at zero. draw(40, 10) uses 10..40, and draw(-5, 20)
		// uses 0..20.
		final long low = Math.max(0L, Math.min(min, max));
		final long high = Math.max(0L, Math.max(min, max));
		if (high <= low) {
			return low;
		}
		// nextLong(bound) excludes the bound, so the +1 makes max reachable. For 10..40 this calls
		// nextLong(31).
		return low + random.nextLong(high - low + 1L);
	}
}
