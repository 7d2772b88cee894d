package com.mitavik;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mitavik.config.MitaVikConfig;
import com.mitavik.entity.MitaVikEntity;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.phys.AABB;

import stubs.ExampleHost;

/** The steps the job tests share: getting a companion, letting time pass, what the player hears and sees. */
public final class HostSteps {

    private HostSteps() {
    }

    /** A fresh server, world and player, run in target/test-run; the mod itself loads once per JVM. */
    public static ExampleHost newHost() throws Exception {
        return new ExampleHost(Path.of("target/test-run"));
    }

    /** Runs the lines one after another. */
    public static void run(ExampleHost host, String... lines) {
        List.of(lines).forEach(host::run);
    }

    /** Uses a spawn egg at x 63 x beside the player and returns the unowned companion it hatched. */
    public static MitaVikEntity hatch(ExampleHost host, int x) {
        run(host, "hold mitavik:mitavik_allay_spawn_egg", "use " + x + " 63 " + x);
        return companions(host).stream().filter(c -> c.getOwnerUUID() == null).findFirst().orElseThrow();
    }

    /** Hatches a companion at 2 63 2 and adopts it, closing the panel that opens. */
    public static MitaVikEntity adopt(ExampleHost host) {
        return adopt(host, 2);
    }

    /** Hatches a companion at x 63 x and adopts it, closing the panel that opens. */
    public static MitaVikEntity adopt(ExampleHost host, int x) {
        MitaVikEntity hatched = hatch(host, x);
        run(host, "click " + hatched.getId(), "close");
        return hatched;
    }

    public static List<MitaVikEntity> companions(ExampleHost host) {
        return host.overworld.getEntitiesOfClass(MitaVikEntity.class, new AABB(-32, 0, -32, 32, 128, 32));
    }

    /** Server ticks at full speed, for work that takes game time rather than the clock. */
    public static void pass(ExampleHost host, int ticks) {
        for (int i = 0; i < ticks; i++) {
            host.server.tickServer();
        }
    }

    /** Whether a line of what the player sees ends in {@code end}. */
    public static boolean sees(ExampleHost host, String end) {
        return host.look().stream().anyMatch(line -> line.endsWith(end));
    }

    /** Lets time pass until the player receives a line ending in {@code end}. */
    public static void hear(ExampleHost host, String end) {
        hear(host, line -> line.endsWith(end), end);
    }

    /** Lets time pass until a received line matches; replies are timed by the clock. */
    public static void hear(ExampleHost host, Predicate<String> expected) {
        hear(host, expected, "a match");
    }

    private static void hear(ExampleHost host, Predicate<String> expected, String what) {
        List<String> heard = new ArrayList<>();
        for (int i = 0; i < 60 && heard.stream().noneMatch(expected); i++) {
            heard.addAll(host.run("tick 10"));
        }
        assertTrue(heard.stream().anyMatch(expected), what + " not in " + heard);
    }

    /** Sets the companions' reply delay; the defaults are 1500 and 5000 ms. */
    public static void replyDelay(int minMs, int maxMs) {
        MitaVikConfig.RESPONSE_DELAY_MIN_MS.set(minMs);
        MitaVikConfig.RESPONSE_DELAY_MAX_MS.set(maxMs);
    }

    public static int count(Container container, Item item) {
        int count = 0;
        for (int i = 0; i < container.getContainerSize(); i++) {
            count += container.getItem(i).is(item) ? container.getItem(i).getCount() : 0;
        }
        return count;
    }
}
