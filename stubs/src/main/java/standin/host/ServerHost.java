/*
 * Part of the stand-in host: runs a server (the integrated one of a singleplayer world, or a dedicated
 * one listening on a loopback port), its world, and the players that join it over a Link.
 */
package standin.host;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.minecraft.commands.Commands;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public final class ServerHost {
    private final MinecraftServer server;
    private final ServerLevel level = new ServerLevel(RegistryDataLoader.load());
    private volatile boolean stopped;

    private ServerHost(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The server's world; touched on the server thread only. */
    public ServerLevel level() {
        return level;
    }

    /** Starts a server thread and fires the loader's server-started event on it. */
    public static ServerHost start() {
        return start(Commands.CommandSelection.INTEGRATED);
    }

    private static ServerHost start(Commands.CommandSelection selection) {
        ServerHost host = new ServerHost(new MinecraftServer("Server thread"));
        host.server.start(selection);
        host.server.execute(() -> {
            Host.hooks().serverStarted(host.server);
            Console.out("Server started");
        });
        return host;
    }

    /** Takes a new connection: the player joins once its HELLO arrives. */
    public void accept(Link link) {
        HostConnection connection = new HostConnection(link, false);
        ServerPlayer[] player = new ServerPlayer[1];
        link.start(new Link.Receiver() {
            @Override
            public void frame(int kind, byte[] body) {
                if (kind == Link.HELLO) {
                    server.execute(() -> player[0] = join(connection, body));
                } else if (kind == Link.PAYLOAD) {
                    Console.out("Payload received on the server: " + connection.decode(body).type().id());
                } else if (kind == Link.COMMAND) {
                    server.execute(() -> HostCommands.received(server, level, link, body));
                }
            }

            @Override
            public void closed() {
                server.execute(() -> {
                    if (player[0] != null && server.getPlayerList().getPlayers().remove(player[0])) {
                        level.removePlayer(player[0]);
                        Console.out("Player left: " + player[0].getName().getString());
                    }
                });
            }
        });
    }

    private ServerPlayer join(HostConnection connection, byte[] hello) {
        return HostConnection.read(hello, in -> {
            ServerPlayer player = new ServerPlayer(level, in.readUTF());
            level.addNewPlayer(player);
            for (int n = in.readInt(); n > 0; n--) connection.remoteChannels.add(Identifier.parse(in.readUTF()));
            ServerGamePacketListenerImpl listener = new ServerGamePacketListenerImpl(connection, player);
            server.getPlayerList().getPlayers().add(player);
            connection.link().send(Link.WELCOME, new byte[0]);
            Console.out("Player joined: " + player.getName().getString());
            Host.hooks().playerJoined(listener, server);
            return player;
        });
    }

    /** Disconnects everyone, fires the server-stopped event on the server thread and waits for it to end. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        server.execute(() -> {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) player.connection.connection.disconnect();
            server.getPlayerList().getPlayers().clear();
            Host.hooks().serverStopped(server);
        });
        server.halt();
        Console.out("Server stopped");
    }

    /** A dedicated server: listens on the settings standin.host (default 127.0.0.1) and standin.port (default 25565, 0 for any free port). */
    static void runDedicated() throws IOException {
        ServerHost host = start(Commands.CommandSelection.DEDICATED);
        HostCommands.dedicated(host.server, host.level);
        WorldCommands.register(() -> host, false);
        String address = System.getProperty("standin.host", "127.0.0.1");
        ServerSocket socket = new ServerSocket(Integer.getInteger("standin.port", 25565), 50, InetAddress.getByName(address));
        Console.register("stop", "", Runnable::run, args -> {
            host.stop();
            System.exit(0);
        });
        Console.register("list", "", host.server, args -> Console.out("Players: " + host.server.getPlayerList().getPlayers().stream()
                .map(p -> p.getName().getString()).toList()));
        Console.out("Listening on " + address + ":" + socket.getLocalPort());
        Console.readStdin(() -> {
            host.stop();
            System.exit(0);
        });
        while (!host.stopped) {
            Socket client = socket.accept();
            host.accept(Link.socket(client));
        }
    }
}
