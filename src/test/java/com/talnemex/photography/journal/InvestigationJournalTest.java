/*
 * Drives the investigation journal two ways: through a scripted TestGame host and directly through
 * InvestigationJournalData. The first tests join a player and run command strings. They then
 * search the returned output lines for screen, status bar and sound reports, and read the journal
 * slot back through the JournalSlotAccess accessor. The later tests build media stacks with
 * PhotographyData.apply and check the data rules on plain stacks: the fingerprint that identifies
 * a clue, the entry cap, deletion with its dismissed ids and names, and decoding stored entries
 * back into Evidence.
 */
package com.talnemex.photography.journal;

import static com.talnemex.photography.PhotographyMediaType.AUDIO;
import static com.talnemex.photography.PhotographyMediaType.IMAGE;
import static com.talnemex.photography.PhotographyMediaType.VIDEO;
import static com.talnemex.photography.journal.InvestigationJournalData.addEvidence;
import static com.talnemex.photography.journal.InvestigationJournalData.deleteEvidence;
import static com.talnemex.photography.journal.InvestigationJournalData.fingerprint;
import static org.junit.jupiter.api.Assertions.*;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyItems;
import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.TestGame;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.Test;

class InvestigationJournalTest {
    private static final class_7225.class_7874 REG = class_7225.class_7874.STANDIN;
    private static final String OPENED = "[host] screen InvestigationJournalScreen \"Investigation Journal\"";

    /**
     * TestGame.host() runs before the stack is built. PhotographyData.apply then stamps type, name
     * and source, with the last argument, the hidden flag, set to false.
     */
    private static class_1799 media(PhotographyMediaType type, String name, String source) {
        TestGame.host();
        class_1799 stack = new class_1799(class_1802.field_8407);
        PhotographyData.apply(stack, type, name, source, false);
        return stack;
    }

    private static List<String> names(class_1799 journal) {
        return InvestigationJournalData.evidence(journal, REG).stream().map(InvestigationJournalData.Evidence::name).toList();
    }

    /** Edits the stored entries, as an older or damaged save could hold them. */
    private static void editEntries(class_1799 journal, Consumer<class_2499> edit) {
        // The list is read with NBT type 10, compound. The edited root is then written back onto
        // the stack, so the change is stored whether or not snapshot hands out live data.
        class_2487 root = InvestigationJournalData.snapshot(journal);
        edit.accept(root.method_10554("PhotographyJournalEvidence", 10));
        class_9279.method_57453(class_9334.field_49628, journal, root);
    }

    private static class_1799 slot(String name) {
        // Index 0 of the journal inventory holds the equipped journal. equip places one there
        // directly after giving it a journal id.
        return ((JournalSlotAccess) TestGame.host().player(name)).photography$getJournalInventory().method_5438(0);
    }

    private static class_1799 equip(String name) {
        class_1799 journal = new class_1799(PhotographyItems.INVESTIGATION_JOURNAL);
        InvestigationJournalData.ensureJournalId(journal);
        ((JournalSlotAccess) TestGame.host().player(name)).photography$getJournalInventory().method_5447(0, journal);
        return journal;
    }

    @Test
    void journalIsRegisteredListedAsToolAndOpensFromTheHand() {
        TestGame.join("ij_use");
        List<String> out = TestGame.run("give photography:investigation_journal", "creative tools", "use", "screen", "esc");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[host] creative tools: [") && l.contains("photography:investigation_journal")), out.toString());
        assertTrue(out.contains(OPENED), out.toString());
    }

    @Test
    void slot46TakesTheJournalShowsJWhileEmptyAndOpensOnRightClick() {
        TestGame.join("ij_slot");
        class_310 client = TestGame.host().client();
        TestGame.run("give photography:investigation_journal", "inventory");
        client.render();
        assertTrue(client.drawnText.contains("J"));
        // The given journal is picked up from slot 36 and dropped on 46. After that the J
        // placeholder is no longer drawn.
        TestGame.run("slotclick 36 0", "slotclick 46 0");
        assertTrue(PhotographyItems.isInvestigationJournal(slot("ij_slot")));
        client.render();
        assertFalse(client.drawnText.contains("J"));
        // A right click on 46 opens the journal screen instead of taking the journal, so the
        // cursor reports empty.
        List<String> out = TestGame.run("slotclick 46 1", "screen", "cursor", "esc");
        assertTrue(out.contains(OPENED) && out.contains("[host] empty"), out.toString());
    }

    @Test
    void slotHoldsOneJournalOnlyAndNothingMovesForAnAdventurePlayer() {
        class_3222 player = TestGame.join("ij_rules");
        TestGame.run("give minecraft:paper", "inventory", "slotclick 36 0", "slotclick 46 0");
        assertTrue(slot("ij_rules").method_7960(), "paper refused");
        TestGame.run("slotclick 36 0", "give photography:investigation_journal 2", "gamemode adventure", "slotclick 36 0", "slotclick 46 0");
        assertTrue(slot("ij_rules").method_7960(), "nothing goes in for adventure");
        // With two journals on the cursor, the survival click on 46 places exactly one. The slot
        // then counts 1 and the cursor keeps the other.
        TestGame.run("gamemode survival", "slotclick 46 0");
        assertEquals(List.of(1, 1), List.of(slot("ij_rules").method_7947(), player.field_7512.method_34255().method_7947()));
        // The spare journal goes back to 36 first, so an empty cursor after the adventure click
        // shows that the journal stayed in the slot.
        TestGame.run("slotclick 36 0", "gamemode adventure", "slotclick 46 0");
        assertTrue(player.field_7512.method_34255().method_7960(), "nothing comes out for adventure");
        assertEquals(1, slot("ij_rules").method_7947());
        TestGame.run("gamemode survival", "esc");
    }

    @Test
    void slotIsSavedReadBackCopiedOnRespawnAndDroppedOnDeathUnlessKeepInventory() {
        class_3222 first = TestGame.join("ij_keep");
        String id = InvestigationJournalData.journalId(equip("ij_keep"));
        // Rejoin and respawn each create a new player object, checked by reference, and the slot
        // must still hold the same journal id. A plain death then empties the slot and leaves a
        // dropped item carrying that id.
        TestGame.run("rejoin");
        class_3222 rejoined = TestGame.host().player("ij_keep");
        assertTrue(rejoined != first && InvestigationJournalData.matchesJournalId(slot("ij_keep"), id), "after rejoin");
        TestGame.run("respawn alive");
        assertTrue(TestGame.host().player("ij_keep") != rejoined && InvestigationJournalData.matchesJournalId(slot("ij_keep"), id), "after respawn");
        TestGame.run("die");
        assertTrue(slot("ij_keep").method_7960());
        assertTrue(TestGame.host().server().method_30002().entities().stream()
                .anyMatch(e -> e instanceof class_1542 item && InvestigationJournalData.matchesJournalId(item.method_6983(), id)));
        TestGame.run("respawn");
        // A fresh journal with a new id is equipped, so the keepInventory check cannot be met by
        // the dropped one.
        String kept = InvestigationJournalData.journalId(equip("ij_keep"));
        TestGame.run("gamerule keepInventory true", "die", "respawn", "gamerule keepInventory false");
        assertTrue(InvestigationJournalData.matchesJournalId(slot("ij_keep"), kept), "kept like the inventory");
    }

    @Test
    void equippedJournalCollectsNewMediaItems() {
        TestGame.join("ij_scan");
        // At this point the journal is only given, not placed in slot 46, so no bar message
        // follows the wait. 'Pista 2' is hidden, yet both clues are collected once the journal is
        // equipped.
        List<String> out = TestGame.run("give photography:investigation_journal",
                "select 1", "give minecraft:paper", "/photography image \"Pista 1\" item a.png ocultar false",
                "select 2", "give minecraft:paper", "/photography image \"Pista 2\" item b.png ocultar true",
                "wait 600");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[bar ij_scan]")), out.toString());
        out = TestGame.run("inventory", "slotclick 36 0", "slotclick 46 0", "esc", "wait 600");
        assertTrue(out.contains("[bar ij_scan] New Evidence Added: 2 items"), out.toString());
        assertTrue(out.contains("[sound ij_scan] minecraft:item.book.page_turn"), out.toString());
        assertEquals(List.of("Pista 1", "Pista 2"), names(slot("ij_scan")));
    }

    @Test
    void scanNamesASingleNewItemAndTakesNothingTwice() {
        class_3222 player = TestGame.join("ij_once");
        equip("ij_once");
        class_1799 clue = media(AUDIO, "Voz", "voz.ogg");
        // Slots 1 and 2 hold the clue and a second stack made from it. Both share one fingerprint,
        // so the bar names the single clue and the second wait adds nothing.
        player.method_31548().method_5447(1, clue);
        player.method_31548().method_5447(2, clue.method_7972());
        List<String> out = TestGame.run("wait 600");
        assertTrue(out.contains("[bar ij_once] New Evidence Added: Voz"), out.toString());
        out = TestGame.run("wait 600");
        assertFalse(out.stream().anyMatch(l -> l.startsWith("[bar ij_once]")), out.toString());
    }

    // The rules of InvestigationJournalData, on plain stacks.

    @Test
    void fingerprintDependsOnTypeSourceAndNameOnly() {
        String id = fingerprint(media(IMAGE, "c", "ab"));
        assertTrue(id.matches("[0-9a-f]{64}"), id);
        // A count of 3 and the hidden flag set to true leave the fingerprint unchanged.
        class_1799 sameClue = new class_1799(class_1802.field_8407, 3);
        PhotographyData.apply(sameClue, IMAGE, "c", "ab", true);
        assertEquals(id, fingerprint(sameClue));
        // Source "ab" + name "c" is not source "a" + name "bc": the fields stay apart.
        for (class_1799 other : List.of(media(AUDIO, "c", "ab"), media(IMAGE, "c", "a"), media(IMAGE, "C", "ab"), media(IMAGE, "bc", "a"))) {
            // Each stack differs from the first in exactly one respect: type, source, name case,
            // or the same joined text split differently between source and name.
            assertNotEquals(id, fingerprint(other));
        }
    }

    @Test
    void addRefusesNonMediaDuplicatesAndAnythingPastTheCap() {
        class_1799 journal = new class_1799(PhotographyItems.INVESTIGATION_JOURNAL);
        // A stack without media data is refused. The first real addition assigns the journal id.
        assertFalse(addEvidence(journal, new class_1799(class_1802.field_8407), REG));
        assertTrue(addEvidence(journal, media(IMAGE, "E0", "e0"), REG));
        assertFalse(InvestigationJournalData.journalId(journal).isBlank());
        assertFalse(addEvidence(journal, media(IMAGE, "E0", "e0"), REG));
        // E0 plus E1 to E269 make 270 entries, which is the cap, so E270 is refused and the count
        // stays at 270.
        for (int i = 1; i < 270; i++) {
            assertTrue(addEvidence(journal, media(IMAGE, "E" + i, "e" + i), REG), "E" + i);
        }
        assertFalse(addEvidence(journal, media(IMAGE, "E270", "e270"), REG));
        assertEquals(270, names(journal).size());
    }

    @Test
    void deleteRemovesEveryMatchAndDismissesItsIdAndName() {
        class_1799 journal = new class_1799(PhotographyItems.INVESTIGATION_JOURNAL);
        class_1799 clue = media(IMAGE, " Pista 1 ", "a.png");
        addEvidence(journal, clue, REG);
        addEvidence(journal, media(IMAGE, "Pista 2", "b.png"), REG);
        // Copying entry 0 puts the same id in the list twice, and the delete must remove both
        // copies.
        editEntries(journal, list -> list.add(list.method_10602(0).method_10553()));

        // An empty or unknown id matches nothing and reports false.
        assertFalse(deleteEvidence(journal, ""));
        assertFalse(deleteEvidence(journal, "no-such-id"));
        assertTrue(deleteEvidence(journal, fingerprint(clue)));
        assertEquals(List.of("Pista 2"), names(journal));
        assertFalse(addEvidence(journal, clue, REG));
        // The name is dismissed trimmed and lower-cased, whatever the type and source.
        assertFalse(addEvidence(journal, media(AUDIO, "PISTA 1", "x.ogg"), REG));
        // A blank name is never dismissed: only the id blocks it.
        class_1799 blank = media(IMAGE, " ", "c.png");
        // After deletion, the blank-named clue is blocked by its id. Another blank-named clue with
        // a new source still gets in.
        addEvidence(journal, blank, REG);
        assertTrue(deleteEvidence(journal, fingerprint(blank)));
        assertFalse(addEvidence(journal, blank, REG));
        assertTrue(addEvidence(journal, media(IMAGE, " ", "d.png"), REG));
    }

    @Test
    void dismissedIdsAndNamesKeepTheNewest1024() {
        class_1799 journal = new class_1799(PhotographyItems.INVESTIGATION_JOURNAL);
        // This runs 1025 rounds of add-then-delete. With 1024 kept, only the first round's id and
        // name drop out.
        for (int i = 0; i <= 1024; i++) {
            class_1799 clue = media(IMAGE, "D" + i, "d" + i);
            addEvidence(journal, clue, REG);
            deleteEvidence(journal, fingerprint(clue));
        }
        // The oldest id and name fell out of both lists; the next ones are still there.
        assertTrue(addEvidence(journal, media(IMAGE, "D0", "d0"), REG));
        assertFalse(addEvidence(journal, media(IMAGE, "D1", "d1"), REG));
        assertFalse(addEvidence(journal, media(AUDIO, "D1", "other"), REG));
    }

    @Test
    void evidenceDecodesEntriesInOrderWithTheirStacks() {
        class_1799 journal = new class_1799(PhotographyItems.INVESTIGATION_JOURNAL);
        // Five copies marked hidden are added. The stored stack comes back with a count of 1 and
        // the same name and source.
        class_1799 voice = new class_1799(class_1802.field_8407, 5);
        PhotographyData.apply(voice, AUDIO, "Voz", "voz.ogg", true);
        addEvidence(journal, voice, REG);
        addEvidence(journal, media(VIDEO, "Filme", "intro.mp4"), REG);
        // Removing the second entry's Stack tag leaves its other fields readable, and its stack
        // decodes as empty.
        editEntries(journal, list -> list.method_10602(1).method_10551("Stack"));

        var evidence = InvestigationJournalData.evidence(journal, REG);
        var first = evidence.get(0);
        class_1799 stack = first.stack();
        assertEquals(List.of(fingerprint(voice), "Voz", AUDIO, "voz.ogg", true), List.of(first.id(), first.name(), first.type(), first.source(), first.hidden()));
        assertEquals(List.of(1, "Voz", "voz.ogg"), List.of(stack.method_7947(), stack.method_7964().getString(), PhotographyData.getSource(stack)));
        var second = evidence.get(1);
        assertEquals(List.of("Filme", VIDEO, true), List.of(second.name(), second.type(), second.stack().method_7960()));
    }
}
