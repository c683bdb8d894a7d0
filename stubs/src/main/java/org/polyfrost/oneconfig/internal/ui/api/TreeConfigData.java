/*
 * Stand-in for OneConfig's TreeConfigData (another mod, org.polyfrost): one config of its mod list, made from
 * a config tree.
 */
package org.polyfrost.oneconfig.internal.ui.api;

import org.polyfrost.oneconfig.api.config.v1.Tree;

public final class TreeConfigData {
    private final Tree tree;

    public TreeConfigData(Tree tree) {
        this.tree = tree;
    }

    public Tree getTree() {
        return tree;
    }
}
