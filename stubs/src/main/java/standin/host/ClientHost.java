/*
 * Part of the stand-in host: the client. It opens on the title screen, takes the player's commands
 * from the console, and joins worlds: a singleplayer world with its integrated server in this
 * process, or a dedicated server over loopback.
 */
package standin.host;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class ClientHost {
    private static Minecraft minecraft;
    private static @Nullable ServerHost integrated;
    private static @Nullable HostConnection connection;

    private ClientHost() {
    }

    static void run(Path gameDir) {
        minecraft = new Minecraft(gameDir.toFile());
        Console.register("singleplayer", "", minecraft::execute, args -> singleplayer());
        Console.register("connect", "HOST:PORT", minecraft::execute, ClientHost::connect);
        Console.register("leave", "", minecraft::execute, args -> leave());
        Console.register("disconnect", "", minecraft::execute, args -> leave());
        Console.register("quit", "", minecraft::execute, args -> quit());
        WorldCommands.register(() -> integrated, true);
        minecraft.gui.setScreen(new TitleScreen());
        Console.out("Title screen");
        Console.readStdin(() -> minecraft.execute(ClientHost::quit));
        minecraft.run();
    }

    private static void quit() {
        if (connection != null) leave();
        minecraft.stop();
    }

    private static void singleplayer() {
        if (connection != null) {
            Console.out("Already in a world");
            return;
        }
        integrated = ServerHost.start();
        minecraft.setSingleplayerServer(integrated.server());
        Link[] link = Link.pair();
        integrated.accept(link[1]);
        join(link[0], "singleplayer world");
    }

    private static void connect(String address) {
        if (connection != null) {
            Console.out("Already in a world");
            return;
        }
        int colon = address.lastIndexOf(':');
        try {
            Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            minecraft.setCurrentServer(new ServerData(address, address));
            join(Link.socket(socket), "server " + address);
        } catch (IOException | RuntimeException e) {
            Console.out("Couldn't connect to " + address + ": " + e);
        }
    }

    private static void join(Link link, String where) {
        HostConnection joining = new HostConnection(link, true);
        connection = joining;
        link.start(new Link.Receiver() {
            @Override
            public void frame(int kind, byte[] body) {
                switch (kind) {
                    case Link.WELCOME -> minecraft.execute(() -> {
                        ClientPacketListener listener = new ClientPacketListener(joining);
                        minecraft.setConnection(listener);
                        Console.out("Joined the " + where);
                        Host.hooks().clientJoined(listener);
                    });
                    case Link.PAYLOAD -> {
                        // Handled on the client thread, in order after the WELCOME before it.
                        CustomPacketPayload payload = joining.decode(body);
                        minecraft.execute(() -> {
                            Console.out("Payload received: " + payload.type().id());
                            Host.hooks().clientReceived(payload);
                        });
                    }
                    case Link.TEXT -> Console.out(new String(body, java.nio.charset.StandardCharsets.UTF_8));
                    default -> Console.out("Unexpected frame " + kind);
                }
            }

            @Override
            public void closed() {
                minecraft.execute(() -> {
                    if (connection == joining) left();
                });
            }
        });
        String name = System.getProperty("standin.name", "Player");
        link.send(Link.HELLO, HostConnection.write(out -> {
            out.writeUTF(name);
            var channels = Host.hooks().clientReceives();
            out.writeInt(channels.size());
            for (Identifier id : channels) out.writeUTF(id.toString());
        }));
    }

    private static void leave() {
        if (connection == null) {
            Console.out("Not in a world");
            return;
        }
        connection.disconnect();
        left();
    }

    /** The client's side of leaving: the loader's event, then the integrated server stops. */
    private static void left() {
        ClientPacketListener listener = minecraft.getConnection();
        connection = null;
        minecraft.setConnection(null);
        minecraft.setCurrentServer(null);
        if (listener != null) Host.hooks().clientLeft(listener);
        Console.out("Left the world");
        if (integrated != null) {
            integrated.stop();
            integrated = null;
            minecraft.setSingleplayerServer(null);
        }
    }
}
