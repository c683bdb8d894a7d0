/*
 * Stand-in for Minecraft's WeighedSoundEvents: the sounds a sound event plays, by id, with the
 * subtitle shown for it.
 */
package net.minecraft.client.sounds;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public class WeighedSoundEvents {
    private final Identifier location;
    private final @Nullable String subtitle;

    public WeighedSoundEvents(Identifier location, @Nullable String subtitle) {
        this.location = location;
        this.subtitle = subtitle;
    }
}
