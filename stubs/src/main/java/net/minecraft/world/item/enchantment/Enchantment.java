// Stand-in for the host game's Enchantment: only what MitaVik calls.
package net.minecraft.world.item.enchantment;

public class Enchantment {
}
