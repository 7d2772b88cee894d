// Stand-in for the host game's TagValueInput: reads back what a TagValueOutput stored.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class TagValueInput implements ValueInput {
    public final Map<String, Object> map;

    public TagValueInput(Map<String, Object> map) {
        this.map = new LinkedHashMap<>(map);
    }

    @Override
    public Optional<String> getString(String key) {
        return map.get(key) instanceof String s ? Optional.of(s) : Optional.empty();
    }

    @Override
    public Optional<Integer> getInt(String key) {
        return map.get(key) instanceof Number n ? Optional.of(n.intValue()) : Optional.empty();
    }

    @Override
    public Optional<Long> getLong(String key) {
        return map.get(key) instanceof Number n ? Optional.of(n.longValue()) : Optional.empty();
    }

    @Override
    public Optional<Double> getDouble(String key) {
        return map.get(key) instanceof Number n ? Optional.of(n.doubleValue()) : Optional.empty();
    }

    @Override
    public Optional<Boolean> getBoolean(String key) {
        return map.get(key) instanceof Boolean b ? Optional.of(b) : Optional.empty();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(String key, Codec<T> codec) {
        // The codec is ignored and the stored object comes back as put (item stacks copied), where
        // the game decodes saved data through the codec.
        return Optional.ofNullable((T) TagValueOutput.copy(map.get(key)));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> List<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> result = new ArrayList<>();
        if (map.get(key) instanceof List<?> values) {
            for (Object value : values) {
                result.add((T) TagValueOutput.copy(value));
            }
        }
        return result;
    }
}
