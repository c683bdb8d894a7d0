/*
 * Part of the stand-in host: its start inside the transforming class loader. It makes the game
 * directory, fills the game's registries, runs the loader's entry points, then runs the client or
 * the dedicated server.
 */
package standin.host;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.Bootstrap;

import standin.GameDirectory;

public final class Host {
    private static LoaderHooks hooks;

    private Host() {
    }

    public static LoaderHooks hooks() {
        return hooks;
    }

    public static void main(String[] args) throws Exception {
        boolean client = "client".equals(System.getProperty("standin.side"));
        Path gameDir = GameDirectory.get();
        Files.createDirectories(gameDir);
        Bootstrap.bootStrap();
        if ("neoforge".equals(System.getProperty("standin.loader"))) {
            NeoForgeHooks neoForge = new NeoForgeHooks();
            hooks = neoForge;
            neoForge.loadMods(client);
        } else {
            FabricHooks fabric = new FabricHooks();
            hooks = fabric;
            fabric.runEntryPoints(client);
        }
        RegistryCommands.register(client);
        if (client) {
            ClientHost.run(gameDir);
        } else {
            ServerHost.runDedicated();
        }
        System.exit(0);
    }
}
