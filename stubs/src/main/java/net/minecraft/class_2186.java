// Stand-in for Minecraft's EntityArgumentType, for players.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Collection;
import java.util.List;

public final class class_2186 implements ArgumentType<class_2300> {
    private class_2186() {
    }

    public static class_2186 method_9308() {
        return new class_2186();
    }

    public static Collection<class_3222> method_9312(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        List<class_3222> players = context.getArgument(name, class_2300.class).method_9813(context.getSource());
        if (players.isEmpty()) {
            throw new CommandSyntaxException(new LiteralMessage("No player was found"));
        }
        return players;
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            // Only @a, @p, @s and @r with no bracketed options, whereas Minecraft also parses
            // selector options in brackets and player UUIDs.
            if (reader.canRead() && "apsr".indexOf(reader.peek()) >= 0) {
                return new class_2300("@" + reader.read());
            }
            reader.setCursor(start);
            throw new CommandSyntaxException(new LiteralMessage("Unknown selector type"), reader.getString(), start);
        }
        String name = reader.readUnquotedString();
        if (name.isEmpty()) {
            throw new CommandSyntaxException(new LiteralMessage("Expected a player name or selector"), reader.getString(), start);
        }
        return new class_2300(name);
    }
}
