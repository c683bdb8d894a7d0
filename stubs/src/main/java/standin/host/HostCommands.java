/*
 * Part of the stand-in host: typed commands. On the client, `/COMMAND` runs the command on the world's
 * server as the player and `suggest /COMMAND` lists the completions for its last word; both cross the
 * connection as a COMMAND frame, and the replies come back as TEXT frames. The player's permission
 * level is the client's setting standin.op (--op LEVEL), by default 4, as for the owner of a
 * singleplayer world with cheats on. On a dedicated server the same console lines run as the server
 * itself, an operator with permission level 4.
 */
package standin.host;

import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

final class HostCommands {
    private HostCommands() {
    }

    /** The client's console lines; {@code connection} gives the connection to the world, if any. */
    static void client(Minecraft minecraft, Supplier<@Nullable HostConnection> connection) {
        Console.register("/", "COMMAND", minecraft::execute, line -> send(connection.get(), false, line));
        Console.register("suggest", "/COMMAND", minecraft::execute, line -> send(connection.get(), true, line));
    }

    private static void send(@Nullable HostConnection connection, boolean suggest, String line) {
        if (connection == null) {
            Console.out("Not in a world");
            return;
        }
        int level = Integer.getInteger("standin.op", 4);
        connection.link().send(Link.COMMAND, HostConnection.write(out -> {
            out.writeBoolean(suggest);
            out.writeByte(level);
            out.writeUTF(line);
        }));
    }

    /** A COMMAND frame from a player's client, on the server thread: the replies go back over its link. */
    static void received(MinecraftServer server, ServerLevel world, Link link, byte[] body) {
        HostConnection.read(body, in -> {
            boolean suggest = in.readBoolean();
            int level = in.readByte();
            String line = in.readUTF();
            CommandSource player = message -> {
                if (link.isOpen()) link.send(Link.TEXT, message.getString().getBytes(StandardCharsets.UTF_8));
            };
            run(server, new CommandSourceStack(player, level, server, world), player, suggest, line);
            return null;
        });
    }

    /** The dedicated server's console lines. */
    static void dedicated(MinecraftServer server, ServerLevel world) {
        CommandSource console = message -> Console.out(message.getString());
        CommandSourceStack operator = new CommandSourceStack(console, 4, server, world);
        Console.register("/", "COMMAND", server, line -> run(server, operator, console, false, line));
        Console.register("suggest", "/COMMAND", server, line -> run(server, operator, console, true, line));
    }

    private static void run(MinecraftServer server, CommandSourceStack source, CommandSource replies, boolean suggest, String line) {
        if (!suggest) {
            server.getCommands().performPrefixedCommand(source, line);
            return;
        }
        var dispatcher = server.getCommands().getDispatcher();
        String command = line.startsWith("/") ? line.substring(1) : line;
        var suggestions = dispatcher.getCompletionSuggestions(dispatcher.parse(command, source)).join().getList();
        replies.sendSystemMessage(Component.literal(suggestions.isEmpty() ? "No suggestions" : "Suggestions: " + String.join(", ", suggestions)));
    }
}
