// Stand-in for the host game's LookControl: turns the mob's head toward what it looks at.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void setLookAt(Entity entity, float maxYRotChange, float maxXRotChange) {
        setLookAt(entity.getX(), entity.getEyeY(), entity.getZ(), maxYRotChange, maxXRotChange);
    }

    public void setLookAt(double x, double y, double z, float maxYRotChange, float maxXRotChange) {
        double dx = x - mob.getX();
        double dz = z - mob.getZ();
        if (dx != 0 || dz != 0) {
            mob.setYRot((float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0));
        }
    }
}
