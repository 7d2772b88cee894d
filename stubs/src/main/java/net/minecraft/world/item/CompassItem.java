// Stand-in for the host game's CompassItem: only what MitaVik calls.
package net.minecraft.world.item;

public class CompassItem extends Item {
    public CompassItem(Properties properties) {
        super(properties);
    }
}
