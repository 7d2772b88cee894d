/*
 * Lists the particle effects a companion can use, each pairing a lowercase id with an optional
 * vanilla particle type. The id builds the translation key and is what byId matches against. OFF
 * and TINTED carry no vanilla type. Lookups by an unknown id or ordinal fall back to NOTE, while
 * next() cycles through the declaration order.
 */
package com.mitavik.entity;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Available particle effects for the companion. */
public enum ParticleEffect {
    OFF("off", null),
    /**
     * Companion-colored particles. Like OFF, it has no vanilla particle type.
     */
    TINTED("tinted", null),
    NOTE("note", ParticleTypes.NOTE),
    HEART("heart", ParticleTypes.HEART),
    END_ROD("end_rod", ParticleTypes.END_ROD),
    ENCHANT("enchant", ParticleTypes.ENCHANT),
    PORTAL("portal", ParticleTypes.PORTAL),
    SOUL("soul", ParticleTypes.SOUL),
    HAPPY_VILLAGER("happy_villager", ParticleTypes.HAPPY_VILLAGER),
    CLOUD("cloud", ParticleTypes.CLOUD),
    SNOWFLAKE("snowflake", ParticleTypes.SNOWFLAKE),
    FLAME("flame", ParticleTypes.FLAME),
    WITCH("witch", ParticleTypes.WITCH);

    private final String id;
    /**
     * Null for OFF and TINTED, so a caller spawning particles has to handle those two cases
     * separately.
     */
    private final @Nullable SimpleParticleType vanillaType;

    ParticleEffect(String id, @Nullable SimpleParticleType vanillaType) {
        this.id = id;
        this.vanillaType = vanillaType;
    }

    public String getId() { return id; }
    public @Nullable SimpleParticleType vanillaType() { return vanillaType; }

    public boolean isOff() { return this == OFF; }
    /** TINTED sentinel — drives the companion-colored particles. */
    public boolean isTinted() { return this == TINTED; }

    public Component getDisplayName() {
        return Component.translatable("gui.mitavik.particle_effect." + id);
    }

    /**
     * Next effect in the ordinal cycle, wrapping from the last back to OFF.
     */
    public ParticleEffect next() {
        ParticleEffect[] all = values();
        // The last constant wraps to the first: WITCH has ordinal 12 of 13 values, and (12 + 1) %
        // 13 = 0, which is OFF.
        return all[(ordinal() + 1) % all.length];
    }

    public static ParticleEffect byId(@Nullable String id) {
        if (id != null) {
            for (ParticleEffect e : values()) {
                // Case and surrounding whitespace are ignored, so " Heart " resolves to HEART.
                if (e.id.equalsIgnoreCase(id.trim())) return e;
            }
        }
        // A null or unmatched id yields NOTE, not OFF.
        return NOTE;
    }

    /** Ordinal → effect. Unknown -> NOTE. */
    public static ParticleEffect byOrdinal(int ordinal) {
        ParticleEffect[] all = values();
        // Ordinals follow declaration order, so inserting a constant shifts the index of every
        // later one.
        return (ordinal >= 0 && ordinal < all.length) ? all[ordinal] : NOTE;
    }
}
