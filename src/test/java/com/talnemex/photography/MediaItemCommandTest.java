/*
 * Tests the /photography command, which turns the held item into an image, audio or video media
 * item and then edits or describes it. It checks the stack's name, lore and custom data alongside
 * the chat and error lines printed. It also covers the older form without a type, and refusals for
 * an empty hand, the console and low permission. Further tests cover how server and client use
 * callbacks treat a media item and how the source validators differ by type. Helpers read the
 * custom data compound, the lore texts and one player's own output lines.
 */
package com.talnemex.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MediaItemCommandTest {
    @Test
    void imageCommandTurnsTheHeldPaperIntoAnImageItem() {
        TestGame.join("ana");
        List<String> out = TestGame.run(
                "give minecraft:paper",
                "/photography image \"Foto do Caso\" item \"provas/cena.png\" ocultar false");

        class_1799 stack = TestGame.host().player("ana").method_6047();
        List<class_2561> lore = stack.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400();
        assertEquals("Foto do Caso", stack.method_7964().getString());
        // The media marker is the last lore line, placed after any lore the item already had.
        assertEquals("Photography \u2022 Image", lore.getLast().getString());
        assertTrue(PhotographyData.isPhotography(stack));
        assertEquals(PhotographyMediaType.IMAGE, PhotographyData.getType(stack));
        assertEquals("provas/cena.png", PhotographyData.getSource(stack));
        // The line ends with the tooltip state, which ocultar false reports as visible.
        assertTrue(out.contains("[chat ana] Photography image aplicado a Foto do Caso | tooltip: visível"), out.toString());
    }

    @Test
    void climbingSourceLeavesTheStackAsItWas() {
        TestGame.join("bruno");
        List<String> out = TestGame.run(
                "give minecraft:paper",
                "/photography image \"Foto do Caso\" item \"../fora.png\" ocultar false");

        class_1799 stack = TestGame.host().player("bruno").method_6047();
        // A source that climbs out of the image folder is refused before the stack changes. The
        // stack keeps the vanilla name and has no components.
        assertEquals("Paper", stack.method_7964().getString());
        assertFalse(PhotographyData.isPhotography(stack));
        assertTrue(stack.components().isEmpty());
        // The expected error text comes from validateSource itself, so the test follows that
        // message instead of repeating it.
        assertTrue(out.contains("[error bruno] " + PhotographyData.validateSource(PhotographyMediaType.IMAGE, "../fora.png")), out.toString());
    }

    @Test
    void audioAndVideoReplaceTheMediaLoreLineAndKeepOtherLore() {
        TestGame.join("i4_lore");
        TestGame.run("give minecraft:paper");
        class_1799 stack = held("i4_lore");
        // This custom lore line must survive each media change.
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("Prova A"))));

        TestGame.run("/photography image Foto item foto.png ocultar false");
        List<String> out = TestGame.run("/photography audio \"Gravação 1\" item \"gravacoes/entrevista.ogg\" ocultar false");
        assertTrue(out.contains("[chat i4_lore] Photography audio aplicado a Gravação 1 | tooltip: visível"), out.toString());
        // Switching from image to audio swaps only the media line and keeps the custom lore first.
        assertEquals(List.of("Prova A", "Photography \u2022 Audio"), lore(stack));
        assertEquals(PhotographyMediaType.AUDIO, PhotographyData.getType(stack));
        assertEquals("gravacoes/entrevista.ogg", PhotographyData.getSource(stack));
        // The image's legacy URL key does not survive on an audio item.
        assertFalse(data(stack).method_10545(PhotographyData.KEY_URL_LEGACY));
        assertTrue(stack.method_7958());

        out = TestGame.run("/photography video Cena item \"https://example.com/v.mp4\" ocultar true");
        assertTrue(out.contains("[chat i4_lore] Photography video aplicado a Cena | tooltip: oculta"), out.toString());
        // ocultar true drops the media line from the lore, while the other lore stays.
        assertEquals(List.of("Prova A"), lore(stack));
        assertEquals(PhotographyMediaType.VIDEO, PhotographyData.getType(stack));
        assertTrue(PhotographyData.isTooltipHidden(stack));
    }

    @Test
    void legacyFormAlwaysMakesAnImageWithTheUrlKey() {
        TestGame.join("i4_legacy");
        // Without a type, the source is checked as an image, so an mp3 is refused with the image
        // extension message and the stack stays ordinary.
        List<String> out = TestGame.run("give minecraft:paper", "/photography Som item som.mp3 ocultar false");
        assertTrue(out.contains("[error i4_legacy] Imagem local deve ser .png, .jpg, .jpeg ou .gif."), out.toString());
        assertFalse(PhotographyData.isPhotography(held("i4_legacy")));

        out = TestGame.run("/photography Antiga item \"https://example.com/a.png\" ocultar false");
        class_1799 stack = held("i4_legacy");
        assertTrue(out.contains("[chat i4_legacy] Photography image aplicado a Antiga | tooltip: visível"), out.toString());
        // The older form stores type image and also writes the source under the legacy URL key.
        assertEquals("image", data(stack).method_10558(PhotographyData.KEY_TYPE));
        assertEquals("https://example.com/a.png", data(stack).method_10558(PhotographyData.KEY_URL_LEGACY));
        assertEquals(List.of("Photography \u2022 Image"), lore(stack));
    }

    @Test
    void editChangesNameSourceAndTooltipOfTheHeldMediaItem() {
        TestGame.join("i4_edit");
        TestGame.run("give minecraft:paper", "/photography audio Gravacao item a.ogg ocultar false");
        class_1799 stack = held("i4_edit");
        // The edits run in order on the audio item: hiding the tooltip, a rejected .mp4 source, an
        // accepted .mp3 source and a rename, each printing one line.
        List<String> out = TestGame.run(
                "/photography edit ocultar true",
                "/photography edit source clip.mp4",
                "/photography edit source outra.mp3",
                "/photography edit name \"Nova Gravação\"");
        assertEquals(List.of(
                "[chat i4_edit] Tooltip: oculta",
                "[error i4_edit] Áudio local deve ser .mp3 ou .ogg.",
                "[chat i4_edit] Source atualizada: outra.mp3",
                "[chat i4_edit] Nome alterado para: Nova Gravação"), lines(out, "i4_edit"));
        // With the tooltip hidden there is no media lore line, and turning it back on restores
        // only the audio marker.
        assertEquals(List.of(), lore(stack));
        assertEquals("outra.mp3", PhotographyData.getSource(stack));
        assertEquals(PhotographyMediaType.AUDIO, PhotographyData.getType(stack));
        // The audio item does not gain the legacy key after its source is edited.
        assertFalse(data(stack).method_10545(PhotographyData.KEY_URL_LEGACY));
        assertEquals("Nova Gravação", stack.method_7964().getString());
        TestGame.run("/photography edit ocultar false");
        assertEquals(List.of("Photography \u2022 Audio"), lore(stack));

        // On an image the legacy URL key follows the new source.
        TestGame.run("give minecraft:paper", "/photography image Foto item a.png ocultar false", "/photography edit source b.gif");
        assertEquals("b.gif", data(held("i4_edit")).method_10558(PhotographyData.KEY_URL_LEGACY));

        // A held stick is no media item, so all three edits fail with the same error and leave it
        // without components.
        out = TestGame.run("give minecraft:stick", "/photography edit name Pau", "/photography edit source a.png", "/photography edit ocultar true");
        assertEquals(3, out.stream().filter("[error i4_edit] O item na tua mão não é um item Photography."::equals).count(), out.toString());
        assertTrue(held("i4_edit").components().isEmpty());
    }

    @Test
    void infoListsTheFiveLinesAndTheTextureLine() {
        TestGame.join("i4_info");
        TestGame.run("give minecraft:paper", "/photography video Cena item clip.mp4 ocultar true");
        List<String> five = List.of("[chat i4_info] Photography Info", "[chat i4_info] Nome: Cena",
                "[chat i4_info] Tipo: VIDEO", "[chat i4_info] Source: clip.mp4", "[chat i4_info] Tooltip: oculta");
        // A fresh video item prints exactly five info lines: header, name, type, source and
        // tooltip state.
        assertEquals(five, lines(TestGame.run("/photography info"), "i4_info"));

        // A custom item texture adds a sixth line after those five, which stay unchanged.
        PhotographyData.setItemTextureSource(held("i4_info"), "icones/lupa.png");
        List<String> out = lines(TestGame.run("/photography info"), "i4_info");
        assertEquals(five, out.subList(0, 5));
        assertEquals(List.of("[chat i4_info] Item Texture: icones/lupa.png"), out.subList(5, out.size()));
    }

    @Test
    void anItemWithOnlyTheLegacyUrlKeyReadsAsAnImage() {
        TestGame.join("i4_old");
        TestGame.run("give minecraft:paper");
        class_1799 stack = held("i4_old");
        // Enabled without any source is not a media item.
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10556(PhotographyData.KEY_ENABLED, true));
        assertEquals(List.of("[error i4_old] O item na tua mão não é um item Photography."),
                lines(TestGame.run("/photography info"), "i4_old"));

        // Adding only the legacy URL key is enough: the item then reads as an image with that
        // source.
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10582(PhotographyData.KEY_URL_LEGACY, "velha.png"));
        List<String> out = lines(TestGame.run("/photography info"), "i4_old");
        assertTrue(out.contains("[chat i4_old] Tipo: IMAGE"), out.toString());
        assertTrue(out.contains("[chat i4_old] Source: velha.png"), out.toString());
    }

    @Test
    void serverUseOfAMediaItemStopsTheVanillaUse() {
        // Without the mod's client only the server callbacks run.
        TestGame.join("i4_use", "nomod");
        // A nomod player has no mod client, so only the server callbacks run. For a media item,
        // use is consumed and block and entity use succeed, and no plain item use line appears.
        List<String> out = TestGame.run("give minecraft:paper", "/photography audio Som item a.ogg ocultar false",
                "use", "useblock", "useentity minecraft:pig");
        assertTrue(out.contains("[host] use client: no modded client, server: CONSUME"), out.toString());
        assertTrue(out.contains("[host] useblock client: no modded client, server: SUCCESS"), out.toString());
        assertTrue(out.contains("[host] useentity client: no modded client, server: SUCCESS"), out.toString());
        assertFalse(out.stream().anyMatch(line -> line.startsWith("[host] item use")), out.toString());

        // A plain paper passes on all three, and the vanilla item use then runs on the server.
        out = TestGame.run("give minecraft:paper", "use", "useblock", "useentity minecraft:pig");
        assertTrue(out.contains("[host] use client: no modded client, server: PASS"), out.toString());
        assertTrue(out.contains("[host] useblock client: no modded client, server: PASS"), out.toString());
        assertTrue(out.contains("[host] useentity client: no modded client, server: PASS"), out.toString());
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[host] item use server:")), out.toString());

        // On the client's world the server callback passes, so the client callback gets the use.
        TestGame.join("i4_usec");
        out = TestGame.run("give minecraft:paper", "/photography image Foto item foto.png ocultar false", "use");
        // Setting the client's screen to null closes the screen the use opened, so later steps
        // start without one.
        TestGame.host().client().method_1507(null);
        assertTrue(out.contains("[host] use client: SUCCESS, server: CONSUME"), out.toString());
    }

    @Test
    void refusedWithAnEmptyHandFromTheConsoleAndBelowLevelTwo() {
        TestGame.join("i4_empty");
        // With nothing in the main hand, both a create command and an info command print the same
        // empty-hand error.
        List<String> out = TestGame.run("/photography audio Som item a.ogg ocultar false", "/photography info");
        assertEquals(2, out.stream().filter("[error i4_empty] Tens de segurar um item na mão principal."::equals).count(), out.toString());

        // From the console there is no player, so each command is refused before any item is read.
        out = TestGame.run("console photography image X item a.png ocultar false", "console photography info");
        assertEquals(2, out.stream().filter("[console] Este comando tem de ser usado por um jogador."::equals).count(), out.toString());

        class_3222 player = TestGame.join("i4_level", "deop");
        TestGame.run("give minecraft:paper");
        MinecraftServer server = TestGame.host().server();
        // Dispatches the command at levels 0, 1 and 2 as a deopped player. Only level 2 makes the
        // item, and lower levels print a first line starting with Unknown.
        for (int level = 0; level <= 2; level++) {
            // Notes where the shared output ends, so only this dispatch's lines are read.
            int from = MinecraftServer.OUTPUT.size();
            server.method_3734().method_44252(new class_2168(server, player, level), "photography image X item a.png ocultar false");
            out = List.copyOf(MinecraftServer.OUTPUT.subList(from, MinecraftServer.OUTPUT.size()));
            assertEquals(level == 2, PhotographyData.isPhotography(held("i4_level")), "level " + level);
            assertTrue(out.getFirst().startsWith(level == 2 ? "[chat i4_level] Photography image" : "[error i4_level] Unknown"), out.toString());
        }
    }

    /**
     * Expected messages by type and outcome: ext is a wrong extension, and bad is an absolute or
     * climbing path.
     */
    private static final Map<String, String> MESSAGES = Map.of(
            "IMAGE ext", "Imagem local deve ser .png, .jpg, .jpeg ou .gif.",
            "IMAGE bad", "Ficheiro de imagem inválido. Usa uma URL ou um caminho relativo dentro de mods/photography/image/.",
            "AUDIO ext", "Áudio local deve ser .mp3 ou .ogg.",
            "AUDIO bad", "Ficheiro de áudio inválido. Usa um caminho relativo dentro de mods/photography/audio/.",
            "VIDEO ext", "Vídeo local deve ser .mp4.",
            "VIDEO bad", "Ficheiro de vídeo inválido. Usa um caminho relativo dentro de mods/photography/video/.");

    /**
     * The cases show that upper-case extensions pass and that URLs with a host pass without an
     * extension. http:foo is checked as a local file and fails on its extension. Empty, blank and
     * missing sources share one message.
     */
    @ParameterizedTest
    @CsvSource(delimiter = '|', value = {
            "IMAGE | a/foto.PNG | ok", "IMAGE | b.jpg | ok", "IMAGE | c.jpeg | ok", "IMAGE | d.gif | ok",
            "IMAGE | e.bmp | ext", "IMAGE | /abs/a.png | bad", "IMAGE | a/../../b.png | bad",
            "IMAGE | https://example.com/x | ok", "IMAGE | http:foo | ext",
            "AUDIO | a.mp3 | ok", "AUDIO | b.OGG | ok", "AUDIO | c.wav | ext", "AUDIO | a.png | ext",
            "AUDIO | ../a.mp3 | bad", "AUDIO | http://example.com/stream | ok",
            "VIDEO | v.mp4 | ok", "VIDEO | v.mkv | ext", "VIDEO | /v.mp4 | bad",
            "VIDEO | https://example.com/v | ok",
            "IMAGE | '' | empty", "AUDIO | ' ' | empty", "VIDEO | | empty"})
    void sourceValidatorsFollowTheType(PhotographyMediaType type, String source, String outcome) {
        // ok expects null, meaning no error. Other outcomes look up the message in MESSAGES by
        // type and outcome.
        String expected = switch (outcome) {
            case "ok" -> null;
            case "empty" -> "A source não pode estar vazia.";
            default -> MESSAGES.get(type + " " + outcome);
        };
        assertEquals(expected, PhotographyData.validateSource(type, source));
    }

    @Test
    void localSourcesMustStayInsideTheirFolder() {
        // a/../b.png and ./a.png stay inside the folder once resolved, so they count as safe.
        for (String safe : new String[] {"a.png", "a/b/c.png", "a/../b.png", "./a.png"}) {
            assertTrue(PhotographyData.isLocalSourceSafe(safe), safe);
        }
        // Null, empty, blank, absolute, climbing above the folder and a NUL byte are all refused.
        for (String unsafe : new String[] {null, "", "  ", "/etc/a.png", "..", "../a.png", "a/../../b.png", "a\0b.png"}) {
            assertFalse(PhotographyData.isLocalSourceSafe(unsafe), String.valueOf(unsafe));
        }
    }

    private static class_1799 held(String name) {
        return TestGame.host().player(name).method_6047();
    }

    private static class_2487 data(class_1799 stack) {
        // Reads the custom data component, or the empty default when the stack has none, as a
        // compound.
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    private static List<String> lore(class_1799 stack) {
        // Returns the lore texts as plain strings, or an empty list when the stack has no lore.
        return stack.method_57825(class_9334.field_49632, class_9290.field_49340).comp_2400().stream().map(class_2561::getString).toList();
    }

    /** The chat and error lines of one player. */
    private static List<String> lines(List<String> out, String name) {
        // Keeps only the lines prefixed for that player's chat or errors, dropping host and
        // console lines.
        return out.stream().filter(line -> line.startsWith("[chat " + name + "]") || line.startsWith("[error " + name + "]")).toList();
    }
}
