// Stand-in host: what Minecraft and Fabric Loader do for this mod, and no more. It runs the mods'
// entrypoints from fabric.mod.json (the mixins are applied by the class loader), registers the
// commands, fills the item groups, starts a server world, joins players with one client per
// modded player, and carries out one typed command per line.
package standin.host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1277;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2478;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2625;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_3916;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_490;
import net.minecraft.class_5321;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private static final int TICK_MILLIS = 50;

    private final MinecraftServer server;
    private final Map<String, class_1761> itemGroups = new LinkedHashMap<>();
    private final Map<String, class_310> clients = new LinkedHashMap<>();
    private final class_2478 signBlock = new class_2478();
    private String current;

    private Host(MinecraftServer server) {
        this.server = server;
    }

    /** Loads the mods and starts the world with the first player, alice. */
    public static Host start(Path gameDir) throws IOException {
        Files.createDirectories(gameDir);
        FabricLoader.getInstance().setGameDir(gameDir);
        class_1802.field_8407.getMaxCount();
        List<JsonObject> mods = modMetadata();
        for (JsonObject mod : mods) {
            FabricLoader.getInstance().addMod(mod.get("id").getAsString());
        }
        for (String side : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(side)) {
                    continue;
                }
                for (JsonElement entrypoint : entrypoints.getAsJsonArray(side)) {
                    Object instance = newInstance(entrypoint.getAsString());
                    if (instance instanceof ModInitializer initializer && side.equals("main")) {
                        initializer.onInitialize();
                    } else if (instance instanceof ClientModInitializer initializer) {
                        initializer.onInitializeClient();
                    }
                }
            }
        }

        class_2170 commands = new class_2170();
        // Command callbacks run once here, on a tree built before the server exists; in the game
        // Fabric runs them again each time the server rebuilds its command tree, as on a data pack
        // reload.
        CommandRegistrationCallback.EVENT.invoker().register(commands.method_9235(), new net.minecraft.class_7157() {
        }, class_2170.class_5364.field_25419);
        Host host = new Host(new MinecraftServer(commands));
        for (class_5321<class_1761> key : class_7706.ALL) {
            class_1761 group = new class_1761();
            ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(new FabricItemGroupEntries(group));
            host.itemGroups.put(key.value().method_12832(), group);
        }
        MinecraftServer.print("[host] game folder " + gameDir.toAbsolutePath());
        host.join("alice", true, 4);
        host.current = "alice";
        return host;
    }

    private static List<JsonObject> modMetadata() throws IOException {
        List<JsonObject> mods = new ArrayList<>();
        Enumeration<URL> found = ClassLoader.getSystemClassLoader().getResources("fabric.mod.json");
        while (found.hasMoreElements()) {
            try (var reader = new InputStreamReader(found.nextElement().openStream(), StandardCharsets.UTF_8)) {
                mods.add(JsonParser.parseReader(reader).getAsJsonObject());
            }
        }
        return mods;
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className, true, ClassLoader.getSystemClassLoader()).getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Cannot create entrypoint " + className, exception);
        }
    }

    public MinecraftServer server() {
        return server;
    }

    public class_3222 player(String name) {
        return server.method_3760().method_14566(name);
    }

    public class_3222 player() {
        return player(current);
    }

    /** The current player's client, or null when that player has no modded client. */
    public class_310 client() {
        return clients.get(current);
    }

    private void join(String name, boolean modded, int level) {
        join(name, modded, level, null);
    }

    private class_3222 join(String name, boolean modded, int level, class_2487 data) {
        class_3222 player = new class_3222(server, name, level);
        // Every joining player is placed at 0, 64, 0 here, whereas the game puts a player at a
        // saved position or at the world's spawn point.
        player.method_5814(0.0, 64.0, 0.0);
        if (data != null) {
            player.method_5651(data);
        }
        class_310 client = modded ? new class_310(new class_634(player)) : null;
        player.field_13987 = new class_3244(player, client);
        if (client != null) {
            attachClientPlayer(client, player);
            clients.put(name, client);
        }
        server.method_3760().method_14571().add(player);
        player.field_7498.method_7623();
        MinecraftServer.print("[host] " + name + " joined" + (modded ? "" : " without the mod") + (level >= 2 ? "" : ", permission level " + level));
        return player;
    }

    private static void attachClientPlayer(class_310 client, class_3222 player) {
        client.field_1687 = new class_638(class_1937.field_25179, new net.minecraft.class_1928());
        client.field_1724 = new class_746(client.field_1687, player.name());
        client.field_1724.method_5826(player.method_5667());
        client.field_1724.setGameMode(player.gameMode());
        client.field_1724.method_31548().field_7545 = player.method_31548().field_7545;
        client.field_1724.method_5814(player.method_23317(), player.method_23318(), player.method_23321());
    }

    private void leave(class_3222 player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        class_310 client = clients.remove(player.name());
        if (client != null) {
            class_310.setCurrent(client);
            client.method_1507(null);
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
        }
        server.method_3760().method_14571().remove(player);
    }

    /** Runs one typed line and everything it queues; false on quit. */
    public boolean run(String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) {
            return true;
        }
        if (line.equals("quit")) {
            return false;
        }
        class_310.setCurrent(client());
        try {
            runVerb(line);
        } catch (RuntimeException exception) {
            MinecraftServer.print("[host] " + line + ": " + exception);
        }
        drain();
        return true;
    }

    private void runVerb(String line) {
        if (line.startsWith("/")) {
            server.method_3734().method_44252(source(player()), line);
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        switch (words[0]) {
            case "console" -> server.method_3734().method_44252(new class_2168(server, null, 4), rest);
            case "player" -> {
                List<String> flags = List.of(words).subList(2, words.length);
                join(words[1], !flags.contains("nomod"), flags.contains("deop") ? 0 : 4);
            }
            case "as" -> {
                if (player(words[1]) == null) {
                    MinecraftServer.print("[host] no player " + words[1]);
                } else {
                    current = words[1];
                    MinecraftServer.print("[host] now " + current);
                }
            }
            case "give" -> give(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 1, player().method_31548().field_7545);
            case "slot" -> give(words[2], 1, Integer.parseInt(words[1]));
            case "select" -> {
                int slot = Integer.parseInt(words[1]);
                player().method_31548().field_7545 = slot;
                if (client() != null) {
                    client().field_1724.method_31548().field_7545 = slot;
                }
                MinecraftServer.print("[host] " + current + " selects hotbar slot " + slot);
            }
            case "hand" -> describe(player().method_6047());
            case "use", "useblock", "useentity", "attack" -> interact(words[0], words.length > 1 ? words[1] : "");
            case "gamemode" -> {
                class_1934 mode = class_1934.method_8378(words[1]);
                player().setGameMode(mode);
                if (client() != null) {
                    client().field_1724.setGameMode(mode);
                }
                MinecraftServer.print("[host] " + current + " is in " + mode.method_8381());
            }
            case "gamerule" -> MinecraftServer.print("[host] gamerule " + words[1] + (server.method_30002().method_8450().set(words[1], words[2]) ? " = " + words[2] : ": unknown rule or value"));
            case "move" -> {
                player().method_5814(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                MinecraftServer.print("[host] " + current + " moved to " + position(player()));
            }
            case "damage" -> {
                boolean hurt = player().method_5643(new class_1282("generic"), Float.parseFloat(words[1]));
                MinecraftServer.print("[host] damage " + words[1] + (hurt ? " taken" : " refused") + ", health " + player().method_6032());
            }
            case "where" -> MinecraftServer.print("[host] " + current + " at " + position(player()) + ", health " + player().method_6032());
            case "sign" -> {
                class_2625 sign = new class_2625();
                signBlock.openEditScreen(player(), sign, true);
                MinecraftServer.print("[host] sign editor " + (player().method_5667().equals(sign.editor) ? "opened" : "not opened"));
            }
            case "lectern" -> {
                class_1277 lectern = new class_1277(1);
                lectern.method_5447(0, new class_1799(class_1802.field_8360));
                boolean result = new class_3916(1, lectern).onButtonClick(player(), Integer.parseInt(words[1]));
                MinecraftServer.print("[host] lectern button " + words[1] + ": " + result + ", book " + (lectern.method_5438(0).method_7960() ? "taken" : "still on the lectern"));
            }
            case "inventory" -> {
                client().method_1507(new class_490(client().field_1724));
                MinecraftServer.print("[host] inventory opened");
            }
            case "slotclick" -> {
                if (client().field_1755 instanceof class_465<?> screen) {
                    screen.clickSlot(Integer.parseInt(words[1]), Integer.parseInt(words[2]));
                    MinecraftServer.print("[host] clicked slot " + words[1] + " with button " + words[2]);
                } else {
                    MinecraftServer.print("[host] no container screen is open");
                }
            }
            case "cursor" -> describe(player().field_7512.method_34255());
            case "die" -> {
                player().method_6078(new class_1282("generic"));
                MinecraftServer.print("[host] " + current + " died");
            }
            case "respawn" -> respawn(player(), words.length > 1 && words[1].equals("alive"));
            case "rejoin" -> {
                class_3222 old = player();
                class_2487 data = old.method_5647(new class_2487());
                boolean modded = clients.containsKey(old.name());
                leave(old);
                join(old.name(), modded, old.permissionLevel(), data);
            }
            case "leave" -> {
                leave(player());
                MinecraftServer.print("[host] " + current + " left");
            }
            case "click", "release", "drag", "scroll", "key", "esc" -> input(words);
            case "wait" -> waitMillis(Long.parseLong(words[1]));
            case "screen" -> {
                class_437 screen = client() == null ? null : client().field_1755;
                MinecraftServer.print("[host] screen " + (screen == null ? "none" : screen.getClass().getSimpleName() + " \"" + screen.method_25440().getString() + "\""));
            }
            case "shot" -> shot(rest);
            case "creative" -> {
                class_1761 group = itemGroups.get(words[1]);
                MinecraftServer.print("[host] creative " + words[1] + ": " + (group == null ? "no such group" : group.entries().stream().map(stack -> itemId(stack)).toList()));
            }
            case "dropped" -> {
                List<String> items = new ArrayList<>();
                for (class_1297 entity : server.method_30002().entities()) {
                    if (entity instanceof class_1542 item) {
                        items.add(item.method_6983().method_7947() + " " + itemId(item.method_6983()) + " \"" + item.method_6983().method_7964().getString() + "\"");
                    }
                }
                MinecraftServer.print("[host] dropped " + items);
            }
            default -> MinecraftServer.print("[host] unknown verb " + words[0]);
        }
    }

    private class_2168 source(class_3222 player) {
        return new class_2168(server, player, player.permissionLevel());
    }

    private void give(String id, int count, int slot) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(id));
        if (item == null) {
            MinecraftServer.print("[host] unknown item " + id);
            return;
        }
        player().method_31548().method_5447(slot, new class_1799(item, count));
        player().field_7498.method_7623();
        MinecraftServer.print("[host] " + current + " slot " + slot + ": " + count + " " + id);
    }

    private static String itemId(class_1799 stack) {
        return String.valueOf(class_7923.field_41178.method_10221(stack.method_7909()));
    }

    private static String position(class_1297 entity) {
        return entity.method_23317() + " " + entity.method_23318() + " " + entity.method_23321();
    }

    private static void describe(class_1799 stack) {
        if (stack.method_7960()) {
            MinecraftServer.print("[host] empty");
            return;
        }
        MinecraftServer.print("[host] " + stack.method_7947() + " " + itemId(stack) + " \"" + stack.method_7964().getString() + "\"" + (stack.method_7958() ? " glint" : ""));
        for (class_2561 line : stack.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400()) {
            MinecraftServer.print("[host]   lore: " + line.getString());
        }
        if (stack.method_57824(class_9334.field_49628) != null) {
            MinecraftServer.print("[host]   custom data: " + stack.method_57824(class_9334.field_49628));
        }
    }

    /**
     * The client's Fabric callback, then the server's, then the item's own use on both sides when
     * neither callback took the interaction. A player without the mod has no client side here.
     */
    private void interact(String kind, String entityType) {
        class_3222 player = player();
        class_310 client = client();
        class_2960 typeId = entityType.isEmpty() ? null : class_2960.method_60654(entityType);
        Object clientResult = client == null ? "no modded client" : callback(kind, client.field_1724, client.field_1687, typeId);
        drain();
        Object serverResult = callback(kind, player, player.method_51469(), typeId);
        MinecraftServer.print("[host] " + kind + " client: " + clientResult + ", server: " + serverResult);
        if (kind.equals("use") && isPass(clientResult) && isPass(serverResult)) {
            if (client != null) {
                class_310.setCurrent(client);
                MinecraftServer.print("[host] item use client: " + result(client.field_1724.method_6047().method_7909(), client.field_1724));
            }
            class_1792 item = player.method_6047().method_7909();
            MinecraftServer.print("[host] item use server: " + (item == null ? "PASS" : result(item, player)));
        }
    }

    private static class_1269 result(class_1792 item, class_1657 user) {
        return item == null ? class_1269.field_5811 : item.method_7836(user.method_37908(), user, class_1268.field_5808).method_5467();
    }

    private static boolean isPass(Object result) {
        return result == class_1269.field_5811 || result.equals("no modded client");
    }

    private static class_1269 callback(String kind, class_1657 player, class_1937 world, class_2960 typeId) {
        class_1297 entity = typeId == null ? null : new class_1297(class_1299.byId(typeId), world);
        return switch (kind) {
            case "use" -> {
                class_1271<class_1799> result = UseItemCallback.EVENT.invoker().interact(player, world, class_1268.field_5808);
                yield result.method_5467();
            }
            // The block use always hits the point 0, 63, 1, and entity use or attack targets a new
            // entity of the named type, whereas the game uses whatever block or entity the player
            // is aiming at.
            case "useblock" -> UseBlockCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, new class_3965(new class_243(0.0, 63.0, 1.0)));
            case "useentity" -> UseEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, entity, new class_3966(entity));
            default -> AttackEntityCallback.EVENT.invoker().interact(player, world, class_1268.field_5808, entity, new class_3966(entity));
        };
    }

    private void respawn(class_3222 old, boolean alive) {
        class_3222 player = new class_3222(server, old.name(), old.permissionLevel());
        player.method_5814(0.0, 64.0, 0.0);
        class_310 client = clients.get(old.name());
        player.field_13987 = new class_3244(player, client);
        if (client != null) {
            client.method_1562().setServerPlayer(player);
            client.method_1507(null);
            attachClientPlayer(client, old);
        }
        player.method_14203(old, alive);
        ServerPlayerEvents.COPY_FROM.invoker().copyFromPlayer(old, player, alive);
        List<class_3222> players = server.method_3760().method_14571();
        players.set(players.indexOf(old), player);
        player.field_7498.method_7623();
        MinecraftServer.print("[host] " + old.name() + " respawned" + (alive ? " alive" : ""));
    }

    private void input(String[] words) {
        class_310 client = client();
        class_437 screen = client == null ? null : client.field_1755;
        if (screen == null) {
            MinecraftServer.print("[host] no screen is open");
            return;
        }
        boolean handled = switch (words[0]) {
            // Key presses carry scancode and modifiers 0, so a screen never sees Shift, Ctrl or
            // Alt held.
            case "esc" -> screen.method_25404(256, 0, 0);
            case "key" -> screen.method_25404(Integer.parseInt(words[1]), 0, 0);
            default -> {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                client.mouseX = x;
                client.mouseY = y;
                yield switch (words[0]) {
                    case "click" -> screen.method_25402(x, y, words.length > 3 ? Integer.parseInt(words[3]) : 0);
                    case "release" -> screen.method_25406(x, y, words.length > 3 ? Integer.parseInt(words[3]) : 0);
                    case "scroll" -> screen.method_25401(x, y, 0.0, Double.parseDouble(words[3]));
                    default -> {
                        double dx = Double.parseDouble(words[3]);
                        double dy = Double.parseDouble(words[4]);
                        client.mouseX = x + dx;
                        client.mouseY = y + dy;
                        yield screen.method_25403(x + dx, y + dy, words.length > 5 ? Integer.parseInt(words[5]) : 0, dx, dy);
                    }
                };
            }
        };
        MinecraftServer.print("[host] " + words[0] + (handled ? " handled" : " not handled"));
    }

    /** Every 50 ms: a server tick, a tick of each client's screen, the queued tasks and a frame. */
    public void waitMillis(long millis) {
        long start = System.nanoTime();
        // Game time passes only inside wait: a real server ticks on its own thread without pause,
        // but here nothing ticks between typed lines. For example, wait 120 gives two ticks (at 50
        // and 100 ms), and wait 30 gives none.
        for (long step = TICK_MILLIS; step <= millis; step += TICK_MILLIS) {
            long wake = start + step * 1_000_000L;
            long sleep = wake - System.nanoTime();
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
                } catch (InterruptedException exception) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            server.tick();
            drain();
            // Each client draws exactly one frame per tick here, while the game draws frames as
            // often as its frame limit allows, apart from its 20 ticks a second.
            for (class_310 client : List.copyOf(clients.values())) {
                client.tick();
                drain();
                client.render();
            }
        }
        drain();
    }

    /** Runs queued server and client tasks until none are left. */
    public void drain() {
        boolean ran;
        do {
            ran = server.runTasks();
            for (class_310 client : List.copyOf(clients.values())) {
                ran |= client.runTasks();
            }
        } while (ran);
        class_310.setCurrent(client());
    }

    private void shot(String file) {
        class_310 client = client();
        if (client == null) {
            MinecraftServer.print("[host] " + current + " has no modded client to draw");
            return;
        }
        try {
            ImageIO.write(client.render(), "png", new File(file));
            MinecraftServer.print("[host] wrote " + file);
        } catch (IOException exception) {
            MinecraftServer.print("[host] cannot write " + file + ": " + exception.getMessage());
        }
        class_310.setCurrent(client);
    }

    /** Starts the host in the given game folder, or a fresh one under target/, reading commands from standard input. */
    public static void main(String[] args) throws IOException {
        Path gameDir = args.length > 0
                ? Path.of(args[0])
                : Path.of("target", "game-" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss")));
        Host host = start(gameDir);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null) {
            System.out.println("> " + line);
            if (!host.run(line)) {
                break;
            }
        }
        System.exit(0);
    }
}
