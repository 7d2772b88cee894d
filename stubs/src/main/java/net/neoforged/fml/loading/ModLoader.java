// Stand-in for the host's mod loader: builds the mod and fires the loading events as the game would.
package net.neoforged.fml.loading;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.jspecify.annotations.Nullable;

/**
 * Loads the mod described by META-INF/neoforge.mods.toml (first [[mods]] entry, key modId): the class
 * marked @Mod(modId) is built with (mod bus, container), @EventBusSubscriber classes go on the game bus,
 * then registration, attributes, common setup (with its queued work), payloads and, on the client,
 * renderers and menu screens are posted on the mod bus. Server events are posted by the host.
 */
public final class ModLoader {

    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    private static @Nullable IEventBus modBus;

    /** Loads the mod once per JVM (later calls return the same mod bus); configs live in gameDir/config. */
    public static synchronized IEventBus load(Dist dist, Path gameDir) throws Exception {
        if (modBus != null) return modBus;
        FMLEnvironment.dist = dist;
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource(MODS_TOML);
        if (toml == null) throw new IllegalStateException(MODS_TOML + " is not on the classpath");
        String modId;
        try (InputStream in = toml.openStream()) {
            List<Config> mods = TomlFormat.instance().createParser().parse(in).get("mods");
            modId = mods.getFirst().get("modId");
        }

        Class<?> modClass = null;
        List<Class<?>> subscribers = new ArrayList<>();
        for (Class<?> c : scan(toml, loader)) {
            Mod mod = c.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) modClass = c;
            if (c.isAnnotationPresent(EventBusSubscriber.class)) subscribers.add(c);
        }
        if (modClass == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class found");

        IEventBus bus = BusBuilder.builder().build();
        modClass.getConstructor(IEventBus.class, ModContainer.class)
                .newInstance(bus, new ModContainer(modId, gameDir.resolve("config")));
        subscribers.forEach(NeoForge.EVENT_BUS::register);

        for (var key : List.of(Registries.DATA_COMPONENT_TYPE, Registries.ENTITY_TYPE, Registries.TICKET_TYPE,
                Registries.ITEM, Registries.MENU, Registries.CREATIVE_MODE_TAB)) {
            bus.post(new RegisterEvent(key));
        }
        bus.post(new EntityAttributeCreationEvent());
        bus.post(new FMLCommonSetupEvent()).runEnqueuedWork();
        bus.post(new RegisterPayloadHandlersEvent());
        if (dist == Dist.CLIENT) {
            bus.post(new EntityRenderersEvent.RegisterRenderers());
            bus.post(new RegisterMenuScreensEvent());
        }
        modBus = bus;
        return bus;
    }

    /** Every class in the jar or classes directory that holds the mods.toml, loaded without initialising it. */
    private static List<Class<?>> scan(URL toml, ClassLoader loader) throws Exception {
        URI uri = toml.toURI();
        Path root = "jar".equals(uri.getScheme())
                ? FileSystems.newFileSystem(uri, Map.of()).getPath("/")
                : Path.of(uri).getParent().getParent();
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace(file.getFileSystem().getSeparator(), ".");
                if (!name.endsWith(".class") || name.endsWith("module-info.class")) continue;
                classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
            }
        }
        return classes;
    }
}
