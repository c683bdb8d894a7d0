/*
 * Part of the stand-in host: the client. It opens on the title screen, takes the player's commands
 * from the console (input, see ClientInput; what the screen shows, `screen [text]` and `shot FILE`;
 * Mod Menu's list, `modmenu [MODID]`; Options > Controls > Key Binds, `keybinds`), and joins worlds:
 * a singleplayer world with its integrated server in this process, or a dedicated server over loopback.
 */
package standin.host;

import com.terraformersmc.modmenu.ModMenu;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import javax.imageio.ImageIO;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.GuiRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.controls.KeyBindsScreen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.state.gui.GuiRenderState;
import net.minecraft.client.renderer.state.gui.GuiTextRenderState;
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
        HostCommands.client(minecraft, () -> connection);
        Console.register("singleplayer", "", minecraft::execute, args -> singleplayer());
        Console.register("connect", "HOST:PORT", minecraft::execute, ClientHost::connect);
        Console.register("leave", "", minecraft::execute, args -> leave());
        Console.register("disconnect", "", minecraft::execute, args -> leave());
        Console.register("quit", "", minecraft::execute, args -> quit());
        Console.register("screen", "[text]", minecraft::execute, ClientHost::screen);
        Console.register("shot", "FILE", minecraft::execute, ClientHost::shot);
        Console.register("sounds", "", minecraft::execute, args -> sounds());
        if ("fabric".equals(System.getProperty("standin.loader"))) Console.register("modmenu", "[MODID]", minecraft::execute, ClientHost::modMenu);
        ClientInput input = new ClientInput(minecraft);
        Console.register("key", "press NAME | release NAME | NAME[+NAME...]", minecraft::execute, input::key);
        Console.register("type", "TEXT", minecraft::execute, input::type);
        Console.register("mouse", "move|press|release|click|drag X Y [BUTTON] | scroll X Y AMOUNT", minecraft::execute, input::mouse);
        WorldCommands.register(() -> integrated, true);
        Console.register("focus", "lost|gained", minecraft::execute, input::focus);
        Console.register("keybinds", "", minecraft::execute, args -> minecraft.gui.setScreen(new KeyBindsScreen(minecraft.gui.screen(), minecraft.options)));
        minecraft.gui.setScreen(new TitleScreen());
        Console.out("Title screen");
        Console.readStdin(() -> minecraft.execute(ClientHost::quit));
        minecraft.run();
    }

    private static void quit() {
        if (connection != null) leave();
        minecraft.stop();
    }

    public static void singleplayer() {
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
            // Unlike the game's own address parsing, which falls back to port 25565, an address
            // with no colon fails here: lastIndexOf gives -1, substring throws, and the catch
            // prints the error.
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
                        // The client's level is a ClientWorld in which every block reads as air
                        // and the game time stays 0, where the real client fills its level with
                        // the chunks the server sends.
                        minecraft.level = new ClientWorld();
                        minecraft.gui.setScreen(null);
                        Host.hooks().clientJoined(listener);
                    });
                    case Link.PAYLOAD -> {
                        // Handled on the client thread, in order after the WELCOME before it; printed once
                        // handed on, so work the handler queues comes before the next typed command.
                        CustomPacketPayload payload = joining.decode(body);
                        minecraft.execute(() -> {
                            Host.hooks().clientReceived(payload);
                            Console.out("Payload received: " + payload.type().id());
                        });
                    }
                    // Command replies arrive as TEXT frames and go straight to stdout, not into
                    // the chat display where the game shows system messages.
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
        // The player's name is the setting standin.name, else "Player", not the signed-in
        // account's name that the game sends when it logs in.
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
        minecraft.level = null;
        if (listener != null) Host.hooks().clientLeft(listener);
        Console.out("Left the world");
        minecraft.gui.setScreen(null);
        if (integrated != null) {
            integrated.stop();
            integrated = null;
            minecraft.setSingleplayerServer(null);
        }
    }

    /** The screen's class and title, as the host prints it: {@code TitleScreen "Title Screen"}. */
    public static String describe(Screen screen) {
        String name = screen.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1) + " \"" + screen.getTitle().getString() + "\"";
    }

    /** Prints the open screen and its widgets, and with "text" the text its frame draws, at GUI coordinates. */
    private static void screen(String args) {
        Screen screen = minecraft.gui.screen();
        GuiRenderState frame = minecraft.render();
        if (screen == null) {
            Console.out("Screen: none");
            return;
        }
        Console.out("Screen: " + describe(screen));
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget widget)) continue;
            String name = widget.getClass().getName();
            Console.out("  widget " + name.substring(name.lastIndexOf('.') + 1) + " \"" + widget.getMessage().getString() + "\" at "
                    + widget.getX() + "," + widget.getY() + " " + widget.getWidth() + "x" + widget.getHeight()
                    + (widget.active ? "" : " inactive") + (widget.visible ? "" : " hidden")
                    + (widget.getTooltip() == null ? "" : " tooltip \"" + widget.getTooltip().message().getString() + "\""));
        }
        Console.out("  cursor " + frame.cursor().name());
        if (!args.equals("text")) return;
        for (GuiRenderState.Drawn drawn : frame.inDrawOrder()) {
            if (!(drawn.state() instanceof GuiTextRenderState text)) continue;
            ScreenRectangle at = text.bounds();
            Console.out("  text \"" + text.text() + "\" at " + at.left() + "," + at.top() + " " + at.width() + "x" + at.height());
        }
    }

    /** Draws the current frame and writes it to a PNG file. */
    private static void shot(String file) {
        if (file.isEmpty()) throw new IllegalArgumentException("Usage: shot FILE");
        Path path = Path.of(file).toAbsolutePath();
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
            // Unlike the game's screenshot, which copies the whole framebuffer, this draws only
            // the frame's GUI render state, so no world appears behind the screen.
            ImageIO.write(new GuiRenderer(minecraft.getWindow()).draw(minecraft.render()), "png", path.toFile());
            Console.out("Shot written: " + path);
        } catch (IOException e) {
            Console.out("Couldn't write the shot " + path + ": " + e);
        }
    }

    /** The sounds playing, with their volume, how much of each was read and how loud it was. */
    private static void sounds() {
        var lines = minecraft.getSoundManager().describe();
        if (lines.isEmpty()) Console.out("No sounds playing");
        lines.forEach(Console::out);
    }

    /** Mod Menu's list: the mods with a config screen; with a mod id, opens its screen over the one open. */
    private static void modMenu(String modId) {
        if (modId.isEmpty()) {
            FabricLoader.getInstance().getAllMods().stream()
                    .map(ModContainer::getMetadata)
                    .filter(mod -> ModMenu.hasConfigScreen(mod.getId()))
                    .sorted(Comparator.comparing(mod -> mod.getId()))
                    .forEach(mod -> Console.out("Mod Menu: " + mod.getId() + " (" + mod.getName() + ")"));
            return;
        }
        Screen screen = ModMenu.getConfigScreen(modId, minecraft.gui.screen());
        if (screen == null) Console.out("Mod Menu: " + modId + " has no config screen");
        else minecraft.gui.setScreen(screen);
    }
}
