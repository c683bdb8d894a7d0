/*
 * Part of the stand-in host: lists the files under a folder of every class path root (folders and
 * jars alike), the way the game and its loaders find the data and assets that mods ship.
 */
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

public final class ClassPathFiles {
    private ClassPathFiles() {
    }

    /** Every regular file under {@code folder} in each class path root, in class path order. */
    public static List<Path> list(String folder) {
        List<Path> out = new ArrayList<>();
        forEach(folder, (name, file) -> out.add(file));
        return out;
    }

    /** Every regular file under {@code folder} in each class path root, by its '/'-separated path inside the folder. */
    public static void forEach(String folder, BiConsumer<String, Path> action) {
        try {
            Enumeration<URL> roots = ClassPathFiles.class.getClassLoader().getResources(folder);
            while (roots.hasMoreElements()) {
                Path dir = path(roots.nextElement());
                try (Stream<Path> files = Files.walk(dir)) {
                    for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                        action.accept(dir.relativize(file).toString().replace('\\', '/'), file);
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A URL the class loader gave, as a path, opening the jar's file system when needed. */
    public static Path path(URL url) throws IOException {
        try {
            URI uri = url.toURI();
            if (uri.getScheme().equals("jar")) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.provider().getPath(uri);
            }
            return Path.of(uri);
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }
}
