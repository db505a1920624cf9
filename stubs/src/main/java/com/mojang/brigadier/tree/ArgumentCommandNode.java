// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.arguments.ArgumentType;

/** A node holding a value parsed by its argument type, stored under the node's name. */
public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public ArgumentType<T> getType() {
        return type;
    }
}
