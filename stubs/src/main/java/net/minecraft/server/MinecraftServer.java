// Stand-in for Minecraft's server: one world, its players, commands, ticks and queued tasks; every
// line a player or the console is told goes through print().
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1255;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;

public class MinecraftServer extends class_1255 {
    /** Every line printed, for whoever drives the host to read back. */
    public static final List<String> OUTPUT = Collections.synchronizedList(new ArrayList<>());

    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager;
    private final class_3218 world = new class_3218(class_1937.field_25179, new class_1928());
    private int ticks;

    public MinecraftServer(class_2170 commandManager) {
        this.commandManager = commandManager;
    }

    public static void print(String line) {
        OUTPUT.add(line);
        System.out.println(line);
    }

    public class_3324 method_3760() {
        return playerManager;
    }

    public class_2170 method_3734() {
        return commandManager;
    }

    public class_3218 method_30002() {
        return world;
    }

    public int method_3780() {
        return ticks;
    }

    public void tick() {
        ticks++;
        runTasks();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

}
