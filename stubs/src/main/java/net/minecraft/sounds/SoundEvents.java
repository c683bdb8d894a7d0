/*
 * Stand-in for Minecraft's SoundEvents: the game's own sounds the mods name.
 */
package net.minecraft.sounds;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers each sound in the built-in registry when the class loads.
 */
public final class SoundEvents {
    public static final SoundEvent BUCKET_EMPTY_TADPOLE = register("item.bucket.empty_tadpole");
    public static final SoundEvent UI_BUTTON_CLICK = register("ui.button.click");

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
