// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;
import java.util.function.Predicate;

/**
 * Builds one command node. The node is created with the builder and changed in place, so
 * then(), executes() and requires() calls made after the builder was attached to a parent are
 * still seen when the tree is registered.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final CommandNode<S> node;

    protected ArgumentBuilder(CommandNode<S> node) {
        this.node = node;
    }

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> child) {
        node.addChild(child.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        node.setCommand(command);
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        node.setRequirement(requirement);
        return getThis();
    }

    /** The node this builder edits (the same object on every call). */
    public CommandNode<S> build() {
        return node;
    }
}
