// Stand-in for the host's ModConfigSpec: only what MitaVik calls.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;

import org.jspecify.annotations.Nullable;

/** A set of values with their defaults and comments, read from and written to one TOML file. */
public class ModConfigSpec {

    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private @Nullable Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    /** Reads the file (missing keys and bad values keep their defaults, out-of-range numbers are clamped), then writes it back. */
    public synchronized void load(Path file) {
        this.file = file;
        CommentedConfig read = TomlFormat.instance().createParser().parse(file, FileNotFoundAction.READ_NOTHING);
        for (ConfigValue<?> value : values) {
            value.read(read.get(value.path));
        }
        save();
    }

    public synchronized void save() {
        if (file == null) return;
        CommentedConfig out = CommentedConfig.of(LinkedHashMap::new, TomlFormat.instance());
        for (ConfigValue<?> value : values) {
            out.set(value.path, value.get());
            // The comment is written exactly as given, with no range line added, unlike NeoForge,
            // which appends the allowed range to a ranged value's comment.
            if (value.comment != null) out.setComment(value.path, value.comment);
        }
        sectionComments.forEach((path, comment) -> out.setComment(path, comment));
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        TomlFormat.instance().createWriter().write(out, file, WritingMode.REPLACE);
    }

    public static class Builder {

        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private @Nullable String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            section.add(name);
            if (comment != null) sectionComments.put(List.copyOf(section), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            section.removeLast();
            return this;
        }

        public <T> ConfigValue<T> define(String name, T defaultValue) {
            return add(new ConfigValue<>(path(name), defaultValue, comment));
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(path(name), defaultValue, comment));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            return add(new IntValue(path(name), defaultValue, comment, min, max));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(name), defaultValue, comment, min, max));
        }

        public ModConfigSpec build() {
            if (!section.isEmpty()) throw new IllegalStateException("Unbalanced push/pop: " + section);
            return new ModConfigSpec(List.copyOf(values), sectionComments);
        }

        private List<String> path(String name) {
            List<String> path = new ArrayList<>(section);
            path.add(name);
            return List.copyOf(path);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {

        final List<String> path;
        final T defaultValue;
        final @Nullable String comment;
        @Nullable ModConfigSpec spec;
        /** Values in a range: a number read is clamped into it. */
        @Nullable Function<Number, T> clamp;
        private volatile T value;

        ConfigValue(List<String> path, T defaultValue, @Nullable String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Before load this gives the default, unlike NeoForge, which throws when a value is
            // read before its config is loaded.
            return value;
        }

        public void set(T value) {
            this.value = value;
        }

        /** Writes the whole file this value belongs to. */
        public void save() {
            if (spec != null) spec.save();
        }

        @SuppressWarnings("unchecked")
        void read(@Nullable Object raw) {
            value = clamp != null ? (raw instanceof Number n ? clamp.apply(n) : defaultValue)
                    : defaultValue.getClass().isInstance(raw) ? (T) raw : defaultValue;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {

        BooleanValue(List<String> path, boolean defaultValue, @Nullable String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {

        IntValue(List<String> path, int defaultValue, @Nullable String comment, int min, int max) {
            super(path, defaultValue, comment);
            clamp = n -> (int) Math.clamp(n.longValue(), min, max);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {

        DoubleValue(List<String> path, double defaultValue, @Nullable String comment, double min, double max) {
            super(path, defaultValue, comment);
            clamp = n -> Math.clamp(n.doubleValue(), min, max);
        }
    }
}
