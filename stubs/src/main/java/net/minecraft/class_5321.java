// Stand-in for Minecraft's RegistryKey: a value id inside a registry id.
package net.minecraft;

public record class_5321<T>(class_2960 registry, class_2960 value) {
    public static <T> class_5321<T> method_29179(class_2960 registry, class_2960 value) {
        return new class_5321<>(registry, value);
    }
}
