/*
 * Stand-in for Fabric Loader's Version: a mod's version as written in fabric.mod.json.
 */
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
