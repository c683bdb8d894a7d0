/*
 * Stand-in for Minecraft's ChannelAccess: the channels sounds play on. A handle runs work on its
 * channel.
 */
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.function.Consumer;

public class ChannelAccess {
    public static class ChannelHandle {
        final Channel channel;

        public ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public void execute(Consumer<Channel> task) {
            task.accept(channel);
        }
    }
}
