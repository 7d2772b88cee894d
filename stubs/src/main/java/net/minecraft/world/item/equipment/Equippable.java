// Stand-in for the host game's Equippable: only what MitaVik calls.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;

/** Marks an item as wearable in one equipment slot, by any entity type, with the armour points it gives there. */
public record Equippable(EquipmentSlot slot, int armor) {
    public boolean canBeEquippedBy(Holder<EntityType<?>> entityType) {
        return true;
    }
}
