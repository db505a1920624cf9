// Stand-in for Minecraft's PacketByteBuf: bytes written at the end and read from the front, with
// var-ints, strings and NBT compounds.
package net.minecraft;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] bytes = new byte[64];
    private int writeIndex;
    private int readIndex;

    public class_2540() {
    }

    public class_2540(byte[] content) {
        this.bytes = content.clone();
        this.writeIndex = content.length;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(bytes, writeIndex);
    }

    public void writeByte(int value) {
        if (writeIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writeIndex++] = (byte) value;
    }

    public byte readByte() {
        if (readIndex >= writeIndex) {
            throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        return bytes[readIndex++];
    }

    public void writeBytes(byte[] data) {
        for (byte value : data) {
            writeByte(value);
        }
    }

    public byte[] readBytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = readByte();
        }
        return data;
    }

    public void method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
    }

    public int method_10816() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) {
                return value;
            }
            if (shift >= 28) {
                throw new IllegalStateException("VarInt too big");
            }
        }
    }

    public void method_10814(String value) {
        // No length limit is checked, unlike the game's buffer, which refuses strings over 32767
        // characters.
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        method_10804(data.length);
        writeBytes(data);
    }

    public String method_19772() {
        // Unlike the game, this reads any length given by the var-int, with no maximum.
        return new String(readBytes(method_10816()), StandardCharsets.UTF_8);
    }

    /** A null compound is written as a single end tag. */
    public void method_10794(class_2520 nbt) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DataOutputStream data = new DataOutputStream(out)) {
            if (nbt == null) {
                data.writeByte(0);
            } else {
                data.writeByte(nbt.method_10711());
                nbt.write(data);
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        // Unlike the game's buffer, which writes the tag bytes directly, this stub puts their
        // var-int length in front, and method_10798 expects that prefix.
        method_10804(out.size());
        writeBytes(out.toByteArray());
    }

    public class_2487 method_10798() {
        byte[] data = readBytes(method_10816());
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(data))) {
            byte type = in.readByte();
            return type == 0 ? null : (class_2487) class_2520.read(type, in);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
