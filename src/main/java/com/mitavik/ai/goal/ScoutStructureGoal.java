/*
 * While the companion holds a village or cave scouting order and its owner is alive in the same
 * level, the goal moves the companion into the open column above the owner. Once there, it sweeps
 * its gaze in a slow, downward-tilted circle. The structure position is read from the order target
 * once in start and is only announced in stop, through report, which also sends the owner a
 * clickable guide prompt. The owner captured by canUse is followed until stop, which clears it
 * only after report has used it.
 */
package com.mitavik.ai.goal;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.entity.MitaVikEntity;

import java.util.EnumSet;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.goal.Goal;

import org.jspecify.annotations.Nullable;

/**
 * Scouting task for {@link CompanionOrder#SCOUT_VILLAGE} and {@link CompanionOrder#SCOUT_CAVE}.
 * The scout holds station above the player, pans its view so the hunt is visible, then reports
 * what it found when the goal stops: a village coordinate, a mineshaft coordinate, or nothing.
 * The position is announced rather than travelled to — the player decides whether to go.
 */
public class ScoutStructureGoal extends Goal {
    private static final int HOVER_HEIGHT = 14;
    private static final double ARRIVED = 3.0;

    private final MitaVikEntity companion;
    private @Nullable ServerPlayer owner;
    private int repathCooldown;
    private boolean cave;
    private @Nullable BlockPos found;

    public ScoutStructureGoal(MitaVikEntity companion) {
        this.companion = companion;
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        CompanionOrder order = companion.getOrder();
        if (order != CompanionOrder.SCOUT_VILLAGE && order != CompanionOrder.SCOUT_CAVE) return false;
        ServerPlayer player = companion.getOwnerPlayer();
        if (player == null || !player.isAlive() || player.level() != companion.level()) return false;
        // The player is cached here so that canContinueToUse and tick keep following this player
        // instead of looking the owner up again each tick.
        this.owner = player;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        CompanionOrder order = companion.getOrder();
        return (order == CompanionOrder.SCOUT_VILLAGE || order == CompanionOrder.SCOUT_CAVE)
            && owner != null && owner.isAlive() && owner.level() == companion.level();
    }

    @Override
    public void start() {
        repathCooldown = 0;
        // The order target holds the structure position located for this order, if any.
        cave = companion.getOrder() == CompanionOrder.SCOUT_CAVE;
        found = companion.getOrderTarget();
        companion.getChatManager().announce(
            cave ? "Subindo pra procurar uma mina por aqui!" : "Subindo pra procurar uma vila por aqui!",
            cave ? "Going up to scout for a mineshaft nearby!" : "Going up to scout for a village nearby!");
    }

    @Override
    public void stop() {
        report();
        owner = null;
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        ServerPlayer player = owner;
        if (player == null) return;
        BlockPos hover = hoverPosition(player);

        double dist = companion.distanceToSqr(hover.getX() + 0.5, hover.getY() + 0.5, hover.getZ() + 0.5);
        // This compares squared distances, so ARRIVED * ARRIVED means within 3 blocks of the hover
        // cell's centre.
        if (dist > ARRIVED * ARRIVED) {
            // The pre-decrement from the zero set in start makes the first out-of-range tick path
            // at once. After that, moveTo is reissued at most every 10 ticks, at speed 1.3.
            if (--repathCooldown <= 0) {
                repathCooldown = 10;
                companion.getNavigation().moveTo(hover.getX() + 0.5, hover.getY() + 0.5, hover.getZ() + 0.5, 1.3);
            }
            return;
        }

        // Within range the scout halts navigation so it holds station instead of continuing toward
        // the exact cell.
        companion.getNavigation().stop();
        // At 0.04 radians per tick the gaze turns a full circle in about 157 ticks. The look point
        // sits 10 blocks out horizontally and 2 below the scout, with rotation capped at 20
        // degrees per tick.
        double pan = companion.tickCount * 0.04;
        companion.getLookControl().setLookAt(
            companion.getX() + Math.cos(pan) * 10, companion.getY() - 2, companion.getZ() + Math.sin(pan) * 10,
            20.0F, 20.0F);
    }

    /**
     * Climbs from the cell above the player's feet and keeps the last empty cell before the first
     * non-empty one, up to HOVER_HEIGHT. Under a roof five blocks up, steps 1 to 4 are empty and
     * step 5 is not, so the result is four above the player; under open sky it is 14 above. The
     * first cell is returned even when it is not empty.
     */
    private BlockPos hoverPosition(ServerPlayer player) {
        BlockPos base = player.blockPosition();
        BlockPos target = base.above();
        for (int step = 1; step <= HOVER_HEIGHT; step++) {
            BlockPos candidate = base.above(step);
            if (!companion.level().isEmptyBlock(candidate)) break;
            target = candidate;
        }
        return target;
    }

    private void report() {
        // A null target means no structure position was recorded for this order, so only the
        // apology is sent.
        if (found == null) {
            companion.getChatManager().announce(
                cave ? "Não achei caverna nenhuma nesse raio, desculpa." : "Não achei vila nenhuma nesse raio, desculpa.",
                cave ? "Couldn't find a cave in that range, sorry." : "Couldn't find a village in that range, sorry.");
            return;
        }
        // Only the X and Z coordinates are announced.
        companion.getChatManager().announce(
            cave
                ? "Achei uma mina abandonada em X %d, Z %d! É um sistema de cavernas de verdade."
                    .formatted(found.getX(), found.getZ())
                : "Achei uma vila em X %d, Z %d! Bora lá?".formatted(found.getX(), found.getZ()),
            cave
                ? "Found an abandoned mineshaft at X %d, Z %d! A real cave system.".formatted(found.getX(), found.getZ())
                : "Found a village at X %d, Z %d! Shall we go?".formatted(found.getX(), found.getZ()));
        // Offer a clickable prompt that issues the guide order.
        if (owner != null) {
            // Clicking runs the guide order command. The owner is still set here because stop
            // nulls it only after report returns.
            owner.sendSystemMessage(Component.translatable("message.mitavik.guide_prompt")
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                    .withUnderlined(true)
                    .withClickEvent(new ClickEvent.RunCommand("/mitavik order guide"))));
        }
    }
}
