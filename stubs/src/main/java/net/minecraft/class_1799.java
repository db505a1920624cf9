// Stand-in for Minecraft's ItemStack: an item, a count and data components, saved to NBT as
// {id, count, components}.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean method_7960() {
        return this == field_8037 || item == null || count <= 0;
    }

    public class_1792 method_7909() {
        return item;
    }

    public boolean method_31574(class_1792 other) {
        return !method_7960() && item == other;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    public int method_7914() {
        return item == null ? 64 : item.getMaxCount();
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<T> type) {
        return (T) components.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57825(class_9331<T> type, T fallback) {
        return (T) components.getOrDefault(type, fallback);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<T> type, T value) {
        return (T) components.put(type, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<T> type) {
        return (T) components.remove(type);
    }

    public Map<class_9331<?>, Object> components() {
        return components;
    }

    /** The custom name, else the item's own name. */
    public class_2561 method_7964() {
        class_2561 custom = method_57824(class_9334.field_49631);
        if (custom != null) {
            return custom;
        }
        return item == null ? class_2561.method_43470("Air") : item.getName();
    }

    public boolean method_7958() {
        return Boolean.TRUE.equals(method_57824(class_9334.field_49641));
    }

    public class_1799 method_7972() {
        return method_46651(count);
    }

    public class_1799 method_46651(int newCount) {
        if (method_7960()) {
            return field_8037;
        }
        class_1799 copy = new class_1799(item, newCount);
        copy.components.putAll(components);
        return copy;
    }

    /** Same item and components, counts aside. */
    public static boolean method_31577(class_1799 a, class_1799 b) {
        return a.item == b.item && a.components.equals(b.components);
    }

    public class_2520 method_57375(class_7225.class_7874 registries) {
        if (method_7960()) {
            throw new IllegalStateException("Cannot encode empty ItemStack");
        }
        class_2487 nbt = new class_2487();
        nbt.method_10582("id", class_7923.field_41178.method_10221(item).toString());
        nbt.method_10569("count", count);
        if (!components.isEmpty()) {
            class_2487 encoded = new class_2487();
            // Every component is written here, whereas Minecraft writes only the changes from the
            // item's default components.
            components.forEach((type, value) -> encoded.method_10566(type.id().toString(), type.encode(value)));
            nbt.method_10566("components", encoded);
        }
        return nbt;
    }

    public class_2520 method_57358(class_7225.class_7874 registries) {
        return method_7960() ? new class_2487() : method_57375(registries);
    }

    public static Optional<class_1799> method_57360(class_7225.class_7874 registries, class_2520 nbt) {
        if (!(nbt instanceof class_2487 compound)) {
            return Optional.empty();
        }
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(compound.method_10558("id")));
        if (item == null) {
            return Optional.empty();
        }
        class_1799 stack = new class_1799(item, Math.max(1, compound.method_10550("count")));
        class_2487 encoded = compound.method_10562("components");
        for (String key : encoded.method_10541()) {
            class_9331<?> type = class_9334.BY_ID.get(class_2960.method_60654(key));
            if (type != null) {
                stack.components.put(type, type.decode(encoded.method_10580(key)));
            }
        }
        return Optional.of(stack);
    }

    public static class_1799 method_57359(class_7225.class_7874 registries, class_2487 nbt) {
        return nbt.method_33133() ? field_8037 : method_57360(registries, nbt).orElse(field_8037);
    }

    @Override
    public String toString() {
        return method_7960() ? "empty" : method_7947() + " " + item;
    }
}
