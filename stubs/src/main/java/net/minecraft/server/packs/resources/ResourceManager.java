/*
 * Stand-in for Minecraft's ResourceManager: the client's resources (assets/NAMESPACE/PATH), by id.
 */
package net.minecraft.server.packs.resources;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;

public interface ResourceManager {
    Optional<Resource> getResource(Identifier id);

    /** Every resource under the folder {@code path} (in any namespace) whose id the filter accepts. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);
}
