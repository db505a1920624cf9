// Stand-in for Minecraft's ItemGroups: the creative tab keys.
package net.minecraft;

import java.util.List;

public final class class_7706 {
    private static final class_2960 ITEM_GROUP = class_2960.method_60655("minecraft", "item_group");

    public static final class_5321<class_1761> field_40197 = key("tools");
    /**
     * Lists only the tools tab; Minecraft has many more.
     */
    public static final List<class_5321<class_1761>> ALL = List.of(field_40197);

    private class_7706() {
    }

    private static class_5321<class_1761> key(String path) {
        return class_5321.method_29179(ITEM_GROUP, class_2960.method_60655("minecraft", path));
    }
}
