// Stand-in for the host game's ValueInput: only what MitaVik calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;

public interface ValueInput {
    Optional<String> getString(String key);

    Optional<Integer> getInt(String key);

    Optional<Long> getLong(String key);

    Optional<Double> getDouble(String key);

    Optional<Boolean> getBoolean(String key);

    <T> Optional<T> read(String key, Codec<T> codec);

    <T> List<T> listOrEmpty(String key, Codec<T> codec);

    default String getStringOr(String key, String fallback) {
        return getString(key).orElse(fallback);
    }

    default int getIntOr(String key, int fallback) {
        return getInt(key).orElse(fallback);
    }

    default long getLongOr(String key, long fallback) {
        return getLong(key).orElse(fallback);
    }

    /**
     * Floats are read through getDouble, since TagValueOutput stores each float as a double; the
     * game reads a float entry.
     */
    default float getFloatOr(String key, float fallback) {
        return getDouble(key).map(Double::floatValue).orElse(fallback);
    }

    default double getDoubleOr(String key, double fallback) {
        return getDouble(key).orElse(fallback);
    }

    default boolean getBooleanOr(String key, boolean fallback) {
        return getBoolean(key).orElse(fallback);
    }
}
