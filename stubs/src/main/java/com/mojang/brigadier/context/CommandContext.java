// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** What a command sees when it runs: the source, the input and the parsed argument values. */
public class CommandContext<S> {
    private static final Map<Class<?>, Class<?>> BOXED = Map.of(
            int.class, Integer.class,
            float.class, Float.class,
            boolean.class, Boolean.class,
            double.class, Double.class,
            long.class, Long.class,
            short.class, Short.class,
            byte.class, Byte.class,
            char.class, Character.class
    );

    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = Collections.unmodifiableMap(new HashMap<>(arguments));
    }

    public S getSource() {
        return source;
    }

    public String getInput() {
        return input;
    }

    /**
     * Returns the parsed value of an argument on the parsed path.
     *
     * @throws IllegalArgumentException if no argument of that name was parsed, or its value is
     *         not of the given class (primitive classes match their boxed values)
     */
    @SuppressWarnings("unchecked")
    public <V> V getArgument(String name, Class<V> clazz) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        Object value = arguments.get(name);
        if (value == null) {
            return null;
        }
        Class<?> wanted = BOXED.getOrDefault(clazz, clazz);
        if (!wanted.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as "
                    + value.getClass().getSimpleName() + ", not " + clazz.getSimpleName());
        }
        return (V) value;
    }
}
