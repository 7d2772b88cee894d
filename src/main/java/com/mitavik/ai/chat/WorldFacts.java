/*
 * Turns a server player's surroundings into short chat phrases, in Portuguese when pt is true and
 * English otherwise. Each public method reads the player's current level afresh and keeps no
 * state, so calls may come in any order. Biome and dimension names come from the path part of
 * registry ids, with underscores spaced out where no fixed wording applies. Time of day folds the
 * overworld clock into one 24000-tick day, and weather reads the level's rain and thunder flags.
 */
package com.mitavik.ai.chat;

import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;

public final class WorldFacts {
    private WorldFacts() {
    }

    /**
     * Portuguese names keyed by biome id path, without namespace, read only by biome() when pt is
     * true; an unlisted path falls back to the path with underscores replaced by spaces.
     */
    private static final Map<String, String> BIOMES_PT = Map.ofEntries(
            Map.entry("plains", "planície"),
            Map.entry("sunflower_plains", "planície de girassóis"),
            Map.entry("forest", "floresta"),
            Map.entry("flower_forest", "floresta de flores"),
            Map.entry("birch_forest", "floresta de bétulas"),
            Map.entry("old_growth_birch_forest", "floresta antiga de bétulas"),
            Map.entry("dark_forest", "floresta escura"),
            Map.entry("taiga", "taiga"),
            Map.entry("old_growth_pine_taiga", "taiga antiga de pinheiros"),
            Map.entry("old_growth_spruce_taiga", "taiga antiga de abetos"),
            Map.entry("snowy_taiga", "taiga nevada"),
            Map.entry("jungle", "selva"),
            Map.entry("sparse_jungle", "selva esparsa"),
            Map.entry("bamboo_jungle", "selva de bambu"),
            Map.entry("desert", "deserto"),
            Map.entry("savanna", "savana"),
            Map.entry("savanna_plateau", "planalto de savana"),
            Map.entry("badlands", "badlands"),
            Map.entry("swamp", "pântano"),
            Map.entry("mangrove_swamp", "pântano de mangue"),
            Map.entry("beach", "praia"),
            Map.entry("snowy_beach", "praia nevada"),
            Map.entry("river", "rio"),
            Map.entry("frozen_river", "rio congelado"),
            Map.entry("ocean", "oceano"),
            Map.entry("deep_ocean", "oceano profundo"),
            Map.entry("warm_ocean", "oceano quente"),
            Map.entry("cold_ocean", "oceano frio"),
            Map.entry("frozen_ocean", "oceano congelado"),
            Map.entry("mushroom_fields", "campos de cogumelos"),
            Map.entry("snowy_plains", "planície nevada"),
            Map.entry("ice_spikes", "picos de gelo"),
            Map.entry("windswept_hills", "colinas ventosas"),
            Map.entry("windswept_forest", "floresta ventosa"),
            Map.entry("windswept_savanna", "savana ventosa"),
            Map.entry("meadow", "campina"),
            Map.entry("cherry_grove", "bosque de cerejeiras"),
            Map.entry("grove", "bosque nevado"),
            Map.entry("snowy_slopes", "encostas nevadas"),
            Map.entry("jagged_peaks", "picos irregulares"),
            Map.entry("frozen_peaks", "picos congelados"),
            Map.entry("stony_peaks", "picos rochosos"),
            Map.entry("stony_shore", "costa rochosa"),
            Map.entry("dripstone_caves", "cavernas de estalactites"),
            Map.entry("lush_caves", "cavernas exuberantes"),
            Map.entry("deep_dark", "escuridão profunda"),
            Map.entry("nether_wastes", "ermos do Nether"),
            Map.entry("soul_sand_valley", "vale de areia das almas"),
            Map.entry("crimson_forest", "floresta carmesim"),
            Map.entry("warped_forest", "floresta distorcida"),
            Map.entry("basalt_deltas", "deltas de basalto"),
            Map.entry("the_end", "o End"),
            Map.entry("end_highlands", "terras altas do End"),
            Map.entry("end_midlands", "terras médias do End"));

    /**
     * Names the biome at the player's block position by its id path, e.g. cherry_grove gives
     * "bosque de cerejeiras" with pt and "cherry grove" without.
     */
    public static String biome(ServerPlayer player, boolean pt) {
        try {
            Holder<Biome> holder = player.level().getBiome(player.blockPosition());
            // A biome holder without a registry key yields an empty path, which the next check
            // turns into the unknown label.
            String path = holder.unwrapKey()
                    .map(key -> key.identifier().getPath())
                    .orElse("");
            if (path.isEmpty()) {
                return pt ? "desconhecido" : "unknown";
            }
            return pt ? BIOMES_PT.getOrDefault(path, path.replace('_', ' ')) : path.replace('_', ' ');
        } catch (Exception e) {
            return pt ? "desconhecido" : "unknown";
        }
    }

    /**
     * Five bands of the folded clock: 0–5999 morning, 6000–11999 afternoon, 12000–12999 dusk,
     * 13000–22999 night, 23000–23999 dawn; a clock of 60500 folds to 12500, so dusk.
     */
    public static String timeOfDay(ServerPlayer player, boolean pt) {
        long t = clockTime(player);
        if (t < 6000L) {
            return pt ? "manhã" : "morning";
        }
        if (t < 12000L) {
            return pt ? "tarde" : "afternoon";
        }
        if (t < 13000L) {
            return pt ? "entardecer" : "dusk";
        }
        if (t < 23000L) {
            return pt ? "noite" : "night";
        }
        return pt ? "amanhecer" : "dawn";
    }

    /**
     * True for exactly the band timeOfDay calls night, so dusk and dawn are not night.
     */
    public static boolean isNight(ServerPlayer player) {
        long t = clockTime(player);
        return t >= 13000L && t < 23000L;
    }

    /**
     * Keeps the value within one 24000-tick day, the range both timeOfDay and isNight test
     * against.
     */
    private static long clockTime(ServerPlayer player) {
        return player.level().getOverworldClockTime() % 24000L;
    }

    public static String weather(ServerPlayer player, boolean pt) {
        // A level that is not a ServerLevel reads as clear; thunder is tested before rain so that
        // when both flags hold the storm label wins.
        if (player.level() instanceof ServerLevel level) {
            if (level.isThundering()) {
                return pt ? "tempestade" : "thunderstorm";
            }
            if (level.isRaining()) {
                return pt ? "chuva" : "rain";
            }
        }
        return pt ? "sol" : "clear";
    }

    public static boolean isRaining(ServerPlayer player) {
        return player.level() instanceof ServerLevel level && level.isRaining();
    }

    public static String dimension(ServerPlayer player, boolean pt) {
        String path = player.level().dimension().identifier().getPath();
        return switch (path) {
            // Only the overworld gets a translated name; Nether and End read the same in both
            // languages, and any other dimension falls back to its spaced id path.
            case "overworld" -> pt ? "superfície" : "Overworld";
            case "the_nether" -> "Nether";
            case "the_end" -> "End";
            default -> path.replace('_', ' ');
        };
    }
}
