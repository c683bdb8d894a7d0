/*
 * Plays a sound file, named by a resource namespace and path, through Minecraft's sound manager as
 * a non-positional, tickable sound, and lets callers change, pause or stop it later. Callers only
 * hold the returned Object, and every other method checks that it is an Instance before acting.
 * Volume and pause changes go straight to the sound's OpenAL channel, found through accessor
 * mixins on the sound engine's channel map.
 */
package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.mixin.client.ChannelAccessor;
import com.ixrolio.dungeonconfig.mixin.client.SoundEngineAccessor;
import com.ixrolio.dungeonconfig.mixin.client.SoundManagerAccessor;
import com.mojang.blaze3d.audio.Channel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.sounds.WeighedSoundEvents;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.util.valueproviders.ConstantFloat;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.SOFTDirectChannels;

/** Minecraft sound-engine calls shared by the GUI audio players. */
public final class DungeonsAudio {
    private DungeonsAudio() {}

    /**
     * Non-looping sound with no attenuation, positioned relative to the listener, so it plays at
     * the same level wherever the player stands.
     */
    private static final class Instance extends AbstractSoundInstance implements TickableSoundInstance {
        private final Identifier stream;
        private boolean stopped;

        Instance(Identifier id, Identifier stream, SoundSource source) {
            super(id, source, RandomSource.create());
            this.stream = stream;
            this.attenuation = SoundInstance.Attenuation.NONE;
            this.relative = true;
            this.looping = false;
            // Starts silent; play sets the real volume right after construction.
            this.volume = 0.0f;
        }

        @Override
        public WeighedSoundEvents getOrResolve(SoundManager manager) {
            // Ignores the registered sound events and builds a Sound pointing directly at the
            // stream path, with a fixed volume and pitch of 1.
            this.sound = new Sound(this.stream, ConstantFloat.of(1.0f), ConstantFloat.of(1.0f), 1,
                    Sound.Type.FILE, true, false, 16);
            return new WeighedSoundEvents(this.identifier, null);
        }

        void setVolume(float v) {
            this.volume = v;
        }

        @Override
        public boolean canStartSilent() {
            // Lets the engine start the sound even while its volume is 0, so playback can begin
            // from silence.
            return true;
        }

        @Override
        public boolean isStopped() {
            // Set only by stop; once true, the engine drops this tickable sound.
            return this.stopped;
        }

        @Override
        public void tick() {
            // Each engine tick is handed to DungeonsMusic with this instance.
            DungeonsMusic.tick(this);
        }
    }

    @Nullable
    static Object play(String namespace, String path, float volume) {
        return play(namespace, path, volume, SoundSource.MASTER);
    }

    @Nullable
    static Object play(String namespace, String path, float volume, SoundSource source) {
        // Every sound uses the event name dungeonsui_music in the given namespace; only the stream
        // path differs.
        Instance instance = new Instance(Identifier.fromNamespaceAndPath(namespace, "dungeonsui_music"),
                Identifier.fromNamespaceAndPath(namespace, path), source);
        instance.setVolume(volume);
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        sounds.play(instance);
        // Returns null when the engine did not start the sound, so callers never hold a handle
        // that was never playing.
        if (!sounds.isActive(instance)) return null;
        ChannelAccess.ChannelHandle handle = channel(instance);
        // Where the extension exists, OpenAL is asked to send the stream's channels straight to
        // the output instead of spatialising them.
        if (handle != null) handle.execute(DungeonsAudio::directChannels);
        return instance;
    }

    @Nullable
    private static ChannelAccess.ChannelHandle channel(Instance instance) {
        SoundManager sounds = Minecraft.getInstance().getSoundManager();
        // Looks the instance up in the engine's instance-to-channel map through accessor mixins;
        // the result is null when the sound has no channel.
        return ((SoundEngineAccessor) ((SoundManagerAccessor) sounds).dungeonconfig$engine())
                .dungeonconfig$channels().get(instance);
    }

    private static void directChannels(Channel channel) {
        try {
            if (!AL10.alIsExtensionPresent("AL_SOFT_direct_channels")) return;
            int source = ((ChannelAccessor) channel).dungeonconfig$source();
            AL10.alSourcei(source, SOFTDirectChannels.AL_DIRECT_CHANNELS_SOFT, 1);
        } catch (Throwable ignored) {
        }
    }

    static void volume(Object instance, float volume) {
        if (!(instance instanceof Instance i)) return;
        i.setVolume(volume);
        // The stored volume is updated first, even when there is no channel to apply it to.
        ChannelAccess.ChannelHandle handle = channel(i);
        if (handle == null) return;
        // Volume is clamped to 0..1 and scaled by the player's setting for the source; volume 1.5
        // with a 50% setting gives gain 0.5.
        float gain = Math.max(0f, Math.min(1f, volume))
                * Minecraft.getInstance().options.getFinalSoundSourceVolume(i.getSource());
        handle.execute(channel -> channel.setVolume(gain));
    }

    /** Pauses or resumes the sound's OpenAL channel. */
    static void pause(Object instance, boolean paused) {
        if (!(instance instanceof Instance i)) return;
        ChannelAccess.ChannelHandle handle = channel(i);
        if (handle != null) handle.execute(paused ? Channel::pause : Channel::unpause);
    }

    static void stop(Object instance) {
        if (!(instance instanceof Instance i)) return;
        // The flag is set before stopping, so isStopped already reports true.
        i.stopped = true;
        Minecraft.getInstance().getSoundManager().stop(i);
    }

    static boolean playing(Object instance) {
        return instance instanceof Instance i && Minecraft.getInstance().getSoundManager().isActive(i);
    }

    static void stopVanillaMusic() {
        Minecraft.getInstance().getMusicManager().stopPlaying();
    }

    static boolean paused() {
        return Minecraft.getInstance().isPaused();
    }
}
