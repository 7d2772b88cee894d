/*
 * Drives the companion through felling one tree on a CHOP order: start plans a queue of log
 * positions from the order target, and each tick either walks toward the front log or swings at it
 * until the BreakSpeed duration is reached, then stores the drops. The queue, current log, planned
 * target and felled count stay on the goal between runs, so stop pushes an unfinished log back and
 * start resumes the same plan when the target is unchanged. The job ends by clearing the
 * companion's order, after reporting the felled count, or after a leash announcement with no
 * report.
 */
package com.mitavik.ai.goal;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.ai.order.TreeFinder;
import com.mitavik.entity.MitaVikEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ChopTreeGoal extends Goal {
    /**
     * Compared with the squared distance from the companion's eyes to the log's centre, so no
     * square root is taken.
     */
    private static final double REACH = 3.2D;
    private static final double REACH_SQR = REACH * REACH;

    /**
     * Ticks spent out of reach before the current log is dropped; 120 ticks is six seconds at 20
     * ticks per second.
     */
    private static final int REACH_TIMEOUT = 120;
    /**
     * Owner distance in blocks beyond which the job is abandoned, compared squared as 4096.
     */
    private static final double LEASH = 64.0D;

    private final MitaVikEntity companion;
    /**
     * Pending log positions, consumed from the front; kept across stop and start so a resumed job
     * carries on.
     */
    private final List<BlockPos> logs = new ArrayList<>();

    private @Nullable BlockPos current;
    /**
     * Target the queue was built for; start rebuilds the queue only when the order target differs
     * or the queue is empty.
     */
    private @Nullable BlockPos plannedFor;
    /**
     * breakTicks counts swings at current, reachTicks counts approach ticks toward it,
     * repathCooldown spaces out navigation calls, and felled feeds the final report.
     */
    private int breakTicks;
    private int reachTicks;
    private int repathCooldown;
    private int felled;

    public ChopTreeGoal(MitaVikEntity companion) {
        this.companion = companion;
        // Claims movement and looking so goals using the same flags don't steer the companion
        // while it chops.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return companion.getOrder() == CompanionOrder.CHOP
                && companion.getOrderTarget() != null
                && companion.level() instanceof ServerLevel;
    }

    @Override
    public boolean canContinueToUse() {
        // Runs until tick() finishes the job (report, then clearOrder) once no log is left.
        return companion.getOrder() == CompanionOrder.CHOP;
    }

    /**
     * Ticked every game tick so break durations and the reach timeout count real ticks.
     */
    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        BlockPos target = companion.getOrderTarget();
        current = null;
        breakTicks = 0;
        reachTicks = 0;
        repathCooldown = 0;

        companion.equipWorkTool(companion.getAxeItem());

        // Resuming the same tree keeps the remaining log plan.
        if (target != null && target.equals(plannedFor) && !logs.isEmpty()) {
            return;
        }
        plannedFor = target;
        felled = 0;
        logs.clear();
        if (target != null) {
            logs.addAll(TreeFinder.collectTree(companion.level(), target));
        }
        // An empty plan ends the order at once, which makes canContinueToUse false.
        if (logs.isEmpty()) {
            companion.getChatManager().announce("Não achei árvore nenhuma aí, ó.", "I can't find a tree over there.");
            companion.clearOrder();
        }
    }

    @Override
    public void stop() {
        clearProgressOverlay();
        // A log left half-broken goes back to the front, so a resumed job fells it first.
        if (current != null) {
            logs.add(0, current);
        }
        current = null;
        companion.releaseWorkTool();
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (!(companion.level() instanceof ServerLevel level)) {
            return;
        }
        // Checked first, so a distant owner ends the job even mid-break.
        if (ownerWalkedOff()) {
            companion.getChatManager().announce("Você foi longe demais, deixei a árvore pra lá.",
                    "You got too far, I've left the tree.");
            finishJobQuietly();
            return;
        }
        if (current == null && !nextLog(level)) {
            finishJob();
            return;
        }
        // Read into a local after nextLog may have set the field; the null check only satisfies
        // the nullable type.
        BlockPos log = current;
        if (log == null) {
            return;
        }
        companion.getLookControl().setLookAt(log.getX() + 0.5D, log.getY() + 0.5D, log.getZ() + 0.5D, 30.0F, 30.0F);
        if (!withinReach(log)) {
            approach(log);
            return;
        }
        // Once in reach, navigation stops and the approach timer resets, so a log reached late is
        // still broken.
        companion.getNavigation().stop();
        reachTicks = 0;
        swingAt(level, log);
    }

    private boolean nextLog(ServerLevel level) {
        // Entries that are no longer logs, or that the owner may not interact with, are discarded
        // for good rather than re-queued.
        while (!logs.isEmpty()) {
            BlockPos candidate = logs.remove(0);
            if (TreeFinder.isLog(level, candidate) && mayBreak(level, candidate)) {
                current = candidate;
                breakTicks = 0;
                reachTicks = 0;
                return true;
            }
        }
        return false;
    }

    private boolean mayBreak(ServerLevel level, BlockPos pos) {
        ServerPlayer owner = companion.getOwnerPlayer();
        // With no owner player available, every log may be broken.
        return owner == null || level.mayInteract(owner, pos);
    }

    private boolean withinReach(BlockPos log) {
        Vec3 centre = Vec3.atCenterOf(log);
        return companion.getEyePosition().distanceToSqr(centre) <= REACH_SQR;
    }

    private void approach(BlockPos log) {
        // Give up on a log that can't be reached in time and move to the next one.
        if (++reachTicks > REACH_TIMEOUT) {
            clearProgressOverlay();
            // Unlike in stop, the timed-out log is not put back in the queue.
            current = null;
            reachTicks = 0;
            return;
        }
        // The cooldown starts at 0, so the first approach tick paths at once and then every 10
        // ticks.
        if (--repathCooldown <= 0) {
            repathCooldown = 10;
            companion.getNavigation().moveTo(log.getX() + 0.5D, log.getY() + 0.5D, log.getZ() + 0.5D, 1.2D);
        }
    }

    private void swingAt(ServerLevel level, BlockPos log) {
        // Recomputed every tick, so a change of axe or bond level takes effect mid-break.
        int needed = breakDuration(level, log);
        // Swing, hit sound and particles fire on breakTicks 0, 8, 16 and so on.
        if (breakTicks % 8 == 0) {
            companion.swing(InteractionHand.MAIN_HAND);
            level.playSound(null, log, level.getBlockState(log).getSoundType(level, log, companion).getHitSound(),
                    SoundSource.NEUTRAL, 0.6F, 0.9F);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, level.getBlockState(log)),
                    log.getX() + 0.5D, log.getY() + 0.5D, log.getZ() + 0.5D, 6, 0.3D, 0.3D, 0.3D, 0.0D);
        }
        breakTicks++;
        // Crack stage 0–9 scales with progress; with needed 9, tick 4 shows 40/9 = stage 4.
        level.destroyBlockProgress(companion.getId(), log, Math.min(9, breakTicks * 10 / Math.max(1, needed)));
        if (breakTicks < needed) {
            return;
        }

        clearProgressOverlay();
        // The block may have changed while being hit; only a log still in place is felled and
        // counted, though current is cleared either way.
        if (TreeFinder.isLog(level, log)) {
            fellLog(level, log);
            felled++;
            wearOutAxe(level);
        }
        current = null;
        breakTicks = 0;
    }

    private void fellLog(ServerLevel level, BlockPos log) {
        BlockState state = level.getBlockState(log);
        ItemStack tool = companion.getAxeItem();
        // Drops are computed from the state before it is removed, and destroyBlock is told not to
        // drop, so items appear only through the inventory or the spill below.
        List<ItemStack> drops = Block.getDrops(state, level, log, level.getBlockEntity(log), companion, tool);
        level.destroyBlock(log, false, companion);
        for (ItemStack drop : drops) {
            // Whatever the inventory cannot hold is dropped at the log's position.
            ItemStack left = companion.getCompanionInventory().addItem(drop);
            if (!left.isEmpty()) {
                Block.popResource(level, log, left);
            }
        }
    }

    private int breakDuration(ServerLevel level, BlockPos log) {
        return BreakSpeed.ticksToBreak(level, log, level.getBlockState(log), companion.getAxeItem(),
                companion.getBondLevel());
    }

    private void wearOutAxe(ServerLevel level) {
        ItemStack axe = companion.getAxeItem();
        if (!axe.isEmpty()) {
            // One durability point per felled log; the break callback does nothing.
            axe.hurtAndBreak(1, level, companion, item -> {
            });
        }
    }

    private void clearProgressOverlay() {
        if (current != null && companion.level() instanceof ServerLevel level) {
            level.destroyBlockProgress(companion.getId(), current, -1);
        }
    }

    private boolean ownerWalkedOff() {
        ServerPlayer owner = companion.getOwnerPlayer();
        // Without an owner, or with the owner in another level, distance is not checked and the
        // job continues.
        if (owner == null || owner.level() != companion.level()) {
            return false;
        }
        return companion.distanceToSqr(owner) > LEASH * LEASH;
    }

    private void finishJobQuietly() {
        logs.clear();
        plannedFor = null;
        // The overlay is cleared before current is nulled, since it reads current.
        clearProgressOverlay();
        current = null;
        felled = 0;
        companion.clearOrder();
    }

    private void finishJob() {
        logs.clear();
        // plannedFor is cleared so a later order on the same tree replans from scratch.
        plannedFor = null;
        report();
        companion.clearOrder();
    }

    private void report() {
        // Zero means no log was felled, for example when every one timed out or was rejected.
        if (felled <= 0) {
            companion.getChatManager().announce("Não consegui chegar nessa árvore.", "I couldn't get to that tree.");
            return;
        }
        companion.addBondPoints(2);
        companion.getChatManager().announce(
                "Pronto, derrubei " + felled + (felled == 1 ? " tronco, já guardei tudo." : " troncos, já guardei tudo."),
                "Done, " + felled + (felled == 1 ? " log" : " logs") + " down, already tucked away.");
    }
}
