// Stand-in for the host game's Attributes: only what MitaVik calls.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    /**
     * The game's defaults are 0.7 for movement speed and 0.4 for flying speed.
     */
    public static final Attribute MAX_HEALTH = new Attribute("max_health", 20.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("movement_speed", 0.25);
    public static final Attribute FLYING_SPEED = new Attribute("flying_speed", 0.2);
    public static final Attribute ATTACK_DAMAGE = new Attribute("attack_damage", 2.0);
    public static final Attribute ATTACK_SPEED = new Attribute("attack_speed", 4.0);
    public static final Attribute FOLLOW_RANGE = new Attribute("follow_range", 32.0);
    public static final Attribute ARMOR = new Attribute("armor", 0.0);
}
