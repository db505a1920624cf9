/*
 * Builds an investigation journal on the server with one evidence item per given name, opens it by
 * using it, and checks the client side by rendering frames and reading the drawn text and the open
 * screen. Clicks are in GUI units of the 427x240 screen; a trailing 0 is a left click and 1 a
 * right click. Each test ends by closing the screen so the next test starts without one.
 */
package com.talnemex.photography.client;

import static org.junit.jupiter.api.Assertions.*;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyItems;
import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.TestGame;
import com.talnemex.photography.journal.InvestigationJournalData;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_437;

import org.junit.jupiter.api.Test;

class InvestigationJournalScreenTest {
    /** The grid's cell (panel at 98, 31 of the 427x240 screen, grid at 132, 65). */
    private static String cell(int index, int button) {
        // Cells are 18 units wide in rows of 9, and the 9-unit offset from the grid corner aims at
        // a cell's centre; for example index 10 is column 1, row 1, so the click lands at 159, 92.
        return "click " + (141 + 18 * (index % 9)) + " " + (74 + 18 * (index / 9)) + " " + button;
    }

    /** A new player uses a journal holding image, audio, video, image... evidence with these names. */
    private static void openJournal(String player, String... names) {
        class_3222 server = TestGame.join(player);
        class_1799 journal = new class_1799(PhotographyItems.INVESTIGATION_JOURNAL);
        for (int i = 0; i < names.length; i++) {
            class_1799 media = new class_1799(class_1802.field_8407);
            // Media types cycle through PhotographyMediaType.values() by index modulo 3;
            // leftClickOpensTheViewerOfItsType relies on that order being image, audio, video.
            PhotographyData.apply(media, PhotographyMediaType.values()[i % 3], names[i], "e" + i, false);
            InvestigationJournalData.addEvidence(journal, media, server.method_56673());
        }
        // The journal is put into the inventory slot given by field_7545, so that the "use" step
        // acts on it.
        server.method_31548().method_5447(server.method_31548().field_7545, journal);
        TestGame.run("use");
    }

    private static List<String> frame(double mouseX, double mouseY) {
        class_310 client = TestGame.host().client();
        client.mouseX = mouseX;
        client.mouseY = mouseY;
        // Mouse coordinates are set before rendering because hover tooltips depend on them;
        // drawnText then holds only the text drawn in this frame.
        client.render();
        return client.drawnText;
    }

    @Test
    void showsCountAndTooltipAndDeletesAfterConfirmation() {
        openJournal("ijs_main", "Pista 1", "Pista 2");
        class_310 client = TestGame.host().client();
        List<String> text = frame(141, 74);
        // Hovering cell 0 shows the first entry's tooltip but not the second's, next to the count
        // out of 270.
        assertTrue(text.contains("2/270") && text.contains("Pista 1") && !text.contains("Pista 2"), text.toString());

        class_437 screen = client.field_1755;
        // A right click opens the confirmation; clicking Cancel at 265, 166 must return to the
        // same screen instance.
        TestGame.run(cell(0, 1), "click 265 166 0");
        assertSame(screen, client.field_1755, "Cancel");
        TestGame.run(cell(0, 1), "esc");
        assertSame(screen, client.field_1755, "ESC");
        TestGame.run(cell(0, 1));
        // A third right click is left open so its title and quoted entry name can be checked.
        assertEquals("Delete this evidence?", client.field_1755.method_25440().getString());
        assertTrue(frame(0, 0).contains("\"Pista 1\""));
        // Confirming at 160, 166 deletes the entry and returns to the journal, which now shows
        // Pista 2 first.
        TestGame.run("click 160 166 0");
        text = frame(141, 74);
        assertTrue(client.field_1755 instanceof InvestigationJournalScreen && text.contains("1/270") && text.contains("Pista 2"), text.toString());
        client.method_1507(null);
    }

    @Test
    void leftClickOpensTheViewerOfItsType() {
        openJournal("ijs_open", "Foto", "Voz", "Filme");
        class_310 client = TestGame.host().client();
        class_437 screen = client.field_1755;
        List<Class<?>> viewers = List.of(PhotographyScreen.class, AudioPlayerScreen.class, VideoPlayerScreen.class);
        for (int i = 0; i < 3; i++) {
            // The journal screen is put back each round, since the previous left click replaced it
            // with a viewer.
            client.method_1507(screen);
            TestGame.run(cell(i, 0));
            assertEquals(viewers.get(i), client.field_1755.getClass());
            assertEquals(List.of("Foto", "Voz", "Filme").get(i), client.field_1755.method_25440().getString());
        }
        client.method_1507(null);
    }

    @Test
    void thirtyEntriesMakeTwoPagesTurnedByTheArrowButtons() {
        String[] names = new String[30];
        for (int i = 0; i < names.length; i++) {
            names[i] = "E" + i;
        }
        openJournal("ijs_pages", names);
        class_310 client = TestGame.host().client();
        class_437 screen = client.field_1755;
        assertTrue(frame(0, 0).contains("Page 1 / 2"));
        // field_22763 is read from the previous and next buttons; on page 1 only next is enabled.
        assertEquals(List.of(false, true), List.of(screen.buttons().get(0).field_22763, screen.buttons().get(1).field_22763));

        TestGame.run("click 297 151 0");
        assertTrue(frame(0, 0).contains("Page 2 / 2"));
        assertEquals(List.of(true, false), List.of(screen.buttons().get(0).field_22763, screen.buttons().get(1).field_22763));
        // Page 2 holds entries 27 to 29 in cells 0 to 2, so cell 3 is empty and the click must
        // change nothing.
        TestGame.run(cell(3, 0));
        assertSame(screen, client.field_1755, "an empty cell does nothing");
        TestGame.run("click 129 151 0");
        assertTrue(frame(0, 0).contains("Page 1 / 2"));
        // Cell 2 of page 2 is entry 27 + 2 = 29, whose viewer title is "E29".
        TestGame.run("click 297 151 0", cell(2, 0));
        assertEquals("E29", client.field_1755.method_25440().getString());
        client.method_1507(null);
    }
}
