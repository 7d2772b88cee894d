/*
 * Estimates how many ticks the companion needs to break a block: tool speed plus an Efficiency
 * bonus, divided by hardness and by 30 for a suitable tool or 100 otherwise, then shortened by
 * bond level and clamped to 1–300 ticks.
 */
package com.mitavik.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.state.BlockState;

public final class BreakSpeed {
    private static final float CORRECT_TOOL_DIVISOR = 30.0F;
    private static final float WRONG_TOOL_DIVISOR = 100.0F;
    private static final int MAX_TICKS = 300;
    private static final int MIN_TICKS = 1;

    /**
     * Each bond level cuts 3% off the time, capped at 30% from level 10 upward.
     */
    private static final float BOND_SPEEDUP_PER_LEVEL = 0.03F;
    private static final float MAX_BOND_SPEEDUP = 0.30F;

    private BreakSpeed() {
    }

    /**
     * Worked example: hardness 2, tool speed 6, suitable tool, bond level 5 gives 6/2/30 = 0.1
     * progress per tick, so 10 ticks, times 0.85 is 8.5, rounded up to 9.
     */
    public static int ticksToBreak(ServerLevel level, BlockPos pos, BlockState state, ItemStack tool, int bondLevel) {
        float hardness = state.getDestroySpeed(level, pos);
        // Negative hardness marks an unbreakable block, which gets the maximum time instead of a
        // division.
        if (hardness < 0.0F) {
            return MAX_TICKS;
        }
        if (hardness == 0.0F) {
            return MIN_TICKS;
        }

        float speed = tool.getDestroySpeed(state);
        // Efficiency adds only when the tool beats a speed of 1; level 3 adds 3*3+1 = 10.
        if (speed > 1.0F) {
            int efficiency = efficiencyLevel(level, tool);
            if (efficiency > 0) {
                speed += (efficiency * efficiency) + 1;
            }
        }

        // A block that does not require a correct tool counts as suitable for any tool, so it
        // always gets the smaller divisor.
        boolean correctTool = !state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state);
        float divisor = correctTool ? CORRECT_TOOL_DIVISOR : WRONG_TOOL_DIVISOR;
        float progressPerTick = speed / hardness / divisor;

        // A tool speed of zero would otherwise make the tick count infinite.
        if (progressPerTick <= 0.0F) {
            return MAX_TICKS;
        }
        float speedup = Math.min(MAX_BOND_SPEEDUP, bondLevel * BOND_SPEEDUP_PER_LEVEL);
        int ticks = (int) Math.ceil((1.0F / progressPerTick) * (1.0F - speedup));
        return Math.clamp(ticks, MIN_TICKS, MAX_TICKS);
    }

    private static int efficiencyLevel(ServerLevel level, ItemStack tool) {
        if (tool.isEmpty()) {
            return 0;
        }
        // Efficiency is resolved through the level's enchantment registry; if it is not registered
        // the bonus is 0.
        Holder<Enchantment> efficiency = level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(Enchantments.EFFICIENCY)
                .orElse(null);
        return efficiency == null ? 0 : EnchantmentHelper.getItemEnchantmentLevel(efficiency, tool);
    }
}
