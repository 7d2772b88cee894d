// Stand-in for the host game's TagKey: only what MitaVik calls.
package net.minecraft.tags;

public record TagKey<T>(String location) {
    public static <T> TagKey<T> create(String location) {
        return new TagKey<>(location);
    }
}
