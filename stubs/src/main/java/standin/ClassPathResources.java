/*
 * Part of the stand-in host: the client's resources as the class path holds them, the way the game
 * reads the assets folder of every mod: the resource NAMESPACE:PATH is the file assets/NAMESPACE/PATH.
 */
package standin;

import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class ClassPathResources implements ResourceManager {
    @Override
    public Optional<Resource> getResource(Identifier id) {
        URL url = ClassPathResources.class.getClassLoader().getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url));
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> out = new TreeMap<>();
        ClassPathFiles.forEach("assets", (name, file) -> {
            // NAMESPACE/PATH inside the assets folder
            int slash = name.indexOf('/');
            if (slash < 0 || !name.startsWith(path + "/", slash + 1)) return;
            Identifier id = Identifier.tryParse(name.substring(0, slash) + ":" + name.substring(slash + 1));
            if (id == null || !filter.test(id) || out.containsKey(id)) return;
            try {
                out.put(id, new Resource(file.toUri().toURL()));
            } catch (IOException e) {
                // a file the class path lists always has a URL
            }
        });
        return out;
    }
}
