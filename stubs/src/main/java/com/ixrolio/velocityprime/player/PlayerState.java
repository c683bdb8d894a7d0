/*
 * Stand-in for velocityprime's PlayerState (the mods' maker's media library): where a VelocityPlayer is,
 * from loading to its end or failure.
 */
package com.ixrolio.velocityprime.player;

public enum PlayerState {
    LOADING,
    PLAYING,
    ENDED,
    ERROR
}
