/*
 * Tracks cutscene callbacks that wait on a group of players. register records each player as
 * active with a frozen position and stores one pending callback under its id. finish removes a
 * player from that callback's waiting set and runs the then command once the set is empty, while
 * the cancel methods drop any pending callback that involves the given players. The two static
 * HashMaps have no locking: PENDING is keyed by callback id and ACTIVE_PLAYERS by player UUID,
 * which tickFreeze reads each tick to pin players in place and isActive exposes to the damage
 * hook. Commands run through the source that registered them, and failures are logged and reported
 * back instead of thrown.
 */
package com.talnemex.photography;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class CutsceneCallbackManager {
    /**
     * Keyed by callback id. Registering the same id again replaces the earlier entry without
     * notifying its source.
     */
    private static final Map<String, PendingCallback> PENDING = new HashMap<>();
    /**
     * Holds one entry per player, so registering a player under a second callback id overwrites
     * the first id and frozen position.
     */
    private static final Map<UUID, ActivePlayer> ACTIVE_PLAYERS = new HashMap<>();

    private CutsceneCallbackManager() {
    }

    public static void register(
            String callbackId,
            class_2168 source,
            String thenCommand,
            String onSkipCommand,
            boolean allowSkip,
            Collection<class_3222> players
    ) {
        // A blank id or an empty player list registers nothing and leaves both maps unchanged.
        if (callbackId == null || callbackId.isBlank() || players == null || players.isEmpty()) {
            return;
        }

        // Duplicate players in the collection collapse to one UUID, so each player needs only one
        // finish call.
        Set<UUID> waiting = new HashSet<>();
        for (class_3222 player : players) {
            UUID id = player.method_5667();
            waiting.add(id);
            ACTIVE_PLAYERS.put(id, new ActivePlayer(
                    callbackId,
                    player.method_51469().method_27983(),
                    player.method_23317(),
                    player.method_23318(),
                    player.method_23321()
            ));
        }

        if (waiting.isEmpty()) {
            return;
        }

        PENDING.put(callbackId, new PendingCallback(
                source,
                clean(thenCommand),
                clean(onSkipCommand),
                allowSkip,
                waiting
        ));
    }

    /**
     * The active entry is cleared before PENDING is consulted, so the player is unfrozen even when
     * the callback was already cancelled or never stored.
     */
    public static void finish(class_3222 player, String callbackId, boolean success, boolean skipped) {
        if (player == null || callbackId == null || callbackId.isBlank()) {
            return;
        }

        clearActiveIfMatching(player.method_5667(), callbackId);

        PendingCallback pending = PENDING.get(callbackId);
        if (pending == null) {
            return;
        }

        // A player who is not in the waiting set, including a second finish for the same player,
        // changes nothing further.
        if (!pending.waitingPlayers.remove(player.method_5667())) {
            return;
        }

        // A skip that the callback does not allow counts as a failure. For example, finish(p, id,
        // true, true) with allowSkip false cancels the whole callback.
        if (skipped && !pending.allowSkip) {
            success = false;
            skipped = false;
        }

        // One failed player cancels the callback for everyone, and the then command never runs.
        // The other players' active entries stay until their own finish or cancel.
        if (!success) {
            PENDING.remove(callbackId);
            notifyCancelled(pending, "cutscene interrompida ou com erro");
            return;
        }

        // onSkipRan makes the skip command run at most once per callback, on the first player who
        // skips, even when several players skip.
        if (skipped && !pending.onSkipRan && !pending.onSkipCommand.isBlank()) {
            pending.onSkipRan = true;
            runCommand(pending.source, pending.onSkipCommand, "onskip");
        }

        // Nothing more happens until the last waiting player finishes. With three players, only
        // the third successful finish runs the then command.
        if (!pending.waitingPlayers.isEmpty()) {
            return;
        }

        // The entry is removed before the command runs, so a then command that registers the same
        // id again keeps its new entry.
        PENDING.remove(callbackId);
        if (!pending.thenCommand.isBlank()) {
            runCommand(pending.source, pending.thenCommand, "then");
        }
    }

    /**
     * Any pending callback waiting on at least one of these players is cancelled as a whole,
     * including for its other players, and these players' active entries are cleared.
     */
    public static void cancelForPlayers(Collection<class_3222> players, String reason) {
        if (players == null || players.isEmpty()) {
            return;
        }

        Set<UUID> ids = new HashSet<>();
        for (class_3222 player : players) {
            ids.add(player.method_5667());
        }
        cancelMatching(ids, reason);
        for (UUID id : ids) {
            ACTIVE_PLAYERS.remove(id);
        }
    }

    public static void cancelForPlayer(UUID playerId, String reason) {
        if (playerId == null) {
            return;
        }

        cancelMatching(Set.of(playerId), reason);
        ACTIVE_PLAYERS.remove(playerId);
    }

    public static boolean isActive(class_3222 player) {
        return player != null && ACTIVE_PLAYERS.containsKey(player.method_5667());
    }

    /**
     * Hooked to the end of every server tick by PhotographyGameRules.
     */
    public static void tickFreeze(MinecraftServer server) {
        if (server == null || ACTIVE_PLAYERS.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<UUID, ActivePlayer>> iterator = ACTIVE_PLAYERS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, ActivePlayer> entry = iterator.next();
            class_3222 player = server.method_3760().method_14602(entry.getKey());
            // When the server finds no player for the UUID, the entry is dropped and that player
            // is never frozen again by it.
            if (player == null) {
                iterator.remove();
                continue;
            }

            // The rule is read from the player's current world on every tick, so toggling it takes
            // effect at once. The entries are kept while the rule is off.
            if (!player.method_51469().method_8450().method_8355(PhotographyGameRules.FREEZE_DURING_CUTSCENES)) {
                continue;
            }

            ActivePlayer active = entry.getValue();
            // A player now in a different world from the recorded one is left free but keeps the
            // entry.
            if (!player.method_51469().method_27983().equals(active.worldKey)) {
                continue;
            }

            player.method_18799(class_243.field_1353);
            // The drift test uses squared distance, so 0.0001 means 0.01 blocks. For example, dx =
            // 0.02 gives 0.0004 and teleports, while dx = 0.005 gives 0.000025 and does not.
            double dx = player.method_23317() - active.x;
            double dy = player.method_23318() - active.y;
            double dz = player.method_23321() - active.z;
            // Teleport back only when the player drifted noticeably from the frozen position.
            if (dx * dx + dy * dy + dz * dz > 0.0001D) {
                player.field_13987.method_14363(active.x, active.y, active.z, player.method_36454(), player.method_36455());
            }
        }
    }

    /**
     * Removes through the iterator so entries can be dropped while walking the map. Each matching
     * callback is notified with the given reason.
     */
    private static void cancelMatching(Set<UUID> playerIds, String reason) {
        if (playerIds == null || playerIds.isEmpty() || PENDING.isEmpty()) {
            return;
        }

        Iterator<Map.Entry<String, PendingCallback>> iterator = PENDING.entrySet().iterator();
        while (iterator.hasNext()) {
            PendingCallback pending = iterator.next().getValue();
            boolean intersects = false;
            for (UUID id : playerIds) {
                if (pending.waitingPlayers.contains(id)) {
                    intersects = true;
                    break;
                }
            }
            if (intersects) {
                iterator.remove();
                notifyCancelled(pending, reason);
            }
        }
    }

    /**
     * Clears the entry only if it belongs to this callback id, so finishing an older callback does
     * not unfreeze a player who has since been registered under a newer one.
     */
    private static void clearActiveIfMatching(UUID playerId, String callbackId) {
        ActivePlayer active = ACTIVE_PLAYERS.get(playerId);
        if (active != null && active.callbackId.equals(callbackId)) {
            ACTIVE_PLAYERS.remove(playerId);
        }
    }

    /**
     * Runs the command as the original source. Any throwable is logged and sent back to that
     * source, and a failure while sending is swallowed, so finish never throws from here.
     */
    private static void runCommand(class_2168 source, String command, String label) {
        try {
            source.method_9211().method_3734().method_44252(source, command);
            PhotographyMod.LOGGER.info("Photography cutscene {} executed: {}", label, command);
        } catch (Throwable t) {
            PhotographyMod.LOGGER.error("Falha ao executar comando Photography {}: {}", label, command, t);
            try {
                source.method_9213(class_2561.method_43470("Photography: falha ao executar " + label + ": " + friendly(t)));
            } catch (Throwable ignored) {
            }
        }
    }

    private static void notifyCancelled(PendingCallback pending, String reason) {
        // Callbacks with neither command are dropped silently, with no log and no message.
        if (pending.thenCommand.isBlank() && pending.onSkipCommand.isBlank()) {
            return;
        }

        PhotographyMod.LOGGER.info("Photography cutscene callbacks cancelados: {}", reason);
        try {
            pending.source.method_9226(() -> class_2561.method_43470("Photography: callbacks da cutscene cancelados (" + reason + ")."), false);
        } catch (Throwable ignored) {
        }
    }

    private static String clean(String command) {
        return command == null ? "" : command.trim();
    }

    /**
     * Falls back to the exception's simple class name when its message is null or blank; a
     * NullPointerException without text shows as NullPointerException.
     */
    private static String friendly(Throwable t) {
        String message = t.getMessage();
        return message == null || message.isBlank() ? t.getClass().getSimpleName() : message;
    }

    private static final class PendingCallback {
        private final class_2168 source;
        private final String thenCommand;
        private final String onSkipCommand;
        private final boolean allowSkip;
        /**
         * The same set is shrunk by finish and searched by cancelMatching. The callback completes
         * when it becomes empty.
         */
        private final Set<UUID> waitingPlayers;
        /**
         * The only mutable field, because finish sets it after the first permitted skip.
         */
        private boolean onSkipRan;

        private PendingCallback(
                class_2168 source,
                String thenCommand,
                String onSkipCommand,
                boolean allowSkip,
                Set<UUID> waitingPlayers
        ) {
            this.source = source;
            this.thenCommand = thenCommand;
            this.onSkipCommand = onSkipCommand;
            this.allowSkip = allowSkip;
            this.waitingPlayers = waitingPlayers;
        }
    }

    private static final class ActivePlayer {
        /**
         * Lets clearActiveIfMatching tell which callback froze the player.
         */
        private final String callbackId;
        private final class_5321<class_1937> worldKey;
        private final double x;
        private final double y;
        private final double z;

        private ActivePlayer(String callbackId, class_5321<class_1937> worldKey, double x, double y, double z) {
            this.callbackId = callbackId;
            this.worldKey = worldKey;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
