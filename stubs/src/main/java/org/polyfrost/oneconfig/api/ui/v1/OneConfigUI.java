/*
 * Stand-in for OneConfig's OneConfigUI (another mod, org.polyfrost): builds its screen for a route, a plain
 * screen titled after the routed tree.
 */
package org.polyfrost.oneconfig.api.ui.v1;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.polyfrost.oneconfig.api.config.v1.ConfigManager;
import org.polyfrost.oneconfig.api.config.v1.Tree;
import org.polyfrost.oneconfig.internal.ui.navigation.graph.ModConfigRoute;

public final class OneConfigUI {
    private OneConfigUI() {
    }

    /** The screen of the route's tree, or {@code null} when no registered tree has its id. */
    public static @Nullable Object createScreen(ModConfigRoute route) {
        for (Tree tree : ConfigManager.active().trees()) {
            if (tree.getID().equals(route.treeId())) {
                return new TreeScreen(Component.literal(tree.getTitle() != null ? tree.getTitle() : tree.getID()));
            }
        }
        return null;
    }

    private static final class TreeScreen extends Screen {
        TreeScreen(Component title) {
            super(title);
        }
    }
}
