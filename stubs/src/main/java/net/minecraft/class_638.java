// Stand-in for Minecraft's ClientWorld.
package net.minecraft;

public class class_638 extends class_1937 {
    public class_638(class_5321<class_1937> key, class_1928 gameRules) {
        super(true, key, gameRules);
    }

    public class_7225.class_7874 method_30349() {
        // An empty lookup; Minecraft returns the world's registries.
        return class_7225.class_7874.STANDIN;
    }
}
