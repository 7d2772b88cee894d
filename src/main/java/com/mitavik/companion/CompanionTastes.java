package com.mitavik.companion;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A companion's favourite items, chosen deterministically from a fixed pool.
 */
public final class CompanionTastes {
    /** How many favourites a companion has. */
    public static final int FAVOURITE_COUNT = 3;

    private CompanionTastes() {
    }

    /** The items a companion can have as favourites. */
    public static List<Item> pool() {
        // Order matters: rollFor maps picked indices into this list, so reordering or inserting
        // items changes the favourites rolled for the same id.
        return List.of(
                Items.AMETHYST_SHARD,
                Items.COOKIE,
                Items.CAKE,
                Items.GLOW_BERRIES,
                Items.POPPY,
                Items.CORNFLOWER,
                Items.SUNFLOWER,
                Items.MELON_SLICE,
                Items.SWEET_BERRIES,
                Items.FEATHER,
                Items.ENDER_PEARL,
                Items.PUMPKIN_PIE,
                Items.GOLDEN_CARROT,
                Items.HONEYCOMB,
                Items.ECHO_SHARD,
                Items.GLOWSTONE_DUST,
                Items.NAUTILUS_SHELL,
                Items.MUSIC_DISC_CAT,
                Items.PINK_PETALS,
                Items.APPLE
        );
    }

    /**
     * Picks a stable set of favourites for a companion from {@link #pool()}.
     *
     * <p>Seeded by the companion's own id, so the same companion always gets the same favourites.
     * The pick is without replacement, so the favourites are always distinct.
     *
     * @param companionId the companion's persistent id
     * @return the distinct favourites
     */
    public static List<Item> rollFor(UUID companionId) {
        var pool = pool();
        // Folds the 128-bit id into a 64-bit seed by XOR of its halves, so the same id always
        // gives the same seed.
        var seed = companionId.getMostSignificantBits() ^ companionId.getLeastSignificantBits();
        var favourites = new ArrayList<Item>(FAVOURITE_COUNT);
        for (var index : pickIndices(seed, pool.size(), FAVOURITE_COUNT)) {
            favourites.add(pool.get(index));
        }
        return favourites;
    }

    /**
     * {@code count} distinct indices in {@code [0, poolSize)}, seeded by {@code seed}.
     *
     * @param seed     the deterministic seed
     * @param poolSize how many things there are to choose from
     * @param count    how many to choose
     * @return {@code count} distinct indices, or fewer if the pool is smaller
     */
    public static int[] pickIndices(long seed, int poolSize, int count) {
        // Never picks more than exist. With count 3 and pool 20 it picks 3, and with a pool of 2
        // it picks 2. Zero gives an empty array.
        var wanted = Math.min(count, poolSize);
        var picks = new int[wanted];
        if (wanted <= 0) {
            return picks;
        }

        // java.util.Random with a fixed seed yields the same sequence on every run, which is what
        // keeps the picks stable.
        var rng = new Random(seed);
        var pool = new ArrayList<Integer>(poolSize);
        for (var i = 0; i < poolSize; i++) {
            pool.add(i);
        }

        for (var i = 0; i < wanted; i++) {
            // The int argument selects remove-by-index, which returns the removed value. Removing
            // it guarantees the picks are distinct.
            picks[i] = pool.remove(rng.nextInt(pool.size()));
        }
        return picks;
    }

    /**
     * Encodes favourites as a comma-separated list of registry ids.
     *
     * @param favourites the companion's favourites
     * @return a comma-separated id list
     */
    public static String encode(List<Item> favourites) {
        var encoded = new StringBuilder();
        for (var favourite : favourites) {
            if (!encoded.isEmpty()) {
                encoded.append(',');
            }
            // getKey gives the namespaced id, such as "minecraft:cookie", which is what decode
            // parses back.
            encoded.append(BuiltInRegistries.ITEM.getKey(favourite));
        }
        return encoded.toString();
    }

    /**
     * Decodes a saved favourites string, skipping ids that do not parse or resolve.
     *
     * @param encoded the saved string
     * @return the favourites it held, or an empty list for a missing or blank string
     */
    public static List<Item> decode(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            return List.of();
        }

        var favourites = new ArrayList<Item>(FAVOURITE_COUNT);
        // Neither duplicates nor the count are checked, so a saved string can yield more or fewer
        // than FAVOURITE_COUNT items.
        for (var token : encoded.split(",")) {
            var id = Identifier.tryParse(token.trim());
            if (id != null) {
                BuiltInRegistries.ITEM.getOptional(id).ifPresent(favourites::add);
            }
        }
        return favourites;
    }

    /**
     * Whether a stack is one of the companion's favourites. An empty stack never is.
     *
     * @param favourites the companion's favourites
     * @param stack      the stack to check
     * @return {@code true} if the stack's item is a favourite
     */
    public static boolean likes(List<Item> favourites, ItemStack stack) {
        // Checked before contains so an empty stack never counts as liked.
        return !stack.isEmpty() && favourites.contains(stack.getItem());
    }
}
