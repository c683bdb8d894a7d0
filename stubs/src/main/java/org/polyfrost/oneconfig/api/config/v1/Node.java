/*
 * Stand-in for OneConfig's Node (another mod, org.polyfrost): one entry of a config tree, a property or a
 * sub-tree, with its id, title, description and metadata (display type, range, options, card details...).
 */
package org.polyfrost.oneconfig.api.config.v1;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public abstract class Node {
    private final String id;
    private final @Nullable String title;
    public final @Nullable String description;
    private final Map<String, Object> metadata = new HashMap<>();

    protected Node(String id, @Nullable String title, @Nullable String description) {
        this.id = id;
        this.title = title;
        this.description = description;
    }

    public String getID() {
        return id;
    }

    public @Nullable String getTitle() {
        return title;
    }

    /** The metadata under {@code key}, {@code null} when there is none. */
    @SuppressWarnings("unchecked")
    public <T> @Nullable T getMetadata(String key) {
        return (T) metadata.get(key);
    }

    public Node addMetadata(String key, Object value) {
        metadata.put(key, value);
        return this;
    }
}
