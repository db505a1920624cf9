// Stand-in for Minecraft's TypedActionResult: an ActionResult carrying a value.
package net.minecraft;

public record class_1271<T>(class_1269 result, T value) {
    /** Success that swings the hand, or consumes without swinging. */
    public static <T> class_1271<T> method_29237(T value, boolean swingHand) {
        return new class_1271<>(swingHand ? class_1269.field_5812 : class_1269.field_21466, value);
    }

    public static <T> class_1271<T> method_22430(T value) {
        return new class_1271<>(class_1269.field_5811, value);
    }

    public class_1269 method_5467() {
        return result;
    }
}
