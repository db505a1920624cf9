// Stand-in for Fabric API's ClientPlayNetworking: receivers for server payloads, and payloads to
// the server through their codecs.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ClientPlayNetworking() {
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(id, handler) == null;
    }

    public static boolean hasReceiver(class_8710.class_9154<?> id) {
        return RECEIVERS.containsKey(id);
    }

    /** Encoded now; decoded and handled on the server's thread for this client's player. */
    public static void send(class_8710 payload) {
        // Runs it on the in-process server's player, unlike Fabric API, which sends it over the
        // connection.
        class_8710 received = PayloadTypeRegistry.playC2S().transfer(payload);
        class_3222 player = class_310.method_1551().method_1562().serverPlayer();
        player.method_5682().execute(() -> ServerPlayNetworking.receive(player, received));
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> void receive(class_310 client, T payload) {
        PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.method_56479());
        if (handler != null) {
            handler.receive(payload, () -> client);
        }
    }

    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Only client() here, while Fabric API's context also gives the player and a response sender.
     */
    public interface Context {
        class_310 client();
    }
}
