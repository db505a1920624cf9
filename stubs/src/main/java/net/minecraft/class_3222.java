// Stand-in for Minecraft's ServerPlayerEntity: a named player with a permission level, its link to
// a client, and the copy made when it respawns.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final String name;
    private final int permissionLevel;
    public class_3244 field_13987;

    public class_3222(MinecraftServer server, String name, int permissionLevel) {
        super(server.method_30002());
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.field_7498.syncTarget = this;
    }

    @Override
    public String name() {
        return name;
    }

    public MinecraftServer method_5682() {
        return server;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public class_3218 method_51469() {
        return (class_3218) world;
    }

    @Override
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        MinecraftServer.print("[sound " + name + "] " + sound.id());
    }

    /** A living player is copied whole; after death the inventory only with keepInventory. */
    public void method_14203(class_3222 oldPlayer, boolean alive) {
        method_5826(oldPlayer.method_5667());
        setGameMode(oldPlayer.gameMode());
        if (alive || world.method_8450().method_8355(class_1928.field_19389)) {
            method_31548().method_7377(oldPlayer.method_31548());
        }
        if (alive) {
            method_6033(oldPlayer.method_6032());
            method_5814(oldPlayer.method_23317(), oldPlayer.method_23318(), oldPlayer.method_23321());
        }
    }
}
