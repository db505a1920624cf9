// Stand-in for Minecraft's AbstractTexture: a GL id and a load step.
package net.minecraft;

public abstract class class_1044 implements AutoCloseable {
    protected int field_5204 = -1;

    public void method_4625(class_3300 manager) throws java.io.IOException {
    }

    @Override
    public void close() {
    }
}
