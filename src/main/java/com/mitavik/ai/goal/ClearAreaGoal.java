package com.mitavik.ai.goal;

import com.mitavik.ai.order.AreaGeometry;
import com.mitavik.ai.order.AreaSelection;
import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Works a {@code CLEAR_AREA} order: the companion breaks every block of the selected area and
 * puts the drops into its inventory, one block at a time - walk into reach, crack it, stash the
 * loot. If the owner walks too far off it says so and drops the job.
 *
 * <p><b>Teamwork:</b> several companions may clear the same area at once. Each one gets its own
 * strip of the area along its wider horizontal axis (see {@link #inMySlice}) and works that strip
 * first; only when nothing of its own is left does it help with the rest.
 */
public class ClearAreaGoal extends Goal {

    /** How close to a block the companion's eyes must be to break it, in blocks. */
    private static final double REACH = 3.2;
    /** Ticks spent trying to reach a block before giving it up for now. */
    private static final int REACH_TIMEOUT = 120;
    /** How far the owner may get from the companion before the job is dropped, in blocks. */
    private static final double LEASH = 64.0;

    /** Blocks some companion is already breaking, shared across all companions. */
    private static final Set<BlockPos> RESERVED = new HashSet<>();

    /**
     * Area -> ordered list of crew-member UUIDs working that area, shared across all companions so
     * each can compute its own slice. A companion removes itself when it leaves or finishes the job.
     */
    private static final Map<AreaSelection, List<UUID>> CREWS = new HashMap<>();

    /**
     * Consecutive ticks this companion found no block it could claim. Past
     * {@link #BLOCKED_PATIENCE_TICKS} it stops requiring an open face. Reset whenever it claims a
     * block or re-scans.
     */
    private int blockedTicks;

    /** Idle ticks before the open-face requirement is relaxed. */
    private static final int BLOCKED_PATIENCE_TICKS = 60;

    private final MitaVikEntity companion;
    /** The blocks still to break, in planning order. */
    private final List<BlockPos> blocks = new ArrayList<>();
    /**
     * Blocks that timed out reaching ONCE: given one more turn at the end of the list, but never
     * more - so a permanently unreachable one can't stall the job forever.
     */
    private final Set<BlockPos> retried = new HashSet<>();
    /** The block currently being broken, mirrored in {@link #RESERVED} while set. */
    private @Nullable BlockPos current;
    /** The area the list was planned for - a changed selection invalidates it. */
    private @Nullable AreaSelection plannedFor;
    /** Ticks spent breaking the current block. */
    private int breakTicks;
    /** Ticks spent heading to the current block - abandoned at {@link #REACH_TIMEOUT}. */
    private int reachTicks;
    private int repathCooldown;
    /**
     * Counts blocks actually broken this job. It feeds the report and the re-scan progress check.
     */
    private int cleared;
    /** How many times the area was re-scanned after the list ran dry. */
    private int rescanCount;
    private static final int MAX_RESCANS = 32;
    /** How many blocks were cleared at the last re-scan - a re-scan that finds no new work ends the job. */
    private int clearedAtLastRescan = -1;

    public ClearAreaGoal(MitaVikEntity companion) {
        this.companion = companion;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return companion.getOrder() == CompanionOrder.CLEAR_AREA
                && companion.getPendingArea() != null
                && companion.level() instanceof ServerLevel;
    }

    @Override
    public boolean canContinueToUse() {
        // An emptied list is handled by tick (re-scan or report), which also ends the order.
        return companion.getOrder() == CompanionOrder.CLEAR_AREA;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        AreaSelection area = companion.getPendingArea();
        current = null;
        breakTicks = 0;
        reachTicks = 0;
        repathCooldown = 0;
        // The current block was already released in stop(), so resuming only needs the remaining
        // list.
        if (area != null && area.equals(plannedFor) && !blocks.isEmpty()) {
            return; // resumed on the same area - keep the remaining list
        }
        // A NEW area: withdraw from any crew still holding the old one, so it doesn't keep a
        // phantom member (and a dead slice).
        leaveCrew();
        plannedFor = area;
        cleared = 0;
        rescanCount = 0;
        clearedAtLastRescan = -1;
        blockedTicks = 0;
        blocks.clear();
        retried.clear();
        if (area != null && companion.level() instanceof ServerLevel level) {
            // Plan the whole area; the crew slice only filters what gets claimed.
            blocks.addAll(collectBlocks(level, area));
            // Join the crew only after planning. From this point inMySlice divides the area among
            // the members.
            joinCrew(area);
        }
        if (blocks.isEmpty()) {
            companion.getChatManager().announce(
                    "Não achei nada pra quebrar nessa área.",
                    "I couldn't find anything to break in that area.");
            companion.clearOrder();
        }
    }

    @Override
    public void stop() {
        // The overlay is cleared before releaseCurrent, which nulls current.
        clearProgressOverlay();
        releaseCurrent();
        companion.releaseWorkTool();
        companion.getNavigation().stop();
    }

    // --- Teamwork: divide the area between companions -----------------------------------------

    /** Adds this companion to {@code area}'s crew, once. */
    private void joinCrew(AreaSelection area) {
        List<UUID> crew = CREWS.computeIfAbsent(area, key -> new ArrayList<>());
        if (!crew.contains(companion.getUUID())) {
            crew.add(companion.getUUID());
        }
    }

    /**
     * Whether {@code pos} falls in THIS companion's slice of {@code area}. The area is split along
     * its wider horizontal axis into as many strips as there are crew members; the companion at a
     * given crew index works the strip at that index. A companion not on the crew, or a crew of
     * one, accepts every block.
     */
    private boolean inMySlice(AreaSelection area, BlockPos pos) {
        List<UUID> crew = CREWS.get(area);
        if (crew == null) {
            return true; // no crew on record: accept every block
        }
        int size = crew.size();
        int index = crew.indexOf(companion.getUUID());
        // Index -1 means this companion is not on the crew.
        if (size > 1 && index >= 0) {
            BlockPos min = area.min();
            BlockPos max = area.max();
            int spanX = max.getX() - min.getX() + 1;
            int spanZ = max.getZ() - min.getZ() + 1;
            // On a square area the tie goes to X.
            boolean alongX = spanX >= spanZ;
            int span = alongX ? spanX : spanZ;
            int origin = alongX ? min.getX() : min.getZ();
            int coordinate = alongX ? pos.getX() : pos.getZ();
            int width = span / size;
            // the first `remainder` strips take one extra row each
            int remainder = span % size;
            // Worked example: span 10 with a crew of 3 gives width 3 and remainder 1, so the
            // strips start at offsets 0, 4 and 7 and are 4, 3 and 3 rows wide. Together they cover
            // the span exactly, with no gaps and no overlaps.
            int start = origin + index * width + Math.min(index, remainder);
            int mine = width + (index < remainder ? 1 : 0);
            // This happens when the crew outnumbers the rows. For example, span 2 with a crew of 3
            // leaves index 2 a zero-width strip, so that member accepts every block.
            if (mine <= 0) {
                return true;
            }
            return coordinate >= start && coordinate < start + mine;
        }
        return true;
    }

    /** Removes this companion from its current area's crew; drops the crew entry once empty. */
    private void leaveCrew() {
        if (plannedFor == null) {
            return;
        }
        List<UUID> crew = CREWS.get(plannedFor);
        if (crew == null) {
            return;
        }
        // The crew entry is dropped once empty, so CREWS never keeps areas that nobody works.
        crew.remove(companion.getUUID());
        if (crew.isEmpty()) {
            CREWS.remove(plannedFor);
        }
    }

    @Override
    public void tick() {
        if (!(companion.level() instanceof ServerLevel level)) {
            return;
        }
        // leave the job if the owner strolled out of the leash
        if (ownerWalkedOff()) {
            companion.getChatManager().announce(
                    "Você foi longe demais, deixei essa área pra lá.",
                    "You got too far, I've left that area.");
            finishJobQuietly();
            return;
        }
        if (current == null && !nextBlock(level)) {
            // nothing claimable this tick: once the list is empty, tryRescan may append fresh blocks, else finishJob
            if (blocks.isEmpty()) {
                if (tryRescan(level)) {
                    return;
                }
                finishJob();
            }
            return;
        }
        BlockPos target = current;
        if (target == null) {
            return;
        }
        companion.getLookControl().setLookAt(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 30f, 30f);
        if (!withinReach(target)) {
            approach(target);
            return;
        }
        companion.getNavigation().stop();
        reachTicks = 0;
        swingAt(level, target);
    }

    /**
     * Claims the next block: from this companion's own slice first, then from anyone's. Only
     * blocks with an open face count until {@link #BLOCKED_PATIENCE_TICKS} idle ticks have passed.
     */
    private boolean nextBlock(ServerLevel level) {
        // After 60 ticks with nothing claimed, stop requiring an open face, so fully buried blocks
        // still get worked.
        boolean stranded = blockedTicks >= BLOCKED_PATIENCE_TICKS;
        // Try this companion's own strip first. Only when nothing there qualifies does it take any
        // unreserved block in the area.
        if (claim(level, true, stranded)) {
            return true;
        }
        if (claim(level, false, stranded)) {
            return true;
        }
        blockedTicks++;
        return false;
    }

    /**
     * Takes the first unreserved block that is breakable, allowed for the owner, in this
     * companion's slice (for an own-slice request) and exposed (unless {@code relaxPatience}).
     * Blocks that are no longer breakable or allowed are dropped from the list on the way.
     */
    private boolean claim(ServerLevel level, boolean ownSliceOnly, boolean relaxPatience) {
        for (int i = 0; i < blocks.size(); i++) {
            BlockPos pos = blocks.get(i);
            if (RESERVED.contains(pos)) {
                continue; // a companion is on it already - keep scanning
            }
            if (!breakable(level, pos) || !mayBreak(level, pos)) {
                // Step back one index, because the removal shifted the next entry into slot i and
                // it would otherwise be skipped.
                blocks.remove(i--); // air / protected: drop and look again at this index
                continue;
            }
            if ((!ownSliceOnly || plannedFor == null || inMySlice(plannedFor, pos))
                    && (relaxPatience || exposed(level, pos))) {
                // Take the block off the list and put it in RESERVED, so no other companion claims
                // it while this one works it.
                blocks.remove(i);
                current = pos;
                RESERVED.add(pos);
                breakTicks = 0;
                reachTicks = 0;
                blockedTicks = 0;
                // hold the right tool for this block
                companion.equipWorkTool(companion.getToolFor(level.getBlockState(pos)));
                return true;
            }
        }
        return false;
    }

    /** Whether any of the six neighbours is not a solid full block. */
    private boolean exposed(ServerLevel level, BlockPos pos) {
        for (Direction side : Direction.values()) {
            if (!level.getBlockState(pos.relative(side)).isSolidRender()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Re-plans the area once the list runs dry, picking up blocks that are still there. Bounded by
     * {@link #MAX_RESCANS}, and a re-scan only happens if something was cleared since the last one.
     */
    private boolean tryRescan(ServerLevel level) {
        if (rescanCount >= MAX_RESCANS || plannedFor == null) {
            return false;
        }
        // clearedAtLastRescan starts at -1, so the first re-scan always runs. After that, a
        // re-scan that breaks nothing ends the job.
        if (rescanCount > 0 && cleared == clearedAtLastRescan) {
            return false; // nothing cleared since the last re-scan - the remainder can't be worked
        }
        rescanCount++;
        clearedAtLastRescan = cleared;
        blockedTicks = 0;
        blocks.addAll(collectBlocks(level, plannedFor));
        // A re-scan returns true only when it found fresh blocks. False lets tick() finish the
        // job.
        return !blocks.isEmpty();
    }

    /** Drops this companion's claim on the block it was working (finished, relocated, or abandoned). */
    private void releaseCurrent() {
        if (current != null) {
            RESERVED.remove(current);
            current = null;
        }
    }

    /** Air and unbreakable blocks (negative hardness) cannot be dug. */
    private boolean breakable(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A negative hardness marks an unbreakable block.
        return !state.isAir() && state.getDestroySpeed(level, pos) >= 0f;
    }

    /** With the owner online, only where the owner may interact; otherwise anywhere. */
    private boolean mayBreak(ServerLevel level, BlockPos pos) {
        ServerPlayer owner = companion.getOwnerPlayer();
        // With the owner offline, no protection check is applied.
        return owner == null || level.mayInteract(owner, pos);
    }

    private boolean withinReach(BlockPos pos) {
        Vec3 center = Vec3.atCenterOf(pos);
        // Squared comparison: REACH 3.2 allows a squared distance of up to 10.24 from the eyes to
        // the block centre.
        return companion.getEyePosition().distanceToSqr(center) <= REACH * REACH;
    }

    private void approach(BlockPos pos) {
        // The counter is pre-incremented, so the block is given up on the 121st tick spent out of
        // reach.
        if (++reachTicks > REACH_TIMEOUT) {
            // Gave up reaching this one: requeue it once at the end of the list, drop it on a second timeout.
            clearProgressOverlay();
            // add() returns false the second time a block times out, so it is requeued at most
            // once.
            if (retried.add(pos)) {
                blocks.add(pos);
            }
            releaseCurrent();
            reachTicks = 0;
            return;
        }
        // Re-path at most every 10 ticks instead of every tick.
        if (--repathCooldown <= 0) {
            repathCooldown = 10;
            companion.getNavigation().moveTo(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 1.2);
        }
    }

    /** Cracks the block and, when it breaks, bags the drops and wears the tool. */
    private void swingAt(ServerLevel level, BlockPos pos) {
        int needed = breakDuration(level, pos);
        // The swing, sound and particles fire on tick 0 and every 8th tick after it.
        if (breakTicks % 8 == 0) {
            companion.swing(InteractionHand.MAIN_HAND);
            level.playSound(null, pos, level.getBlockState(pos).getSoundType(level, pos, companion).getHitSound(),
                    SoundSource.NEUTRAL, 0.6f, 0.9f);
            BlockState state = level.getBlockState(pos);
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.0);
        }
        breakTicks++;
        // Crack stage, capped at 9. For example, needed 40 and breakTicks 20 give stage 5.
        // Math.max keeps a zero duration from dividing by zero.
        level.destroyBlockProgress(companion.getId(), pos, Math.min(9, breakTicks * 10 / Math.max(1, needed)));
        if (breakTicks < needed) {
            return;
        }
        // The overlay must be cleared before releaseCurrent, because it reads current.
        clearProgressOverlay();
        // Check again, since the block may have gone while it was being cracked. Only an actual
        // break is counted.
        if (breakable(level, pos)) {
            breakBlock(level, pos);
            cleared++;
        }
        releaseCurrent();
        breakTicks = 0;
    }

    /** Breaks the block and stashes every resulting stack so long as the inventory has room. */
    private void breakBlock(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        ItemStack tool = companion.getToolFor(state);
        // Drops are read before destroyBlock, while the state and block entity are still in place.
        List<ItemStack> drops = Block.getDrops(state, level, pos, level.getBlockEntity(pos), companion, tool);
        level.destroyBlock(pos, false, companion); // false: no world drops, they were collected above
        for (ItemStack stack : drops) {
            ItemStack left = companion.getCompanionInventory().addItem(stack);
            if (!left.isEmpty()) {
                Block.popResource(level, pos, left); // inventory full: drop the rest in the world
            }
        }
        // Each broken block costs the tool one point of durability.
        if (!tool.isEmpty()) {
            tool.hurtAndBreak(1, level, companion, item -> {
            });
        }
    }

    private int breakDuration(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return BreakSpeed.ticksToBreak(level, pos, state, companion.getToolFor(state), companion.getBondLevel());
    }

    private void clearProgressOverlay() {
        if (current != null && companion.level() instanceof ServerLevel level) {
            // A stage of -1 removes this companion's crack overlay.
            level.destroyBlockProgress(companion.getId(), current, -1);
        }
    }

    private boolean ownerWalkedOff() {
        ServerPlayer owner = companion.getOwnerPlayer();
        // An offline owner, or one in another dimension, never counts as having walked off.
        if (owner == null || owner.level() != companion.level()) {
            return false;
        }
        // The comparison uses squared distance, so the leash is 64 blocks (4096 squared).
        return companion.distanceToSqr(owner) > LEASH * LEASH;
    }

    private void finishJobQuietly() {
        blocks.clear();
        leaveCrew();
        plannedFor = null;
        // As in finishJob, leaveCrew must run while plannedFor still names the area.
        clearProgressOverlay();
        releaseCurrent();
        cleared = 0;
        companion.clearOrder();
    }

    /** The area is worked out: leave the crew, report and end the order. */
    private void finishJob() {
        blocks.clear();
        // leaveCrew needs plannedFor, so it runs before plannedFor is cleared.
        leaveCrew();
        plannedFor = null;
        report();
        companion.clearOrder();
    }

    /** Tells the owner how many blocks were cleared, rewarding bond points for a job with results. */
    private void report() {
        if (cleared <= 0) {
            companion.getChatManager().announce(
                    "Não consegui quebrar nada aí.",
                    "I couldn't break anything there.");
            return;
        }
        companion.addBondPoints(2);
        companion.getChatManager().announce(
                "Pronto, quebrei " + cleared + (cleared == 1 ? " bloco, já guardei tudo." : " blocos, já guardei tudo."),
                "Done, " + cleared + (cleared == 1 ? " block" : " blocks") + " down, already tucked away.");
    }

    /**
     * Whether a zero-hardness block rests on a non-air block inside the area, so it comes off
     * together with that support and needs no planning of its own.
     */
    private static boolean fallsWithItsSupport(ServerLevel level, AreaSelection area, BlockPos pos) {
        // Only hardness of exactly zero qualifies.
        if (level.getBlockState(pos).getDestroySpeed(level, pos) != 0f) {
            return false; // only instantly-broken blocks go with their support
        }
        BlockPos below = pos.below();
        // A block on the bottom layer has its support outside the area, so it must be planned on
        // its own.
        if (below.getY() < area.min().getY()) {
            return false;
        }
        // the support must lie inside the area too
        if (!AreaGeometry.blockIncluded(area, below.getX(), below.getY(), below.getZ())) {
            return false;
        }
        return !level.getBlockState(below).isAir();
    }

    /** Every non-air block of the area, top layer first, capped at the configured maximum. */
    private static List<BlockPos> collectBlocks(ServerLevel level, AreaSelection area) {
        List<BlockPos> result = new ArrayList<>();
        BlockPos min = area.min();
        BlockPos max = area.max();
        int cap = MitaVikConfig.AREA_TOOL_MAX_BLOCKS.get();
        // Top-down, so upper layers are cleared before what holds them up.
        for (int y = max.getY(); y >= min.getY(); y--) {
            for (int x = min.getX(); x <= max.getX(); x++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    if (!AreaGeometry.blockIncluded(area, x, y, z)) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x, y, z);
                    // Air and blocks that ride along with their support are left out of the plan.
                    if (!level.getBlockState(pos).isAir() && !fallsWithItsSupport(level, area, pos)) {
                        result.add(pos);
                        // Because the scan goes top-down, hitting the cap cuts off the lower
                        // layers. Re-scans pick those up later.
                        if (result.size() >= cap) {
                            return result;
                        }
                    }
                }
            }
        }
        return result;
    }
}
