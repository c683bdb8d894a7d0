/*
 * Stand-in for NeoForge's IModInfo: one [[mods]] entry of a neoforge.mods.toml.
 */
package net.neoforged.neoforgespi.language;

import java.util.Map;
import java.util.Optional;

public interface IModInfo {
    String getModId();

    String getDisplayName();

    String getDescription();

    Object getVersion();

    IConfigurable getConfig();

    Map<String, Object> getModProperties();

    Optional<String> getLogoFile();

    IModFileInfo getOwningFile();
}
