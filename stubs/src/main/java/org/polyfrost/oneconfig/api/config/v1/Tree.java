/*
 * Stand-in for OneConfig's Tree (another mod, org.polyfrost): a config, or a group inside one, holding its
 * nodes by id in the order they were put.
 */
package org.polyfrost.oneconfig.api.config.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class Tree extends Node {
    public final Map<String, Node> map = new LinkedHashMap<>();

    public Tree(String id, @Nullable String title, @Nullable String description) {
        super(id, title, description);
    }

    public Tree put(Node node) {
        map.put(node.getID(), node);
        return this;
    }
}
