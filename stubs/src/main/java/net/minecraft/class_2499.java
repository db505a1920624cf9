// Stand-in for Minecraft's NbtList: tags of one type.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    /** The element type id, 0 while the list is empty. */
    public byte elementType() {
        return values.isEmpty() ? 0 : values.getFirst().method_10711();
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public void add(int index, class_2520 element) {
        if (!values.isEmpty() && element.method_10711() != elementType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.method_10711() + " to list of " + elementType());
        }
        values.add(index, element);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // Unlike the game's NbtList, which rejects an element of another type here, this stub puts
        // any element in place without checking its type.
        return values.set(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return values.remove(index);
    }

    public class_2520 method_10536(int index) {
        return values.remove(index);
    }

    /** The compound at index, or an empty one when out of range or of another type. */
    public class_2487 method_10602(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 compound ? compound : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= values.size()) {
            return "";
        }
        class_2520 element = values.get(index);
        return element instanceof class_2519 string ? string.value() : element.toString();
    }

    public byte method_10711() {
        return 9;
    }

    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 value : values) {
            copy.values.add(value.method_10707());
        }
        return copy;
    }

    public void write(DataOutput output) throws IOException {
        output.writeByte(elementType());
        output.writeInt(values.size());
        for (class_2520 value : values) {
            value.write(output);
        }
    }

    static class_2499 read(DataInput input) throws IOException {
        byte type = input.readByte();
        int size = input.readInt();
        class_2499 list = new class_2499();
        for (int i = 0; i < size; i++) {
            list.values.add(class_2520.read(type, input));
        }
        return list;
    }

    @Override
    public String toString() {
        return values.stream().map(Object::toString).collect(Collectors.joining(",", "[", "]"));
    }
}
