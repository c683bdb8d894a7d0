package com.ixrolio.dungeonconfig.api;

/** Which restart a setting needs after it changes. */
public enum RestartType {
    /** Applies live, no restart. */
    NONE,
    /** Needs a world reload. */
    WORLD,
    /** Needs a game restart. */
    GAME;

    /** The "worst" of two needs: anything that needs a game restart dominates. */
    public RestartType with(RestartType other) {
        if (other == NONE) return this;
        return (other == GAME || this == GAME) ? GAME : WORLD;
    }
}
