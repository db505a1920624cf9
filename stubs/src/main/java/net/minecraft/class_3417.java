// Stand-in for Minecraft's SoundEvents: the one sound the mod plays.
package net.minecraft;

public final class class_3417 {
    public static final class_3414 field_17481 = new class_3414(class_2960.method_60655("minecraft", "item.book.page_turn"));

    private class_3417() {
    }
}
