/*
 * Stand-in for velocityprime's Velocity (the mods' maker's media library): the engine that hands out video
 * players and the network side that PcmStream.openUrl takes. The decoding itself is done by ffmpeg from PATH.
 */
package com.ixrolio.velocityprime;

import com.ixrolio.velocityprime.player.PlayerOptions;
import com.ixrolio.velocityprime.player.VelocityPlayer;

public final class Velocity {
    private final Http http = new Http();

    private Velocity() {
    }

    public static Velocity create() {
        return new Velocity();
    }

    public VelocityPlayer player(PlayerOptions options) {
        return new VelocityPlayer(options);
    }

    public Http http() {
        return http;
    }

    /**
     * The engine's network side: a link is handed to ffmpeg as its input and ffmpeg fetches it, so nothing is
     * held here.
     */
    public static final class Http {
        private Http() {
        }
    }
}
