// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier;

/** A message holding a fixed string. */
public class LiteralMessage implements Message {
    private final String string;

    public LiteralMessage(String string) {
        this.string = string;
    }

    @Override
    public String getString() {
        return string;
    }

    @Override
    public String toString() {
        return string;
    }
}
