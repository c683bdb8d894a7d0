/*
 * Stand-in for OneConfig's ConfigRegistry (another mod, org.polyfrost): the configs its mod list knows, by
 * source, and which of them get a mod card (those with a title that aren't marked "hidden").
 */
package org.polyfrost.oneconfig.internal.ui.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.polyfrost.oneconfig.api.config.v1.ConfigManager;
import org.polyfrost.oneconfig.api.config.v1.Tree;

public final class ConfigRegistry {
    public static final ConfigRegistry INSTANCE = new ConfigRegistry();

    private final Map<ConfigSource, List<TreeConfigData>> configs = new EnumMap<>(ConfigSource.class);

    private ConfigRegistry() {
    }

    /** Takes the manager's trees as the configs from {@code source}, in place of those it had from there. */
    public synchronized void loadFrom(ConfigManager manager, ConfigSource source) {
        List<TreeConfigData> loaded = new ArrayList<>();
        for (Tree tree : manager.trees()) loaded.add(new TreeConfigData(tree));
        configs.put(source, loaded);
    }

    public synchronized Collection<TreeConfigData> getConfigs() {
        List<TreeConfigData> out = new ArrayList<>();
        configs.values().forEach(out::addAll);
        return out;
    }

    public boolean shouldShowModCard(TreeConfigData data) {
        Tree tree = data.getTree();
        return tree.getTitle() != null && tree.getMetadata("hidden") == null;
    }
}
