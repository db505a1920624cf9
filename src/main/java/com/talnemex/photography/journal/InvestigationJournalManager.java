/*
 * Runs the server side of the investigation journal. registerHooks keeps the journal slot across
 * player copies and, every 10 server ticks, scans each online player's main inventory for
 * photography items to add to the equipped journal. The equipped journal is slot 0 of the
 * inventory exposed through JournalSlotAccess. open ensures the journal has an id and sends the
 * client an OpenJournalPayload with the journal's data. deleteEvidence finds a journal by that id,
 * removes the entry through InvestigationJournalData and then reopens the journal so the client
 * receives fresh data.
 */
package com.talnemex.photography.journal;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyItems;
import com.talnemex.photography.network.OpenJournalPayload;

import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1277;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class InvestigationJournalManager {
    /**
     * This guard makes repeated registerHooks calls harmless, so listeners are not registered
     * twice.
     */
    private static boolean registered;

    private InvestigationJournalManager() {
    }

    public static void registerHooks() {
        if (registered) return;
        registered = true;

        ServerPlayerEvents.COPY_FROM.register((oldPlayer, newPlayer, alive) -> {
            if (oldPlayer instanceof JournalSlotAccess oldSlot && newPlayer instanceof JournalSlotAccess newSlot) {
                // A copy of the old player's journal is moved into the new player's slot 0
                // regardless of the alive flag, so the journal survives death as well. The handler
                // update follows so the client sees it.
                newSlot.photography$getJournalInventory().method_5447(0, oldSlot.photography$getJournalInventory().method_5438(0).method_7972());
                newPlayer.field_7498.method_7623();
            }
        });

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Only ticks divisible by 10 scan; tick 20 scans, tick 25 returns.
            if (server.method_3780() % 10 != 0) return;
            for (class_3222 player : server.method_3760().method_14571()) {
                scanPlayer(player);
            }
        });
    }

    /**
     * Returns the live slot stack, not a copy, so InvestigationJournalData edits change the
     * equipped item itself. It returns empty when the player lacks the interface, the inventory is
     * null or has no slots, or slot 0 is not a journal.
     */
    public static class_1799 equippedJournal(class_3222 player) {
        if (player instanceof JournalSlotAccess slot) {
            class_1277 inventory = slot.photography$getJournalInventory();
            if (inventory != null && inventory.method_5439() != 0) {
                class_1799 journal = inventory.method_5438(0);
                return PhotographyItems.isInvestigationJournal(journal) ? journal : class_1799.field_8037;
            }
        }
        return class_1799.field_8037;
    }

    public static void openEquipped(class_3222 player) {
        class_1799 journal = equippedJournal(player);
        if (!journal.method_7960()) {
            open(player, journal);
        }
    }

    /**
     * The id is ensured before the snapshot, so the payload always carries the id the client later
     * sends back in delete requests. The payload is only sent if the client accepts that channel.
     */
    public static void open(class_3222 player, class_1799 journal) {
        if (!PhotographyItems.isInvestigationJournal(journal)) return;
        String journalId = InvestigationJournalData.ensureJournalId(journal);
        player.field_7512.method_7623();
        if (ServerPlayNetworking.canSend(player, OpenJournalPayload.ID)) {
            ServerPlayNetworking.send(player, new OpenJournalPayload(journalId, InvestigationJournalData.snapshot(journal)));
        }
    }

    /**
     * An unknown id does nothing. Otherwise the journal is reopened even when no entry was
     * removed, so the client's view is refreshed either way.
     */
    public static void deleteEvidence(class_3222 player, String journalId, String evidenceId) {
        class_1799 journal = findJournal(player, journalId);
        if (journal.method_7960()) return;
        if (InvestigationJournalData.deleteEvidence(journal, evidenceId)) {
            player.field_7512.method_7623();
        }
        open(player, journal);
    }

    /**
     * The journal stack itself is skipped by identity. A message names the item when exactly one
     * was added and otherwise gives the count, e.g. three additions show "New Evidence Added: 3
     * items".
     */
    private static void scanPlayer(class_3222 player) {
        class_1799 journal = equippedJournal(player);
        if (journal.method_7960()) return;
        InvestigationJournalData.ensureJournalId(journal);

        int added = 0;
        String lastName = "";
        for (int index = 0; index < player.method_31548().method_5439(); index++) {
            class_1799 stack = player.method_31548().method_5438(index);
            if (stack == journal) continue;
            if (PhotographyData.isPhotography(stack) && InvestigationJournalData.addEvidence(journal, stack, player.method_56673())) {
                added++;
                lastName = stack.method_7964().getString();
            }
        }

        if (added > 0) {
            class_2561 message = added == 1
                    ? class_2561.method_43470("New Evidence Added: " + lastName)
                    : class_2561.method_43470("New Evidence Added: " + added + " items");
            player.method_7353(message, true);
            player.method_17356(class_3417.field_17481, class_3419.field_15248, 0.8f, 1.1f);
            player.field_7512.method_7623();
        }
    }

    /**
     * The equipped journal is checked first, then the main inventory slots in order; the first
     * journal with a matching id wins, and empty is returned when none matches.
     */
    private static class_1799 findJournal(class_3222 player, String journalId) {
        class_1799 equipped = equippedJournal(player);
        if (!equipped.method_7960() && InvestigationJournalData.matchesJournalId(equipped, journalId)) {
            return equipped;
        }

        for (int index = 0; index < player.method_31548().method_5439(); index++) {
            class_1799 stack = player.method_31548().method_5438(index);
            if (PhotographyItems.isInvestigationJournal(stack) && InvestigationJournalData.matchesJournalId(stack, journalId)) {
                return stack;
            }
        }
        return class_1799.field_8037;
    }
}
