package com.ixrolio.dungeonconfig.client.ui;

import com.ixrolio.dungeonconfig.mixin.client.ChannelAccessor;
import com.ixrolio.dungeonconfig.mixin.client.SoundEngineAccessor;
import com.ixrolio.dungeonconfig.mixin.client.SoundManagerAccessor;

import net.minecraft.class_1102;
import net.minecraft.class_1111;
import net.minecraft.class_1113;
import net.minecraft.class_1117;
import net.minecraft.class_1144;
import net.minecraft.class_1146;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_3419;
import net.minecraft.class_4224;
import net.minecraft.class_4235;
import net.minecraft.class_5819;
import net.minecraft.class_5862;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;

/**
 * Plays streamed, looping music tracks through the game's sound manager.
 */
public final class DungeonsAudio {
    private DungeonsAudio() {}

    /** A streamed, looping sound whose volume is driven from outside.
     *  Handles not made here are ignored. */
    private static final class Instance extends class_1102 implements class_1117 {
        private final class_2960 stream;
        private boolean stopped;

        Instance(class_2960 id, class_2960 stream, class_3419 source) {
            super(id, source, class_5819.method_43047());
            this.stream = stream;

            // The constructor sets the superclass's playback fields; the volume starts at 0 until
            // play() applies the caller's value through setVolume.
            field_5440 = class_1113.class_1114.field_5478;
            field_18936 = true;
            field_5446 = true;
            field_5442 = 0.0F;
        }

        @Override
        public class_1146 method_4783(class_1144 manager) {
            // Rebuilds the sound from the stream id each time it is resolved, so what plays is the
            // given track path and not the shared "dungeonsui_music" id passed to the superclass.
            field_5444 = new class_1111(stream.toString(), class_5862.method_33908(1.0F),
                    class_5862.method_33908(1.0F), 1, class_1111.class_1112.field_5474, true, false, 16);
            return new class_1146(field_5448, null);
        }

        void setVolume(float v) {
            field_5442 = v;
        }

        @Override
        public boolean method_4785() {
            return true;
        }

        @Override
        public boolean method_4793() {
            return stopped;
        }

        @Override
        public void method_16896() {
            // The engine ticks the instance, and all per-tick behaviour is handed to
            // DungeonsMusic.tick.
            DungeonsMusic.tick(this);
        }
    }

    /** Starts a track in the music category. Null if it did not start. */
    @Nullable
    static Object play(String namespace, String path, float volume) {
        // Defaults to the music source category.
        return play(namespace, path, volume, class_3419.field_15250);
    }

    @Nullable
    static Object play(String namespace, String path, float volume, class_3419 source) {
        // All tracks in a namespace share the same instance id; only the stream path tells them
        // apart.
        Instance instance = new Instance(new class_2960(namespace, "dungeonsui_music"),
                new class_2960(namespace, path), source);
        instance.setVolume(volume);
        class_1144 sounds = class_310.method_1551().method_1483();
        sounds.method_4873(instance);
        // If the manager does not report the instance as active right after play, null is returned
        // and the instance is dropped.
        if (!sounds.method_4877(instance)) {
            return null;
        }

        class_4235.class_4236 handle = channel(instance);
        if (handle != null) {
            // Direct channels are requested on the channel the engine opened for this instance;
            // without a handle the track plays with the default channel handling.
            handle.method_19735(DungeonsAudio::directChannels);
        }
        return instance;
    }

    /** The engine's channel handle for a playing instance, if any. */
    @Nullable
    private static class_4235.class_4236 channel(Instance instance) {
        class_1144 sounds = class_310.method_1551().method_1483();
        // Reaches the engine through the sound manager and looks up its channel map, which is
        // keyed by the instance itself.
        return ((SoundEngineAccessor)((SoundManagerAccessor) sounds).dungeonconfig$engine())
                .dungeonconfig$channels().get(instance);
    }

    /** OpenAL's AL_DIRECT_CHANNELS_SOFT source property. */
    private static final int AL_DIRECT_CHANNELS_SOFT = 0x1033;

    private static void directChannels(class_4224 channel) {
        try {
            // The property is only set when the extension is present; otherwise the method returns
            // early.
            if (!AL10.alIsExtensionPresent("AL_SOFT_direct_channels")) {
                return;
            }
            AL10.alSourcei(((ChannelAccessor) channel).dungeonconfig$source(),
                    AL_DIRECT_CHANNELS_SOFT, AL10.AL_TRUE);
        } catch (Throwable ignored) {
            // Without the extension the track still plays.
        }
    }

    /**
     * The instance keeps the raw value, while the live channel gets a clamped gain scaled by the
     * volume options.
     */
    static void volume(Object instance, float volume) {
        if (!(instance instanceof Instance i)) {
            return;
        }
        i.setVolume(volume);
        // Also applies the gain to the live channel right away.
        class_4235.class_4236 handle = channel(i);
        if (handle == null) {
            return;
        }
        class_315 options = class_310.method_1551().field_1690;
        // For the music source the category factor is 1, because the music volume is already
        // applied below. For another source both factors apply: a volume of 1.5 with a source
        // level of 0.5 and a music level of 0.8 is clamped to 1.0, giving 1.0 × 0.5 × 0.8 = 0.4.
        float category = i.method_4774() == class_3419.field_15250
                ? 1.0F : options.method_1630(i.method_4774());
        float gain = Math.max(0.0F, Math.min(1.0F, volume)) * category
                * options.method_1630(class_3419.field_15250);
        handle.method_19735(ch -> ch.method_19647(gain));
    }

    static void pause(Object instance, boolean paused) {
        if (!(instance instanceof Instance i)) {
            return;
        }
        class_4235.class_4236 handle = channel(i);
        if (handle != null) {
            // Picks pause or resume on the channel; without a live channel the call does nothing.
            handle.method_19735(paused ? class_4224::method_19653 : class_4224::method_19654);
        }
    }

    static void stop(Object instance) {
        if (!(instance instanceof Instance i)) {
            return;
        }
        // Sets stopped before asking the manager to stop, so the instance already reports itself
        // stopped when the manager acts.
        i.stopped = true;
        class_310.method_1551().method_1483().method_4870(i);
    }

    static boolean playing(Object instance) {
        // False for any handle that is not an Instance, including null.
        return instance instanceof Instance i
                && class_310.method_1551().method_1483().method_4877(i);
    }

    /** Stops the game's own music. */
    static void stopVanillaMusic() {
        class_310.method_1551().method_1538().method_4859();
    }

    /** Whether the game is paused. */
    static boolean paused() {
        return class_310.method_1551().method_1493();
    }
}
