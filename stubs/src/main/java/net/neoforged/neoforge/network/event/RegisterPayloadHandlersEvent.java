/*
 * Stand-in for NeoForge's RegisterPayloadHandlersEvent, posted on each mod's bus at load.
 */
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** A registrar whose payloads are under the network version given. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar(version);
    }
}
