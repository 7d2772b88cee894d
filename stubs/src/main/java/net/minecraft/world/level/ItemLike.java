// Stand-in for the host game's ItemLike: only what MitaVik calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    Item asItem();
}
