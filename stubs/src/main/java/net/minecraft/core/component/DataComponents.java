// Stand-in for the host game's DataComponents: only what MitaVik calls.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    /**
     * Built without codecs; the game saves and syncs these three.
     */
    public static final DataComponentType<Component> CUSTOM_NAME = DataComponentType.<Component>builder().build();
    public static final DataComponentType<LodestoneTracker> LODESTONE_TRACKER =
            DataComponentType.<LodestoneTracker>builder().build();
    public static final DataComponentType<Equippable> EQUIPPABLE = DataComponentType.<Equippable>builder().build();
}
