// Stand-in for Minecraft's ComponentType: an id with the NBT form its values are saved in.
package net.minecraft;

import java.util.function.Function;

public final class class_9331<T> {
    private final class_2960 id;
    private final Function<T, class_2520> encoder;
    private final Function<class_2520, T> decoder;

    public class_9331(class_2960 id, Function<T, class_2520> encoder, Function<class_2520, T> decoder) {
        this.id = id;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    public class_2960 id() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public class_2520 encode(Object value) {
        return encoder.apply((T) value);
    }

    public T decode(class_2520 nbt) {
        return decoder.apply(nbt);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
