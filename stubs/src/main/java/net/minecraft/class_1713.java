// Stand-in for Minecraft's SlotActionType; only plain clicks are carried out.
package net.minecraft;

public enum class_1713 {
    field_7790
}
