/*
 * Stand-in for Minecraft's Options: the client's key mappings and sound volumes, loaded from and saved
 * to options.txt in the game directory ("key_NAME:KEY" and "soundCategory_SOURCE:VOLUME" lines).
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping[] keyMappings;
    private final Path file;
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public Options(Path gameDirectory) {
        keyMappings = new KeyMapping[0];
        file = gameDirectory.resolve("options.txt");
        load();
    }

    /** Reads options.txt, when there is one, onto the key mappings and volumes. */
    public void load() {
        if (!Files.isRegularFile(file)) return;
        try {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String name = line.substring(0, colon);
                String value = line.substring(colon + 1);
                for (KeyMapping mapping : keyMappings) {
                    if (name.equals("key_" + mapping.getName())) mapping.setKey(InputConstants.getKey(value));
                }
                for (SoundSource source : SoundSource.values()) {
                    if (name.equals("soundCategory_" + source.name().toLowerCase(Locale.ROOT))) volumes.put(source, Float.parseFloat(value));
                }
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Couldn't read " + file, e);
        }
        KeyMapping.resetMapping();
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        for (KeyMapping mapping : keyMappings) lines.add("key_" + mapping.getName() + ":" + mapping.saveString());
        volumes.forEach((source, volume) -> lines.add("soundCategory_" + source.name().toLowerCase(Locale.ROOT) + ":" + volume));
        try {
            Files.write(file, lines, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The volume a sound of this source plays at: the master volume, times the source's own. */
    public float getFinalSoundSourceVolume(SoundSource source) {
        float master = volumes.getOrDefault(SoundSource.MASTER, 1f);
        return source == SoundSource.MASTER ? master : master * volumes.getOrDefault(source, 1f);
    }
}
