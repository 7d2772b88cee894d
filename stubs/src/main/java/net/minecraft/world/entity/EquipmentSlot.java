// Stand-in for the host game's EquipmentSlot: only what MitaVik calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD, BODY;

    public boolean isArmor() {
        return this == FEET || this == LEGS || this == CHEST || this == HEAD;
    }

    public String getName() {
        return name().toLowerCase();
    }
}
