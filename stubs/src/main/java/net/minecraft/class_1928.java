// Stand-in for Minecraft's GameRules: named rules registered once, with values per world.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_1928 {
    private static final Map<class_4313<?>, class_4314<?>> TYPES = new LinkedHashMap<>();

    public static final class_4313<class_4310> field_19389 = method_8359("keepInventory", class_5198.field_24094, new class_4314<>(() -> new class_4310(false)));

    private final Map<class_4313<?>, class_4315> rules = new LinkedHashMap<>();

    public static <T extends class_4315> class_4313<T> method_8359(String name, class_5198 category, class_4314<T> type) {
        class_4313<T> key = new class_4313<>(name, category);
        if (TYPES.containsKey(key)) {
            throw new IllegalStateException("Duplicate game rule registration for " + name);
        }
        TYPES.put(key, type);
        return key;
    }

    /** The world's value of the rule, created with its default on first use. */
    @SuppressWarnings("unchecked")
    public <T extends class_4315> T method_20746(class_4313<T> key) {
        // Makes the rule's value lazily on first read, unlike Minecraft, whose GameRules builds a
        // value for every rule registered when the instance is made, so a rule registered later
        // has no value there but does here.
        return (T) rules.computeIfAbsent(key, k -> TYPES.get(k).factory.get());
    }

    public boolean method_8355(class_4313<class_4310> key) {
        return method_20746(key).method_20753();
    }

    /** Sets a rule by name from text, as /gamerule does; false for an unknown rule or value. */
    public boolean set(String name, String value) {
        for (class_4313<?> key : TYPES.keySet()) {
            if (key.name().equals(name)) {
                return method_20746(key).parse(value);
            }
        }
        return false;
    }

    public record class_4313<T extends class_4315>(String name, class_5198 category) {
    }

    public static final class class_4314<T extends class_4315> {
        private final Supplier<T> factory;

        public class_4314(Supplier<T> factory) {
            this.factory = factory;
        }
    }

    public abstract static class class_4315 {
        protected abstract boolean parse(String value);
    }

    public static final class class_4310 extends class_4315 {
        private boolean value;

        public class_4310(boolean value) {
            this.value = value;
        }

        public boolean method_20753() {
            return value;
        }

        @Override
        protected boolean parse(String text) {
            if (!text.equals("true") && !text.equals("false")) {
                return false;
            }
            value = Boolean.parseBoolean(text);
            return true;
        }
    }

    public enum class_5198 {
        field_24094
    }
}
