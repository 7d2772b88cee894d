/*
 * While the SCOUT order holds and the owner is alive in the same level, moves the companion up to
 * 14 blocks straight above the owner and slowly turns its gaze there. tick recomputes the hover
 * spot from the owner's current position on every tick and sets a path every ten ticks until the
 * companion is within three blocks. Once there, it stops navigation, sets arrived, and every 20
 * ticks counts monsters around the owner, keeping the highest count. stop turns arrived and
 * hostilesSeen into one announcement, so a report is made whenever the goal ends.
 */
package com.mitavik.ai.goal;

import com.mitavik.ai.order.CompanionOrder;
import com.mitavik.entity.MitaVikEntity;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.monster.Monster;

import org.jspecify.annotations.Nullable;

/**
 * SCOUT: takes the companion straight up above the owner to look around, then
 * reports how many hostiles it saw.
 */
public class ScoutFlightGoal extends Goal {

    private static final int HOVER_HEIGHT = 14;
    private static final double ARRIVED = 3.0;
    private static final double WATCH_RANGE = 40.0;

    private final MitaVikEntity companion;
    private @Nullable ServerPlayer owner;
    private int repathCooldown;
    /**
     * Stays true after the first arrival, even if the owner moves away later; report depends on
     * it.
     */
    private boolean arrived;
    /**
     * Holds the highest count from any single sample, not a total across samples.
     */
    private int hostilesSeen;

    public ScoutFlightGoal(MitaVikEntity companion) {
        this.companion = companion;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (companion.getOrder() != CompanionOrder.SCOUT) return false;
        ServerPlayer player = companion.getOwnerPlayer();
        if (player == null || !player.isAlive() || player.level() != companion.level()) return false;
        this.owner = player;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        return companion.getOrder() == CompanionOrder.SCOUT
                && owner != null && owner.isAlive() && owner.level() == companion.level();
    }

    @Override
    public void start() {
        repathCooldown = 0;
        arrived = false;
        hostilesSeen = 0;
        companion.getChatManager().announce("Subindo pra dar uma olhada!", "Going up for a look!");
    }

    @Override
    public void stop() {
        report();
        owner = null;
        arrived = false;
        companion.getNavigation().stop();
    }

    @Override
    public void tick() {
        ServerPlayer player = owner;
        if (player == null) return;
        BlockPos hover = hoverPosition(player);
        // Measures the distance to the center of the hover block.
        double distanceSqr = companion.distanceToSqr(hover.getX() + 0.5, hover.getY() + 0.5, hover.getZ() + 0.5);
        if (distanceSqr > ARRIVED * ARRIVED) {
            if (--repathCooldown <= 0) {
                repathCooldown = 10;
                companion.getNavigation().moveTo(hover.getX() + 0.5, hover.getY() + 0.5, hover.getZ() + 0.5, 1.3);
            }
            return;
        }
        arrived = true;
        companion.getNavigation().stop();
        // Slow survey turn, looking slightly down.
        double angle = companion.tickCount * 0.04;
        companion.getLookControl().setLookAt(
                companion.getX() + Math.cos(angle) * 10,
                companion.getY() - 2,
                companion.getZ() + Math.sin(angle) * 10,
                20.0F, 20.0F);
        if (companion.tickCount % 20 == 0) {
            // Taking the maximum instead of a sum keeps the same mobs from being counted again on
            // later samples.
            hostilesSeen = Math.max(hostilesSeen, countHostiles());
        }
    }

    /** The highest open spot directly over the owner, up to the hover height. */
    private BlockPos hoverPosition(ServerPlayer player) {
        BlockPos base = player.blockPosition();
        BlockPos best = base.above();
        // Climbs from one block up and stops at the first non-empty block, so the hover spot stays
        // under any ceiling. With a roof 5 blocks up, the result is 4 blocks above. If the block
        // directly above is solid, the result is still base.above().
        for (int step = 1; step <= HOVER_HEIGHT; step++) {
            BlockPos candidate = base.above(step);
            if (!companion.level().isEmptyBlock(candidate)) break;
            best = candidate;
        }
        return best;
    }

    private int countHostiles() {
        ServerPlayer player = owner;
        if (player == null) return 0;
        // Counts live monsters within 40 blocks of the owner's bounding box on each axis, not
        // around the companion.
        return companion.level().getEntitiesOfClass(Monster.class,
                player.getBoundingBox().inflate(WATCH_RANGE),
                LivingEntity::isAlive).size();
    }

    private void report() {
        // The checks run in order: never arrived gives the too-tight message, zero hostiles gives
        // all clear, and otherwise the count is reported, with the plural "s" unless it is exactly
        // 1.
        if (!arrived) {
            companion.getChatManager().announce(
                    "Não deu pra subir aqui, tá fechado demais.",
                    "No room to climb here, it's too tight.");
            return;
        }
        if (hostilesSeen <= 0) {
            companion.getChatManager().announce(
                    "Tudo limpo por aqui, não vi bicho nenhum.",
                    "All clear up here, nothing nasty around.");
            return;
        }
        companion.getChatManager().announce(
                "Contei %d bicho%s por perto, olho vivo.".formatted(hostilesSeen, hostilesSeen == 1 ? "" : "s"),
                "I counted %d hostile%s nearby, watch yourself.".formatted(hostilesSeen, hostilesSeen == 1 ? "" : "s"));
    }
}
