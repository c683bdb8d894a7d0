/*
 * Stand-in for OneConfig's ModConfigRoute (another mod, org.polyfrost): where its screen opens, a config tree
 * by id and a tab of it.
 */
package org.polyfrost.oneconfig.internal.ui.navigation.graph;

public record ModConfigRoute(String treeId, String tab) {
}
