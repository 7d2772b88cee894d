// Stand-in for the host game's TagValueOutput: a map-backed ValueOutput the host can save entities into.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class TagValueOutput implements ValueOutput {
    public final Map<String, Object> map = new LinkedHashMap<>();

    @Override
    public void putString(String key, String value) {
        map.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        map.put(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        map.put(key, value);
    }

    @Override
    public void putFloat(String key, float value) {
        map.put(key, (double) value);
    }

    @Override
    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        map.put(key, copy(value));
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        List<Object> values = new ArrayList<>();
        map.put(key, values);
        return value -> values.add(copy(value));
    }

    /** Item stacks are mutable, so a save and each read of it keep their own copy. */
    static Object copy(Object value) {
        return value instanceof ItemStack stack ? stack.copy() : value;
    }
}
