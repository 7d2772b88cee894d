// Stand-in for the host game's MoveControl: remembers where the mob wants to be.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

public class MoveControl {
    public MoveControl(Mob mob) {
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
    }
}
