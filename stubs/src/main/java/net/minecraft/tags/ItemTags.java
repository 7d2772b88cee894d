// Stand-in for the host game's ItemTags: only what MitaVik calls.
package net.minecraft.tags;

import net.minecraft.world.item.Item;

public class ItemTags {
    public static final TagKey<Item> AXES = TagKey.create("axes");
    public static final TagKey<Item> PICKAXES = TagKey.create("pickaxes");
    public static final TagKey<Item> SHOVELS = TagKey.create("shovels");
}
