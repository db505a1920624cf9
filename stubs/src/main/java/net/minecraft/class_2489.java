// Stand-in for Minecraft's NbtDouble.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2489(double value) implements class_2520 {
    public static class_2489 method_23241(double value) {
        // Always a new tag; Minecraft returns a shared tag for zero.
        return new class_2489(value);
    }

    public byte method_10711() {
        return 6;
    }

    public class_2520 method_10707() {
        return this;
    }

    public void write(DataOutput output) throws IOException {
        output.writeDouble(value);
    }

    @Override
    public String toString() {
        return value + "d";
    }
}
