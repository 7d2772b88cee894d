// Stand-in for the host game's Monster: only what MitaVik calls, plus plain targeting and melee.
package net.minecraft.world.entity.monster;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Hunts whoever hurt it last, else the nearest player in follow range, and hits it when close. */
public class Monster extends PathfinderMob {
    private static final double MELEE_RANGE = 2.0;
    private int attackCooldown;

    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /**
     * The game's Monster adds no such behaviour; each kind fights through its own goals or brain.
     * Here every subclass hunts and hits the same way.
     */
    @Override
    protected void customServerAiStep(ServerLevel level) {
        LivingEntity target = getTarget();
        if (target == null || !target.isAlive() || target.level() != level) {
            LivingEntity attacker = getLastHurtByMob();
            double range = getAttributeValue(Attributes.FOLLOW_RANGE);
            target = attacker != null && attacker.isAlive() && attacker.level() == level ? attacker
                    : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(range),
                            player -> player.isAlive() && !player.isSpectator()).stream()
                            .min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
            setTarget(target);
        }
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (target == null) {
            return;
        }
        if (distanceToSqr(target) > MELEE_RANGE * MELEE_RANGE) {
            getNavigation().moveTo(target, 1.0);
        } else {
            getNavigation().stop();
            if (attackCooldown <= 0) {
                doHurtTarget(level, target);
                attackCooldown = 20;
            }
        }
    }
}
