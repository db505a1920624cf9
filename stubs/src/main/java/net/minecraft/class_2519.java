// Stand-in for Minecraft's NbtString.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public record class_2519(String value) implements class_2520 {
    public static class_2519 method_23256(String value) {
        return new class_2519(value);
    }

    public byte method_10711() {
        return 8;
    }

    public class_2520 method_10707() {
        return this;
    }

    public void write(DataOutput output) throws IOException {
        output.writeUTF(value);
    }

    @Override
    public String toString() {
        // Always wraps the value in double quotes, while the game may use single quotes for a
        // value that contains double quotes.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
