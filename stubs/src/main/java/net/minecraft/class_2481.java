// Stand-in for Minecraft's NbtByte (booleans are bytes).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2481(byte value) implements class_2520 {
    public static class_2481 method_23233(byte value) {
        // Always new here; Minecraft's NbtByte.of reuses cached instances.
        return new class_2481(value);
    }

    public byte method_10711() {
        return 1;
    }

    public class_2520 method_10707() {
        return this;
    }

    public void write(DataOutput output) throws IOException {
        output.writeByte(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
