/*
 * Stand-in for NeoForge's IModFile: a mod's jar and its contents.
 */
package net.neoforged.neoforgespi.locating;

import net.neoforged.fml.jarcontents.JarContents;

public interface IModFile {
    JarContents getContents();
}
