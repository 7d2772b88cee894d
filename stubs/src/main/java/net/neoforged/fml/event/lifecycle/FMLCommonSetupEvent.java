// Stand-in for the loader's FMLCommonSetupEvent: only what MitaVik calls.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLCommonSetupEvent extends Event {

    private final List<Runnable> work = new ArrayList<>();

    /** Queued work runs on the loading thread once every listener has seen the event. */
    public void enqueueWork(Runnable runnable) {
        work.add(runnable);
    }

    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
        work.clear();
    }
}
