/*
 * Stand-in for Minecraft's TextureManager: the textures by id. One not registered is loaded from the
 * resource (a PNG) of that id the first time it is asked for, or is the missing texture (magenta and
 * black squares) when there is none.
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextureManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("TextureManager");
    private final Map<Identifier, AbstractTexture> byPath = new ConcurrentHashMap<>();
    private final ResourceManager resources;
    private AbstractTexture missing;

    public TextureManager(ResourceManager resources) {
        this.resources = resources;
    }

    /** Registers a texture under an id; a texture registered there before is closed. */
    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = byPath.put(id, texture);
        if (old != null && old != texture && old != missing) old.close();
    }

    public void release(Identifier id) {
        AbstractTexture old = byPath.remove(id);
        if (old != null && old != missing) old.close();
    }

    public AbstractTexture getTexture(Identifier id) {
        AbstractTexture texture = byPath.get(id);
        if (texture != null) return texture;
        Optional<Resource> resource = resources.getResource(id);
        if (resource.isPresent()) {
            try (InputStream in = resource.get().open()) {
                texture = new DynamicTexture(id::toString, NativeImage.read(in));
                register(id, texture);
                return texture;
            } catch (IOException | RuntimeException e) {
                LOGGER.warn("Couldn't load texture {}: {}", id, e.toString());
            }
        } else {
            LOGGER.warn("Missing texture {}", id);
        }
        register(id, missing());
        return missing;
    }

    private synchronized AbstractTexture missing() {
        if (missing == null) {
            NativeImage image = new NativeImage(16, 16, false);
            for (int y = 0; y < 16; y++) {
                for (int x = 0; x < 16; x++) image.setPixel(x, y, (x < 8) == (y < 8) ? 0xFFF800F8 : 0xFF000000);
            }
            missing = new DynamicTexture(() -> "missing", image);
        }
        return missing;
    }
}
