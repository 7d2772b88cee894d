package com.mitavik.companion;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Decides which item stacks a companion may pick up, based on a player-chosen item list and mode.
 */
public final class PickupFilter {
    /**
     * decode uses this only as initial capacity and doesn't cut a longer saved list.
     */
    public static final int MAX_ITEMS = 18;

    /**
     * Order matters: next cycles FREE → WHITELIST → BLACKLIST → FREE, and byOrdinal maps numbers
     * onto this order, falling back to FREE.
     */
    public enum Mode {
        FREE,
        WHITELIST,
        BLACKLIST;

        /** Cycles to the next mode. */
        public Mode next() {
            var values = values();
            return values[(this.ordinal() + 1) % values.length];
        }

        public static Mode byOrdinal(int ordinal) {
            var values = values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : FREE;
        }
    }

    private PickupFilter() {
    }

    /**
     * Whether the companion may take {@code stack}.
     *
     * @param items the player-chosen list
     * @param mode  how to interpret the list
     * @param stack what is being considered
     * @return false for WHITELIST when unlisted, BLACKLIST when listed; always true for FREE;
     *         always false for an empty stack
     */
    public static boolean allows(List<Item> items, Mode mode, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        if (mode == Mode.FREE) {
            return true;
        }

        var listed = items.stream().anyMatch(item -> stack.is(item));
        // Reads as (mode == WHITELIST) == listed. WHITELIST allows only listed items and BLACKLIST
        // only unlisted ones, so an empty list allows nothing under WHITELIST and everything under
        // BLACKLIST.
        return mode == Mode.WHITELIST == listed;
    }

    /**
     * Same format decode reads: comma-separated namespaced registry ids.
     */
    public static String encode(List<Item> items) {
        var encoded = new StringBuilder();
        for (var item : items) {
            if (!encoded.isEmpty()) {
                encoded.append(',');
            }
            encoded.append(BuiltInRegistries.ITEM.getKey(item));
        }
        return encoded.toString();
    }

    /** Decodes a saved list, ignoring ids that do not parse or no longer resolve. */
    public static List<Item> decode(String encoded) {
        // Always returns a modifiable list, empty for a null or blank string.
        var items = new ArrayList<Item>(MAX_ITEMS);
        if (encoded != null && !encoded.isBlank()) {
            for (var token : encoded.split(",")) {
                var id = Identifier.tryParse(token.trim());
                if (id != null) {
                    BuiltInRegistries.ITEM.getOptional(id).ifPresent(items::add);
                }
            }
        }
        return items;
    }
}
