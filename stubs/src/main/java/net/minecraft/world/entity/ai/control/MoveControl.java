// Stand-in for the host game's MoveControl: only what MitaVik calls; it ignores the wanted position, as navigation moves the mob.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    public MoveControl(Mob mob) {
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
    }
}
