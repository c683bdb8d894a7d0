/*
 * Stand-in for NeoForge's ServerStoppedEvent, posted on the game bus on the server thread.
 */
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public class ServerStoppedEvent extends Event {
}
