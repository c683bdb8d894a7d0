/*
 * Stand-in for NeoForge's ClientPlayerNetworkEvent: posted on the game bus on the client thread when the
 * client has joined a world (LoggingIn) and when it leaves (LoggingOut).
 */
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn() {
        }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut() {
        }
    }
}
