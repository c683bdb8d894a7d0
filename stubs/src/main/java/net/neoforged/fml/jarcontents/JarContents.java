/*
 * Stand-in for FML's JarContents: the files inside a mod's jar (or class folder).
 */
package net.neoforged.fml.jarcontents;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class JarContents {
    private final Path root;

    public JarContents(Path root) {
        this.root = root;
    }

    public boolean containsFile(String path) {
        return Files.isRegularFile(root.resolve(path));
    }

    public InputStream openFile(String path) throws IOException {
        return Files.newInputStream(root.resolve(path));
    }
}
