/*
 * Stand-in for NeoForge's TranslatableEnum: an enum whose constants carry their own display names.
 */
package net.neoforged.neoforge.common;

import net.minecraft.network.chat.Component;

public interface TranslatableEnum {
    Component getTranslatedName();
}
