package com.talnemex.photography;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import standin.host.Host;

/**
 * One stand-in game per test JVM, started as the host starts it: the mod's entrypoints run once,
 * so every test shares the same world and registries and keeps to its own players.
 */
public final class TestGame {
    private static Host host;

    private TestGame() {
    }

    public static synchronized Host host() {
        if (host == null) {
            try {
                host = Host.start(Files.createTempDirectory("photography-game"));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return host;
    }

    public static Path gameDir() {
        return net.fabricmc.loader.api.FabricLoader.getInstance().getGameDir();
    }

    /** Runs host lines and returns what they printed. */
    public static synchronized List<String> run(String... lines) {
        host();
        int from = MinecraftServer.OUTPUT.size();
        for (String line : lines) {
            host.run(line);
        }
        return List.copyOf(MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
    }

    /** Every online player whose name starts with the prefix leaves the game. */
    public static void leaveAll(String prefix) {
        for (class_3222 player : List.copyOf(host().server().method_3760().method_14571())) {
            if (player.name().startsWith(prefix)) {
                run("as " + player.name(), "leave");
            }
        }
    }

    /** A new player with the mod, made the current one. */
    public static class_3222 join(String name, String... flags) {
        run("player " + name + (flags.length == 0 ? "" : " " + String.join(" ", flags)), "as " + name);
        return host.player(name);
    }
}
