// Stand-in for Minecraft's RegistryWrapper; only its WrapperLookup, passed to stack encoding.
package net.minecraft;

public interface class_7225 {
    interface class_7874 {
        class_7874 STANDIN = new class_7874() {
        };
    }
}
