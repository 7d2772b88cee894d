package com.mitavik.companion;

/**
 * How close a companion and its player are, on a 0–5 level scale derived from bond points.
 */
public final class BondProgression {
    /**
     * Must equal THRESHOLDS.length, because pointsForLevel and maxPoints index
     * THRESHOLDS[MAX_LEVEL - 1].
     */
    public static final int MAX_LEVEL = 5;

    /** Points needed to reach each level, in order. */
    private static final int[] THRESHOLDS = {50, 150, 350, 700, 1_200};

    /** The old flat rate, kept only so a bond saved in the old format can be carried over. */
    private static final int LEGACY_POINTS_PER_LEVEL = 100;

    private BondProgression() {
    }

    /**
     * The level reached at a given number of points (0 until the first threshold).
     *
     * @param points bond points
     * @return the level, between 0 and {@link #MAX_LEVEL}
     */
    public static int levelFor(int points) {
        // Counts the thresholds reached. For example, 400 points passes 50, 150 and 350 and stops
        // at 700, giving level 3. Negative points give 0.
        int level = 0;
        for (int threshold : THRESHOLDS) {
            if (points < threshold) {
                break;
            }
            level++;
        }
        return level;
    }

    /**
     * Points a level begins at — i.e. what it costs to get there.
     *
     * @param level a level; values above {@link #MAX_LEVEL} are treated as {@link #MAX_LEVEL}
     * @return {@code 0} for level 0 or below, otherwise the first point count that grants {@code level}
     */
    public static int pointsForLevel(int level) {
        if (level <= 0) {
            return 0;
        }
        // Level 1 maps to 50 and level 5 to 1200.
        return THRESHOLDS[Math.min(level, MAX_LEVEL) - 1];
    }

    /**
     * How many more points reach the next level.
     *
     * @param points the companion's current bond points
     * @return points to the next level, or 0 once {@link #MAX_LEVEL} is reached
     */
    public static int pointsToNextLevel(int points) {
        int level = levelFor(points);
        if (level >= MAX_LEVEL) {
            return 0;
        }
        // For example, 400 points is level 3, so 700 - 400 = 300 more are needed.
        return THRESHOLDS[level] - points;
    }

    /**
     * Progress through the current level.
     *
     * @param points bond points
     * @return 0.0 at the start of a level, 1.0 at {@link #MAX_LEVEL}
     */
    public static float progressInLevel(int points) {
        int level = levelFor(points);
        if (level >= MAX_LEVEL) {
            return 1.0F;
        }

        // For example, 400 points at level 3 gives start 350, span 350 and progress 50/350 ≈ 0.14.
        // At level 0, start is 0 and span is 50.
        int start = pointsForLevel(level);
        int span = THRESHOLDS[level] - start;
        // Guards the division in case two thresholds are ever equal.
        if (span <= 0) {
            return 1.0F;
        }
        return Math.clamp((float) (points - start) / span, 0.0F, 1.0F);
    }

    /**
     * The most bond points there can ever be, reached at {@link #MAX_LEVEL}.
     *
     * @return the top of the ladder
     */
    public static int maxPoints() {
        return THRESHOLDS[MAX_LEVEL - 1];
    }

    /**
     * Clamps a point total into the valid range.
     *
     * @param points raw points
     * @return {@code 0..maxPoints()}
     */
    public static int clamp(int points) {
        return Math.clamp(points, 0, maxPoints());
    }

    /**
     * Converts a legacy bond value (100 per level) to points. Keeps the old exact points when those
     * already cover that level, so a migrated companion never shows a lower level than it had.
     *
     * @param legacyPoints the raw saved value
     * @return points on the current ladder
     */
    public static int migrateLegacyPoints(int legacyPoints) {
        if (legacyPoints <= 0) {
            return 0;
        }
        // 250 maps to level 2, whose threshold of 150 is lower, so 250 is kept and still reads as
        // level 2. 420 maps to level 4 and is raised to 700. 550 maps to level 5 and becomes 1200.
        // Anything above 1200 is clamped to 1200.
        int legacyLevel = Math.min(MAX_LEVEL, legacyPoints / LEGACY_POINTS_PER_LEVEL);
        return clamp(Math.max(legacyPoints, pointsForLevel(legacyLevel)));
    }
}
