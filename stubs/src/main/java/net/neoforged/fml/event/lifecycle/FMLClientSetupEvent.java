/*
 * Stand-in for FML's FMLClientSetupEvent, posted on each mod's bus on the client; work it enqueues runs
 * on the client thread once every mod has had the event.
 */
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();

    public void enqueueWork(Runnable task) {
        work.add(task);
    }

    /** Runs what the mods enqueued, in order. */
    public void runEnqueuedWork() {
        work.forEach(Runnable::run);
    }
}
