// Stand-in for Minecraft's Biome: its climate point.
package net.minecraft;

public record class_1959(double temperature, double humidity) {
}
