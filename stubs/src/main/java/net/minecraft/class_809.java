// Stand-in for Minecraft's ModelTransformation: the transformation for each display mode.
package net.minecraft;

public class class_809 {
    public static final class_809 field_4301 = new class_809();

    public class_804 method_3503(class_811 mode) {
        return class_804.field_4284;
    }
}
