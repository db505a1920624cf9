// Stand-in for Minecraft's NbtInt.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2497(int value) implements class_2520 {
    public static class_2497 method_23247(int value) {
        // A new tag each call; Minecraft caches small values.
        return new class_2497(value);
    }

    public byte method_10711() {
        return 3;
    }

    public class_2520 method_10707() {
        return this;
    }

    public void write(DataOutput output) throws IOException {
        output.writeInt(value);
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
