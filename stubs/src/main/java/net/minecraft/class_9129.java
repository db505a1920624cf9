// Stand-in for Minecraft's RegistryByteBuf, the buffer payload codecs work on.
package net.minecraft;

public class class_9129 extends class_2540 {
    public class_9129() {
    }

    public class_9129(byte[] content) {
        super(content);
    }
}
