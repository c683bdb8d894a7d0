/*
 * Registers two sound events, skybox_lit and skybox_unlit, each given only by name; calling init()
 * loads the class so both registrations run.
 */
package com.ixrolio.morefrogs.registry;

import com.ixrolio.morefrogs.platform.Services;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;

public final class MFSounds {

        public static final Supplier<SoundEvent> SKYBOX_LIT =
                        Services.REGISTRY.registerSound("skybox_lit");
        public static final Supplier<SoundEvent> SKYBOX_UNLIT =
                        Services.REGISTRY.registerSound("skybox_unlit");

        private MFSounds() {
        }

        public static void init() {
        }
}
