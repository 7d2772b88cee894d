package com.mitavik.ai.goal;

import static com.mitavik.HostSteps.newHost;
import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;

/** Ticks the companion needs to break a block: the player's mining speed, shortened by the bond. */
class BreakSpeedTest {

    @Test
    void ticksToBreakFollowHardnessToolEfficiencyAndBond() throws Exception {
        ServerLevel level = newHost().overworld;
        ItemStack hand = ItemStack.EMPTY;
        ItemStack pickaxe = new ItemStack(Items.WOODEN_PICKAXE);
        assertEquals(300, ticks(level, Blocks.BEDROCK, pickaxe, 0));
        assertEquals(1, ticks(level, Blocks.TORCH, hand, 0));
        // Stone, hardness 1.5: 2 / 1.5 / 30 per tick with the pickaxe, 1 / 1.5 / 100 by hand.
        assertEquals(23, ticks(level, Blocks.STONE, pickaxe, 0));
        assertEquals(150, ticks(level, Blocks.STONE, hand, 0));
        // A log needs no tool for its drops, so the hand gets the right-tool divisor.
        assertEquals(60, ticks(level, Blocks.OAK_LOG, hand, 0));
        // 3 % off per bond level, at most 30 %.
        assertEquals(20, ticks(level, Blocks.STONE, pickaxe, 5));
        assertEquals(16, ticks(level, Blocks.STONE, pickaxe, 20));
        // Efficiency III adds 3 * 3 + 1 to the speed.
        pickaxe.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(Enchantments.EFFICIENCY)
                .orElseThrow(), 3);
        assertEquals(4, ticks(level, Blocks.STONE, pickaxe, 0));
    }

    private static int ticks(ServerLevel level, Block block, ItemStack tool, int bond) {
        return BreakSpeed.ticksToBreak(level, BlockPos.ZERO, block.defaultBlockState(), tool, bond);
    }
}
