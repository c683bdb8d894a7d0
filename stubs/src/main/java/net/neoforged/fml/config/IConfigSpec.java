/*
 * Stand-in for FML's IConfigSpec: the spec of one config file.
 */
package net.neoforged.fml.config;

public interface IConfigSpec {
}
