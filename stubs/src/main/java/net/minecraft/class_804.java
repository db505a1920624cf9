// Stand-in for Minecraft's Transformation: an item model's placement; identity here.
package net.minecraft;

public class class_804 {
    public static final class_804 field_4284 = new class_804();

    public void method_23075(boolean leftHanded, class_4587 matrices) {
    }
}
