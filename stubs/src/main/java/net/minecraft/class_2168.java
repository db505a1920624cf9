// Stand-in for Minecraft's ServerCommandSource: a player or the console, with a permission level.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3222 player, int level) {
        this.server = server;
        this.player = player;
        this.level = level;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
        }
        return player;
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored, whereas Minecraft also relays the feedback to operators when
        // it is set.
        if (player != null) {
            player.method_7353(feedback.get(), false);
        } else {
            MinecraftServer.print("[console] " + feedback.get().getString());
        }
    }

    public void method_9213(class_2561 message) {
        MinecraftServer.print((player != null ? "[error " + player.name() + "] " : "[console] ") + message.getString());
    }
}
