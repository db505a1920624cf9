// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier;

/** A text shown to the user, for example the reason a command failed. */
public interface Message {
    String getString();
}
