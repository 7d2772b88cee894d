// Stand-in for the host game's PathNavigation: flies the mob straight at its target, no path finding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** Blocks per tick flown at speed 1 with a speed attribute of 0.2 (the attribute scales it). */
    private static final double BLOCKS_PER_TICK = 0.5;

    protected final Mob mob;
    private Vec3 target;
    private Entity targetEntity;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.targetEntity = null;
        this.speed = speed;
        // Always true here. The game's moveTo returns false when no path is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        this.targetEntity = entity;
        this.target = entity.position();
        this.speed = speed;
        return true;
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
        targetEntity = null;
    }

    public void tick() {
        if (target == null) {
            return;
        }
        if (targetEntity != null) {
            target = targetEntity.position();
        }
        double attribute = Math.max(mob.getAttributeValue(Attributes.FLYING_SPEED),
                mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        double step = BLOCKS_PER_TICK * speed * attribute / 0.2;
        double dx = target.x - mob.getX();
        double dy = target.y - mob.getY();
        double dz = target.z - mob.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance <= step) {
            mob.setPos(target.x, target.y, target.z);
            stop();
        } else {
            // Sets the position directly, through blocks. The game's navigation steers the mob
            // through its move control and normal movement.
            mob.setPos(mob.getX() + dx / distance * step, mob.getY() + dy / distance * step,
                    mob.getZ() + dz / distance * step);
        }
    }
}
