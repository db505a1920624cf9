// Stand-in for Minecraft's Items: the vanilla items the mod and the host use.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8407 = register("paper", 64);
    public static final class_1792 field_8600 = register("stick", 64);
    public static final class_1792 field_8360 = register("written_book", 16);

    private class_1802() {
    }

    private static class_1792 register(String path, int maxCount) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path), new class_1792(new class_1792.class_1793().method_7889(maxCount)));
    }
}
