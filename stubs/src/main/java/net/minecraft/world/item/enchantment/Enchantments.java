// Stand-in for the host game's Enchantments: only what MitaVik calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> EFFICIENCY =
            ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace("efficiency"));

    static {
        // The game's data holds efficiency; the mod looks it up by this key.
        BuiltInRegistries.lookup(Registries.ENCHANTMENT).register(EFFICIENCY.identifier(), new Enchantment());
    }
}
