// Stand-in for Minecraft's DamageSource, named by its kind.
package net.minecraft;

public record class_1282(String name) {
}
