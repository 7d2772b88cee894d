// Stand-in for the host game's DamageSource: only what MitaVik calls.
package net.minecraft.world.damagesource;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final DamageType type;
    private final @Nullable Entity entity;

    public DamageSource(DamageType type, @Nullable Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    public static DamageSource mobAttack(LivingEntity attacker) {
        return new DamageSource(new DamageType("mob", false), attacker);
    }

    public static DamageSource generic() {
        return new DamageSource(new DamageType("generic", false), null);
    }

    public @Nullable Entity getEntity() {
        return entity;
    }

    /**
     * Only BYPASSES_INVULNERABILITY can be true here; the game checks the damage type's full tag
     * set.
     */
    public boolean is(TagKey<DamageType> tag) {
        return tag.equals(DamageTypeTags.BYPASSES_INVULNERABILITY) && type.bypassesInvulnerability();
    }
}
