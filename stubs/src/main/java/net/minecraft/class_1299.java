// Stand-in for Minecraft's EntityType, known by its registry id.
package net.minecraft;

public final class class_1299 {
    public static final class_1299 field_6097 = register("player");
    public static final class_1299 field_6052 = register("item");

    /** The type registered under the id, registering a plain one the first time. */
    public static class_1299 byId(class_2960 id) {
        class_1299 type = class_7923.field_41177.method_10223(id);
        return type != null ? type : class_2378.method_10230(class_7923.field_41177, id, new class_1299());
    }

    private static class_1299 register(String path) {
        return byId(class_2960.method_60655("minecraft", path));
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41177.method_10221(this));
    }
}
