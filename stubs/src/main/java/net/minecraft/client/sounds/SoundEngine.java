/*
 * Stand-in for Minecraft's SoundEngine: plays sound instances on channels. There is no sound device:
 * each channel reads its sound's stream at the pace it would play, on the engine's own thread (see
 * Channel), and the host prints each sound as it starts and stops. tick ticks the tickable sounds and
 * lets go of those that stopped or whose stream ended.
 */
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

import standin.host.Console;

public class SoundEngine {
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new ConcurrentHashMap<>();
    private final SoundBufferLibrary soundBuffers;
    private int nextSource = 1;

    public SoundEngine(SoundBufferLibrary soundBuffers) {
        this.soundBuffers = soundBuffers;
        Thread thread = new Thread(this::pumpChannels, "Sound engine");
        thread.setDaemon(true);
        thread.start();
    }

    private void pumpChannels() {
        try {
            while (true) {
                for (ChannelAccess.ChannelHandle handle : instanceToChannel.values()) handle.channel.pump();
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            // the game is closing
        }
    }

    /** Starts the sound's stream on a new channel; a silent sound starts only if it may. */
    public void play(SoundInstance sound) {
        Sound file = sound.getSound();
        if (file == null) return;
        float volume = sound.getVolume() * Minecraft.getInstance().options.getFinalSoundSourceVolume(sound.getSource());
        if (volume <= 0 && !sound.canStartSilent()) return;
        Channel channel = new Channel(nextSource++);
        channel.setVolume(volume);
        instanceToChannel.put(sound, new ChannelAccess.ChannelHandle(channel));
        Console.out("Sound started: " + sound.getLocation() + " from " + file.getPath() + " at volume " + format(volume));
        soundBuffers.getStream(file.getPath(), sound.isLooping()).whenComplete((stream, error) -> {
            if (error == null) {
                channel.attachStream(stream);
            } else {
                Console.out("Sound " + sound.getLocation() + " can't be played: " + error.getMessage());
                channel.stop();
            }
        });
    }

    public boolean isActive(SoundInstance sound) {
        return instanceToChannel.containsKey(sound);
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.remove(sound);
        if (handle == null) return;
        handle.channel.stop();
        stopped(sound, handle.channel);
    }

    public void tick() {
        for (Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry : instanceToChannel.entrySet()) {
            SoundInstance sound = entry.getKey();
            Channel channel = entry.getValue().channel;
            if (sound instanceof TickableSoundInstance tickable && !channel.stopped()) {
                tickable.tick();
                if (tickable.isStopped()) channel.stop();
            }
            if (channel.stopped() && instanceToChannel.remove(sound, entry.getValue())) stopped(sound, channel);
        }
    }

    private static void stopped(SoundInstance sound, Channel channel) {
        Console.out("Sound stopped: " + sound.getLocation() + " after " + String.format(Locale.ROOT, "%.1f", channel.secondsRead()) + " s");
    }

    /** One line per playing sound: its volume, how much of its stream was read and how loud that was. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        instanceToChannel.forEach((sound, handle) -> {
            Channel channel = handle.channel;
            lines.add("Sound playing: " + sound.getLocation() + " at volume " + format(channel.volume())
                    + ", " + String.format(Locale.ROOT, "%.1f", channel.secondsRead()) + " s read, level "
                    + String.format(Locale.ROOT, "%.3f", channel.level()) + (channel.paused() ? ", paused" : ""));
        });
        return lines;
    }

    private static String format(float volume) {
        return String.format(Locale.ROOT, "%.2f", volume);
    }
}
