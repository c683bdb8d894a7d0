/*
 * Stand-in for NeoForge's IModFileInfo: a mod jar's neoforge.mods.toml as a whole.
 */
package net.neoforged.neoforgespi.language;

import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IConfigurable getConfig();

    String getLicense();

    IModFile getFile();
}
