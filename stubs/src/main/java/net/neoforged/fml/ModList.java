/*
 * Stand-in for FML's ModList: the mods of every META-INF/neoforge.mods.toml on the class path, read
 * with night-config, in class path order.
 */
package net.neoforged.fml;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.jarcontents.JarContents;
import net.neoforged.neoforgespi.language.IConfigurable;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;
import net.neoforged.neoforgespi.locating.IModFile;

import standin.ClassPathFiles;

public final class ModList {
    private static ModList instance;

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, Path> roots = new LinkedHashMap<>();
    /** For each mod, the mods it loads after: its AFTER dependencies, and those that name it BEFORE. */
    private final Map<String, List<String>> after = new LinkedHashMap<>();

    private ModList() {
        try {
            Enumeration<URL> files = ModList.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                Path file = ClassPathFiles.path(files.nextElement());
                Path root = file.getParent().getParent();
                UnmodifiableConfig toml;
                try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                    toml = new TomlParser().parse(reader).unmodifiable();
                }
                IModFileInfo owner = new FileInfo(toml, root);
                List<UnmodifiableConfig> entries = toml.getOrElse("mods", List.of());
                for (UnmodifiableConfig entry : entries) {
                    Info info = new Info(entry, toml, owner);
                    // When a mod id comes up again, this stub skips it and keeps the first on the
                    // class path; FML stops loading with a duplicate mod error.
                    if (mods.putIfAbsent(info.getModId(), new ModContainer(info)) == null) roots.put(info.getModId(), root);
                }
                UnmodifiableConfig dependencies = toml.get("dependencies");
                if (dependencies != null) {
                    for (String modId : dependencies.valueMap().keySet()) {
                        List<UnmodifiableConfig> list = dependencies.getOrElse(List.of(modId), List.of());
                        for (UnmodifiableConfig dependency : list) {
                            String other = dependency.get("modId");
                            // Only the ordering of a dependency is read; FML also checks its
                            // version range and whether the dependency is required.
                            String ordering = dependency.getOrElse("ordering", "NONE");
                            if (ordering.equals("AFTER")) after.computeIfAbsent(modId, k -> new ArrayList<>()).add(other);
                            if (ordering.equals("BEFORE")) after.computeIfAbsent(other, k -> new ArrayList<>()).add(modId);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static synchronized ModList get() {
        if (instance == null) instance = new ModList();
        return instance;
    }

    public boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    /** The mods in load order: class path order, each after the mods its dependencies order it after. */
    public List<ModContainer> getSortedMods() {
        List<ModContainer> sorted = new ArrayList<>();
        for (String modId : mods.keySet()) place(modId, sorted, new ArrayList<>());
        return sorted;
    }

    private void place(String modId, List<ModContainer> sorted, List<String> placing) {
        ModContainer mod = mods.get(modId);
        // A dependency that is not loaded is passed over, and an ordering cycle is broken where it
        // closes, both without a word; FML stops loading on a missing required dependency or a
        // cycle.
        if (mod == null || sorted.contains(mod) || placing.contains(modId)) return;
        placing.add(modId);
        for (String first : after.getOrDefault(modId, List.of())) place(first, sorted, placing);
        sorted.add(mod);
    }

    /** Where a mod's files are: its jar or class folder. */
    public Path root(String modId) {
        return roots.get(modId);
    }

    private record Table(UnmodifiableConfig config) implements IConfigurable {
        @Override
        public <T> Optional<T> getConfigElement(String... key) {
            return config.getOptional(Arrays.asList(key));
        }
    }

    private record FileInfo(UnmodifiableConfig toml, Path root) implements IModFileInfo {
        @Override
        public IConfigurable getConfig() {
            return new Table(toml);
        }

        @Override
        public String getLicense() {
            // A missing license gives an empty string in this stub; FML rejects a mods file that
            // has none.
            return toml.getOrElse("license", "");
        }

        @Override
        public IModFile getFile() {
            return () -> new JarContents(root);
        }
    }

    private record Info(UnmodifiableConfig entry, UnmodifiableConfig toml, IModFileInfo getOwningFile) implements IModInfo {
        @Override
        public String getModId() {
            return entry.get("modId");
        }

        @Override
        public String getDisplayName() {
            return entry.getOrElse("displayName", getModId());
        }

        @Override
        public String getDescription() {
            return entry.getOrElse("description", "");
        }

        @Override
        public Object getVersion() {
            return entry.getOrElse("version", "0");
        }

        @Override
        public IConfigurable getConfig() {
            return new Table(entry);
        }

        @Override
        public Map<String, Object> getModProperties() {
            UnmodifiableConfig properties = toml.get(List.of("modproperties", getModId()));
            return properties == null ? Map.of() : properties.valueMap();
        }

        @Override
        public Optional<String> getLogoFile() {
            Optional<String> own = entry.getOptional("logoFile");
            return own.isPresent() ? own : toml.getOptional("logoFile");
        }
    }
}
