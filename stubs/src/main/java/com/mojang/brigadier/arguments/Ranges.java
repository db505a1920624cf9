// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** The range check shared by the number argument types. */
final class Ranges {
    private Ranges() {
    }

    /** The value when it lies within min..max, else an error pointing at its start. */
    static <T extends Comparable<T>> T check(StringReader reader, int start, T value, T min, T max, String kind) throws CommandSyntaxException {
        String problem = value.compareTo(min) < 0 ? kind + " must not be less than " + min + ", found " + value
                : value.compareTo(max) > 0 ? kind + " must not be more than " + max + ", found " + value
                : null;
        if (problem != null) {
            reader.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage(problem), reader.getString(), start);
        }
        return value;
    }
}
