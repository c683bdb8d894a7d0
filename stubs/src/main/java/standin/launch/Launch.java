/*
 * The stand-in host's launcher: `Launch <fabric|neoforge> <client|server> [--gameDir DIR] [--name NAME]
 * [--host HOST] [--port PORT]`. It boots the served Mixin library and MixinExtras, adds the mixin configs
 * that the mods' metadata lists for this side, and starts the host inside the transforming class loader.
 * Each --key value becomes the setting standin.key.
 */
package standin.launch;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        if (args.length < 2 || !List.of("fabric", "neoforge").contains(args[0]) || !List.of("client", "server").contains(args[1])) {
            System.err.println("Usage: Launch <fabric|neoforge> <client|server> [--gameDir DIR] [--name NAME] [--host HOST] [--port PORT]");
            System.exit(2);
        }
        System.setProperty("standin.loader", args[0]);
        System.setProperty("standin.side", args[1]);
        for (int i = 2; i + 1 < args.length; i += 2) {
            System.setProperty("standin." + args[i].replaceFirst("^--", ""), args[i + 1]);
        }
        ClassLoader game = boot(args[0].equals("fabric"), args[1].equals("client"));
        Method main = Class.forName("standin.host.Host", true, game).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Boots Mixin with the mods' configs for this side and returns the class loader that applies them. */
    public static ClassLoader boot(boolean fabric, boolean client) throws Exception {
        TransformingClassLoader loader = new TransformingClassLoader(Launch.class.getClassLoader());
        MixinService.loader = loader;
        System.setProperty("mixin.service", MixinService.class.getName());
        System.setProperty("mixin.env.disableRefMap", "true");
        MixinBootstrap.init();
        loader.transformer = MixinService.createTransformer();
        MixinExtrasBootstrap.init();
        MixinEnvironment.getDefaultEnvironment().setSide(client ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
        for (String config : fabric ? fabricMixinConfigs(client) : neoForgeMixinConfigs()) {
            Mixins.addConfiguration(config);
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }

    /** The "mixins" of every fabric.mod.json, leaving out those for the other side. */
    private static List<String> fabricMixinConfigs(boolean client) throws Exception {
        List<String> out = new ArrayList<>();
        Enumeration<URL> files = Launch.class.getClassLoader().getResources("fabric.mod.json");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                if (!json.has("mixins")) continue;
                for (JsonElement e : json.getAsJsonArray("mixins")) {
                    if (!e.isJsonObject()) {
                        out.add(e.getAsString());
                        continue;
                    }
                    String env = e.getAsJsonObject().has("environment") ? e.getAsJsonObject().get("environment").getAsString() : "*";
                    if (env.equals("*") || env.equals(client ? "client" : "server")) out.add(e.getAsJsonObject().get("config").getAsString());
                }
            }
        }
        return out;
    }

    /** The [[mixins]] configs of every META-INF/neoforge.mods.toml. */
    private static List<String> neoForgeMixinConfigs() throws Exception {
        List<String> out = new ArrayList<>();
        Enumeration<URL> files = Launch.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                Config toml = new TomlParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
                List<Config> mixins = toml.getOrElse("mixins", List.of());
                for (Config mixin : mixins) out.add(mixin.get("config"));
            }
        }
        return out;
    }
}
