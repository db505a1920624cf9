// Stand-in for Minecraft's ClientPlayNetworkHandler: the client's end of its connection, which
// here knows the server player it plays as.
package net.minecraft;

public class class_634 {
    private class_3222 serverPlayer;

    public class_634(class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
    }

    public class_3222 serverPlayer() {
        return serverPlayer;
    }

    /** A respawn gives the connection a new player object. */
    public void setServerPlayer(class_3222 serverPlayer) {
        this.serverPlayer = serverPlayer;
    }
}
