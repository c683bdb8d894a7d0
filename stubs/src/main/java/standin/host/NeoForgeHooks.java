/*
 * Part of the stand-in host: NeoForge's side of it, the mod loading of FML. It constructs every @Mod
 * class of the mods in the neoforge.mods.toml files (dist=CLIENT ones only on the client) with their
 * own mod bus and container, posts the mod-bus events the loader posts at load, and posts NeoForge's
 * game events at the moments the host reaches.
 */
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.config.ModConfigs;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

final class NeoForgeHooks implements LoaderHooks {
    void loadMods(boolean client) throws Exception {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        List<IEventBus> modBuses = new ArrayList<>();
        for (ModContainer mod : ModList.get().getSortedMods()) {
            IEventBus bus = BusBuilder.builder().build();
            modBuses.add(bus);
            List<Class<?>> entries = new ArrayList<>();
            for (String name : modClasses(ModList.get().root(mod.getModId()), mod.getModId())) {
                Class<?> cls = Class.forName(name, true, Thread.currentThread().getContextClassLoader());
                Mod annotation = cls.getAnnotation(Mod.class);
                if (!List.of(annotation.dist()).contains(dist)) continue;
                // the classes for every side come before the side-only ones
                if (annotation.dist().length > 1) entries.add(0, cls);
                else entries.add(cls);
            }
            for (Class<?> cls : entries) {
                Console.out("Mod constructed: " + cls.getName());
                construct(cls, bus, mod, dist);
            }
        }
        modBuses.forEach(bus -> bus.post(new RegisterPayloadHandlersEvent()));
        new PayloadRegistrar("1").playToClient(ConfigFilePayload.TYPE, ConfigFilePayload.CODEC,
                (payload, context) -> context.enqueueWork(() -> ModConfigs.acceptSynced(payload.fileName(), payload.toml())));
        if (client) {
            Console.register("mods", "[MODID]", task -> Minecraft.getInstance().execute(task), NeoForgeHooks::modsList);
            FMLClientSetupEvent setup = new FMLClientSetupEvent();
            modBuses.forEach(bus -> bus.post(setup));
            setup.runEnqueuedWork();
        }
    }

    /** NeoForge's mods list: the loaded mods, and a mod's config screen opened through its IConfigScreenFactory. */
    private static void modsList(String modId) {
        if (modId.isEmpty()) {
            for (ModContainer mod : ModList.get().getSortedMods()) {
                boolean config = mod.getCustomExtension(IConfigScreenFactory.class).isPresent();
                Console.out("  " + mod.getModId() + " \"" + mod.getModInfo().getDisplayName() + "\" " + mod.getModInfo().getVersion() + (config ? " [config]" : ""));
            }
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        ModList.get().getModContainerById(modId).flatMap(mod -> mod.getCustomExtension(IConfigScreenFactory.class).map(f -> f.createScreen(mod, minecraft.gui.screen())))
                .ifPresentOrElse(minecraft.gui::setScreen, () -> Console.out("No config screen for " + modId));
    }

    /** The @Mod classes with this mod id under a mod's root, read from their class files. */
    private static List<String> modClasses(Path root, String modId) throws IOException {
        List<String> out = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).sorted().toList()) {
                try (InputStream in = Files.newInputStream(file)) {
                    String[] found = new String[2];
                    new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                        @Override
                        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                            found[0] = name.replace('/', '.');
                        }

                        @Override
                        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                            if (!descriptor.equals("Lnet/neoforged/fml/common/Mod;")) return null;
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visit(String name, Object value) {
                                    if (name.equals("value")) found[1] = (String) value;
                                }
                            };
                        }
                    }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                    if (modId.equals(found[1])) out.add(found[0]);
                }
            }
        }
        return out;
    }

    /** Calls the constructor, handing it the mod bus, container and dist it asks for. */
    private static void construct(Class<?> cls, IEventBus bus, ModContainer mod, Dist dist) throws Exception {
        Constructor<?> constructor = cls.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) args[i] = bus;
            else if (types[i] == ModContainer.class) args[i] = mod;
            else if (types[i] == Dist.class) args[i] = dist;
            else throw new IllegalStateException(cls.getName() + " asks for a " + types[i].getName() + " the loader doesn't give");
        }
        constructor.setAccessible(true);
        constructor.newInstance(args);
    }

    /** NeoForge's own payload: a server config file, sent to a client joining a dedicated server. */
    record ConfigFilePayload(String fileName, String toml) implements CustomPacketPayload {
        static final Type<ConfigFilePayload> TYPE = new Type<>(Identifier.fromNamespaceAndPath("neoforge", "config_file"));
        static final StreamCodec<ByteBuf, ConfigFilePayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.stringUtf8(256), ConfigFilePayload::fileName, ByteBufCodecs.stringUtf8(1 << 20), ConfigFilePayload::toml, ConfigFilePayload::new);

        @Override
        public Type<ConfigFilePayload> type() {
            return TYPE;
        }
    }

    private static void post(Event event) {
        NeoForge.EVENT_BUS.post(event);
    }

    @Override
    public StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec(boolean clientbound, Identifier id) {
        // Serverbound ids always give null here, so nothing can be sent to the server through
        // these hooks. NeoForge itself also registers payloads that go to the server.
        PayloadRegistrar.Registration registration = clientbound ? PayloadRegistrar.TO_CLIENT.get(id) : null;
        return registration == null ? null : registration.codec();
    }

    @Override
    public Set<Identifier> clientReceives() {
        return PayloadRegistrar.TO_CLIENT.keySet();
    }

    @Override
    public void serverStarted(MinecraftServer server) {
        ModConfigs.loadServerConfigs();
        post(new ServerStartedEvent(server));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        post(new ServerStoppedEvent());
        ModConfigs.unloadServerConfigs();
    }

    @Override
    public void playerJoined(ServerGamePacketListenerImpl listener, MinecraftServer server) {
        if (Minecraft.getInstance() == null) {
            for (ModConfig config : ModConfigs.getConfigSet(ModConfig.Type.SERVER)) {
                if (config.getSpec() instanceof ModConfigSpec spec && spec.isLoaded()) listener.send(new ConfigFilePayload(config.getFileName(), spec.toToml()));
            }
        }
        post(new PlayerEvent.PlayerLoggedInEvent(listener.getPlayer()));
    }

    @Override
    public void clientJoined(ClientPacketListener listener) {
        post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    @Override
    public void clientLeft(ClientPacketListener listener) {
        post(new ClientPlayerNetworkEvent.LoggingOut());
        if (!Minecraft.getInstance().isLocalServer()) ModConfigs.unloadServerConfigs();
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void clientReceived(CustomPacketPayload payload) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.TO_CLIENT.get(payload.type().id());
        if (registration == null) return;
        ((IPayloadHandler) registration.handler()).handle(payload, task -> Minecraft.getInstance().execute(task));
    }
}
