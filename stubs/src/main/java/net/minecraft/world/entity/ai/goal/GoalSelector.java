// Stand-in for the host game's GoalSelector: priorities and exclusive flags, like the game's selector.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class GoalSelector {
    private final List<Entry> entries = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        entries.add(new Entry(priority, goal));
        entries.sort(Comparator.comparingInt(entry -> entry.priority));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        for (Entry entry : List.copyOf(entries)) {
            if (filter.test(entry.goal)) {
                if (entry.running) {
                    entry.running = false;
                    entry.goal.stop();
                }
                entries.remove(entry);
            }
        }
    }

    public void tick() {
        for (Entry entry : entries) {
            if (entry.running && !entry.goal.canContinueToUse()) {
                entry.running = false;
                entry.goal.stop();
            }
        }
        for (Entry entry : entries) {
            if (entry.running || !flagsFree(entry) || !entry.goal.canUse()) {
                continue;
            }
            for (Entry other : entries) {
                if (other.running && shareFlag(entry, other)) {
                    other.running = false;
                    other.goal.stop();
                }
            }
            entry.running = true;
            entry.goal.start();
        }
        // Every running goal ticks on every call, so requiresUpdateEveryTick is never read. In the
        // game, Mob runs the full selector only every other tick and, in between, ticks only the
        // goals that ask for it.
        for (Entry entry : entries) {
            if (entry.running) {
                entry.goal.tick();
            }
        }
    }

    /** A running goal holding one of the candidate's flags blocks it unless it yields to a higher priority. */
    private boolean flagsFree(Entry candidate) {
        for (Entry other : entries) {
            if (other != candidate && other.running && shareFlag(candidate, other)
                    && !(other.goal.isInterruptable() && candidate.priority < other.priority)) {
                return false;
            }
        }
        return true;
    }

    private static boolean shareFlag(Entry a, Entry b) {
        for (Goal.Flag flag : a.goal.getFlags()) {
            if (b.goal.getFlags().contains(flag)) {
                return true;
            }
        }
        return false;
    }

    private static final class Entry {
        final int priority;
        final Goal goal;
        boolean running;

        Entry(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
