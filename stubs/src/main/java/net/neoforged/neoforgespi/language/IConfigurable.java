/*
 * Stand-in for NeoForge's IConfigurable: a table of neoforge.mods.toml, read by key path.
 */
package net.neoforged.neoforgespi.language;

import java.util.Optional;

public interface IConfigurable {
    <T> Optional<T> getConfigElement(String... key);
}
