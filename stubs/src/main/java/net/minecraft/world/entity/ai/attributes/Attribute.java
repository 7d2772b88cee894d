// Stand-in for the host game's Attribute: a named value with a default.
package net.minecraft.world.entity.ai.attributes;

public record Attribute(String id, double defaultValue) {
}
