// Stand-in for Minecraft's ServerPlayNetworkHandler: the link between a server player and its
// client (null for a client without the mod's networking, which this host does not run).
package net.minecraft;

public class class_3244 {
    public final class_3222 field_14140;
    private final class_310 client;

    public class_3244(class_3222 player, class_310 client) {
        this.field_14140 = player;
        this.client = client;
    }

    public class_310 client() {
        return client;
    }

    /** Moves the player to the position, as the client confirms a teleport. */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14140.method_5814(x, y, z);
        if (client != null && client.field_1724 != null) {
            client.field_1724.method_5814(x, y, z);
        }
    }
}
