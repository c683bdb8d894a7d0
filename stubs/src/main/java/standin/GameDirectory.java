/*
 * Part of the stand-in host: the game directory, the setting standin.gameDir (else the working directory).
 */
package standin;

import java.nio.file.Path;

public final class GameDirectory {
    private GameDirectory() {
    }

    public static Path get() {
        return Path.of(System.getProperty("standin.gameDir", ".")).toAbsolutePath().normalize();
    }
}
