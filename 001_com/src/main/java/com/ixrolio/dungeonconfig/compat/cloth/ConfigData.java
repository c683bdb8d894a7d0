package com.ixrolio.dungeonconfig.compat.cloth;

/**
 * The type of a {@link Config} class. {@link #validatePostLoad()} runs after every load and save;
 * throwing puts the defaults back.
 */
public interface ConfigData {

    default void validatePostLoad() throws ValidationException {
    }

    /** Thrown by {@link #validatePostLoad()} when the loaded values can't be used. */
    class ValidationException extends Exception {
        public ValidationException(String message) {
            super(message);
        }
    }
}
