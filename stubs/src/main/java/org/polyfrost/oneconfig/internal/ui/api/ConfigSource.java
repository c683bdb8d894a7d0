/*
 * Stand-in for OneConfig's ConfigSource (another mod, org.polyfrost): where the configs of its mod list come
 * from; OC is OneConfig's own config manager.
 */
package org.polyfrost.oneconfig.internal.ui.api;

public enum ConfigSource {
    OC
}
