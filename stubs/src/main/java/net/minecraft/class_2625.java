// Stand-in for Minecraft's SignBlockEntity: records who is editing it.
package net.minecraft;

import java.util.UUID;

public class class_2625 {
    public UUID editor;
}
