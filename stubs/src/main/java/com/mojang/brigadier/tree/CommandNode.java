// Stand-in for Mojang's brigadier command library: only what the mod and the stand-in host call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/**
 * One node of the command tree. Nodes are mutable and shared with the builders that made them,
 * so children, commands and requirements added through a builder after it was attached are
 * still part of the tree.
 */
public abstract class CommandNode<S> {
    private final String name;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;

    protected CommandNode(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public void setCommand(Command<S> command) {
        this.command = command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    public void setRequirement(Predicate<S> requirement) {
        this.requirement = requirement;
    }

    /** True when the requirement lets this source see the node. */
    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /** The children in the order they were added. */
    public Collection<CommandNode<S>> getChildren() {
        return Collections.unmodifiableCollection(children.values());
    }

    public CommandNode<S> getChild(String name) {
        return children.get(name);
    }

    /**
     * Adds a child. When a different child of the same name already exists, the new one's
     * children (and its command, if the old one has none) are merged into the old one instead.
     */
    public void addChild(CommandNode<S> child) {
        CommandNode<S> existing = children.get(child.getName());
        if (existing == null) {
            children.put(child.getName(), child);
            return;
        }
        if (existing == child) {
            return;
        }
        if (existing.getCommand() == null) {
            existing.setCommand(child.getCommand());
        }
        for (CommandNode<S> grandchild : child.getChildren()) {
            existing.addChild(grandchild);
        }
    }
}
