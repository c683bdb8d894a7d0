/*
 * Loader implementations answer the three abstract queries, and getEnvironmentName is built only
 * from isDevelopmentEnvironment, so implementations need not override it.
 */
package com.ixrolio.morefrogs.platform.services;

/**
 * Cross-platform environment helper contract used by the common code.
 *
 * <p>Hides loader-specific APIs (installed-mod checks, dev-vs-production detection)
 * behind a common interface.
 *
 * <p>The registration side lives in the sibling {@link IRegistryHelper}.
 */
public interface IPlatformHelper {

    /** Human-readable loader name. */
    String getPlatformName();

    /** {@code true} when a mod with the given id is installed on the loader. */
    boolean isModLoaded(String modId);

    /** {@code true} when running inside a development environment. */
    boolean isDevelopmentEnvironment();

    /** The active environment name: {@code "development"} or {@code "production"}. */
    default String getEnvironmentName() {
        // Only two names can come back: a true answer gives "development" and anything else gives
        // "production".
        return this.isDevelopmentEnvironment() ? "development" : "production";
    }
}
