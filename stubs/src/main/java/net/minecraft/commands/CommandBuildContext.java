/*
 * Stand-in for Minecraft's CommandBuildContext: what commands are built against (the game's registries
 * and features); the stand-in's commands read nothing from it.
 */
package net.minecraft.commands;

public class CommandBuildContext {
}
