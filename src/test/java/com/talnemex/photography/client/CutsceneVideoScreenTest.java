/*
 * Drives a headless game through TestGame.run, which takes chat commands and inputs such as "wait
 * N" and "esc", and checks cutscene playback two ways: by counting coloured pixels in row bands of
 * the rendered frame, and by counting lines in the captured output. Judging by the centre sample
 * at 427, 240 and rows up to 480, the frame is 854x480 pixels. Every test joins its own player.
 * Tests that leave a cutscene open stop it in a finally block, so a failed assertion does not leak
 * an open screen into the next test.
 */
package com.talnemex.photography.client;

import static com.talnemex.photography.CutsceneTestMedia.THEN;
import static com.talnemex.photography.CutsceneTestMedia.count;
import static com.talnemex.photography.CutsceneTestMedia.lines;
import static com.talnemex.photography.CutsceneTestMedia.subtitles;
import static com.talnemex.photography.TestGame.join;
import static com.talnemex.photography.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnemex.photography.CutsceneTestMedia;
import com.talnemex.photography.PhotographyPaths;
import com.talnemex.photography.TestGame;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.class_437;
import net.minecraft.class_490;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CutsceneVideoScreenTest {
    /**
     * The output line that proves the then-command ran; tests count it to require exactly one run
     * after a natural end and none after a failure.
     */
    private static final String THEN_RAN = "size: 3.0";
    /**
     * Matched whole by lines(), so its wording must equal the chat line sent when the cutscene's
     * callbacks are cancelled.
     */
    private static final String FAILED = "Photography: callbacks da cutscene cancelados (cutscene interrompida ou com erro).";

    @BeforeAll
    static void media() {
        // Runs once before any test, since every test plays cs6.mp4 or the unplayable
        // cs6_partido.mp4.
        CutsceneTestMedia.videos();
    }

    private static class_437 screen() {
        // Null here means no screen is open, which is how the tests tell that a cutscene has
        // closed.
        return TestGame.host().client().field_1755;
    }

    private static BufferedImage frame() {
        // Each call draws a fresh frame, so a sample taken after a wait reflects the playback
        // position reached by then.
        return TestGame.host().client().render();
    }

    @Test
    void cutsceneDrawsItsSubtitleAndReportsTheNaturalEndOnce() {
        // One red line with a speaker and no position, so the test expects it in the default
        // bottom band, rows 320 to 480.
        subtitles("cs6_fala.json", "{'subtitles': [{'from': 0, 'to': 4, 'speaker': 'Ana', 'text': 'Ola', 'color': '#FF0000'}]}");
        join("cs6scr");
        // Output from every later wait is added to this list, so the then-command's line is
        // counted across the whole run and not just the last step.
        List<String> out = new ArrayList<>(run("/video play cs6.mp4 skip true speed 2 subtitles cs6_fala.json then " + THEN, "wait 200"));
        BufferedImage frame = frame();
        // Both the red text and the white speaker name must appear in the bottom third of the
        // frame.
        assertTrue(count(frame, 0xFF0000, 320, 480) > 0 && count(frame, 0xFFFFFF, 320, 480) > 0, "red line, white speaker, at the bottom");
        // At speed 2 the 4 s clip lasts 2 s, so after 200 + 2300 ms the cutscene has ended and its
        // screen has closed.
        out.addAll(run("wait 2300"));
        assertNull(screen());
        // The extra wait gives the then-command time to run; a count of exactly 1 proves the
        // natural end is reported once.
        out.addAll(run("wait 100"));
        assertEquals(1, lines(out, THEN_RAN), out.toString());
    }

    @Test
    void subtitlesAreDrawnWithTheirStylesPositionsAndTypewriter() {
        join("cs6draw");
        // At typewriterSpeed 240 all of "Centro" is typed within the 150 ms wait and must show in
        // the middle band, 160 to 320; at speed 1 no letter is out yet, so cyan must appear
        // nowhere.
        String typed = "{'subtitles': [{'from': 0, 'to': 30, 'text': 'Centro', 'color': '#00FFFF', 'position': 'middle', 'typewriter': true, 'typewriterSpeed': %s}]}";
        // Per file, colours that must show in the rows [from, to) and nowhere else; an empty range means nowhere.
        Object[][] cases = {
                {"{'settings': {'color': '#FF0000', 'speakers': {'ANA': {'nameColor': '#00FF00'}}}, 'subtitles': [{'from': 0, 'to': 30,"
                        + " 'speaker': 'ana', 'text': 'Ola', 'position': 'top'}]}", new int[][] {{0x00FF00, 0, 160}, {0xFF0000, 0, 160}}},
                {"{'subtitles': [{'from': 0, 'to': 30, 'text': 'Fundo', 'color': '#FFFF00', 'background': true, 'backgroundColor': '#FF0000FF'}]}",
                        new int[][] {{0x0000FF, 320, 480}, {0xFFFF00, 320, 480}}},
                {typed.formatted(240), new int[][] {{0x00FFFF, 160, 320}}},
                {typed.formatted(1), new int[][] {{0x00FFFF, 0, 0}}}};
        try {
            for (Object[] c : cases) {
                subtitles("cs6_draw.json", (String) c[0]);
                // Replaying for each case makes the rewritten subtitle file be read again.
                run("/video play cs6.mp4 skip true subtitles cs6_draw.json", "wait 150");
                BufferedImage frame = frame();
                for (int[] e : (int[][]) c[1]) {
                    int inside = count(frame, e[0], e[1], e[2]);
                    // The whole-frame count must equal the in-band count, so a colour drawn
                    // outside its band fails; for an empty range both counts must be 0.
                    assertTrue((inside > 0 || e[1] == e[2]) && inside == count(frame, e[0], 0, 480), c[0] + " " + Integer.toHexString(e[0]));
                }
            }
        } finally {
            run("/video stop");
        }
    }

    @Test
    void fadeInStartsBlackAndFadeOutDarkensTheEnd() {
        join("cs6fade");
        try {
            run("/video play cs6.mp4 skip true", "wait 150");
            // The low 24 bits drop alpha; 0x203040 is the clip's own colour at the centre, the
            // reference for both fades.
            assertEquals(0x203040, frame().getRGB(427, 240) & 0xFFFFFF, "the plain frame without fades");
            run("/video play cs6.mp4 skip true fadein 10", "wait 150");
            // Only the blue channel is checked, because the plain frame's blue is 0x40 = 64 and
            // the fades scale it toward 0.
            int blue = frame().getRGB(427, 240) & 0xFF;
            assertTrue(blue < 16, "almost black early in a 10 s fade-in: " + blue);
            // A fade-out longer than the 4 s clip is already half dark at its start.
            run("/video play cs6.mp4 skip true fadeout 8", "wait 150");
            blue = frame().getRGB(427, 240) & 0xFF;
            // An 8 s fade-out over a 4 s clip starts with 4 of its 8 s left, so brightness is
            // about half: 64 / 2 = 32, and the range 13 to 32 allows for rounding and the 150 ms
            // already played.
            assertTrue(blue > 12 && blue <= 32, "half dark: " + blue);
        } finally {
            run("/video stop");
        }
    }

    @Test
    void escapeIsRefusedWithoutSkipUnlessPlaybackFailed() {
        join("cs6esc");
        List<String> out = run("/video play cs6.mp4 skip false then " + THEN, "esc");
        // With skip false, ESC must be refused and the cutscene screen must stay open.
        assertTrue(out.contains("[host] esc not handled") && screen() instanceof CutsceneVideoScreen, out.toString());
        run("/video stop");
        // Once the broken video has failed, ESC is accepted even with skip false; the failure
        // message is sent and the then-command never runs.
        out = run("/video play cs6_partido.mp4 skip false then " + THEN, "wait 100", "esc");
        assertTrue(out.contains("[host] esc handled") && out.contains("[chat cs6esc] " + FAILED) && lines(out, THEN_RAN) == 0, out.toString());
        assertNull(screen());
    }

    @Test
    void brokenVideoClosesAfterItsErrorHeldTwoAndAHalfSeconds() {
        join("cs6broken");
        // The start time measures how long the error stays on screen before the viewer closes.
        long start = System.nanoTime();
        List<String> out = new ArrayList<>(run("/video play cs6_partido.mp4 skip true then " + THEN, "wait 100"));
        // The error text's colour must appear in rows 200 to 280, around the vertical middle.
        assertTrue(count(frame(), 0xFF7777, 200, 280) > 0, "the playback error in the middle");
        // Polls for at most 5 s so the test ends even if the screen never closes.
        while (screen() != null && System.nanoTime() - start < 5_000_000_000L) {
            out.addAll(run("wait 100"));
        }
        long millis = (System.nanoTime() - start) / 1_000_000;
        // Closing before 2500 ms would mean the error was not held long enough to read.
        assertTrue(screen() == null && millis >= 2500, "closed after " + millis + " ms");
        // Exactly one failure line and no then-command output across the whole wait.
        assertEquals(List.of(1L, 0L), List.of(lines(out, FAILED), lines(out, THEN_RAN)), out.toString());
    }

    @Test
    void reloadRereadsTheOpenCutscenesSubtitles() {
        // Truncated JSON makes the subtitle file fail to parse, so an error is drawn in place of
        // subtitles.
        subtitles("cs6_reload.json", "{'subtitles': [");
        join("cs6rl");
        try {
            run("/video play cs6.mp4 skip true subtitles cs6_reload.json", "wait 150");
            assertTrue(count(frame(), 0xFF7777, 0, 40) > 0, "subtitle error written at the top");
            // The file is fixed on disk while the cutscene is still open; only the reload below
            // can make the open screen see it.
            subtitles("cs6_reload.json", "{'subtitles': [{'from': 0, 'to': 30, 'text': 'Nova', 'color': '#0000FF'}]}");
            // The first line reports one player reached, which is the only player joined so far in
            // this test.
            assertEquals(List.of("[chat cs6rl] Photography reload enviado para 1 jogador(es)", "[chat cs6rl] Photography: ficheiros recarregados."
                    + " Media e item textures locais serão lidos novamente do disco."), run("/photography reload", "wait 100"));
            BufferedImage frame = frame();
            // After reload the top error band must be empty and the new blue subtitle drawn at the
            // bottom.
            assertTrue(count(frame, 0xFF7777, 0, 40) == 0 && count(frame, 0x0000FF, 320, 480) > 0, "error gone, new subtitle drawn");
        } finally {
            run("/video stop");
        }
    }

    @Test
    void reloadClosesViewersKeepsOtherScreensAndClearsCacheAndFolders() throws IOException {
        // The first player joins as "nomod", a client without the mod, used below to test a reload
        // that reaches no client.
        join("cs6rlnm", "nomod");
        join("cs6rlv");
        // Creates an image item from paper and uses it, opening the photo viewer.
        run("give minecraft:paper", "/photography image \"Foto\" item \"cs6_foto.png\" ocultar false", "use");
        assertInstanceOf(PhotographyScreen.class, screen());
        // A reload must close an open media viewer.
        run("/photography reload");
        assertNull(screen());
        // The inventory screen is not a media viewer, so it must survive the reload.
        run("inventory", "/photography reload");
        assertInstanceOf(class_490.class, screen());
        TestGame.host().client().method_1507(null);

        // A blank 16x16 PNG placed in the item-texture folder gives the cache something to load.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", PhotographyPaths.itemTextures().resolve("cs6_tex.png").toFile());
        CustomItemTextureManager.preload("cs6_tex.png");
        // Loading is asynchronous, so this waits up to 40 × 50 = 2000 ms for the texture's
        // resolution to become known.
        for (int i = 0; i < 40 && CustomItemTextureManager.resolutionFor("cs6_tex.png") == null; i++) {
            run("wait 50");
        }
        assertNotNull(CustomItemTextureManager.resolutionFor("cs6_tex.png"));
        // Reaching no client still ensures the folders; a client's reload clears the texture cache.
        Files.deleteIfExists(PhotographyPaths.subtitleExample());
        // Reloading only the client without the mod reaches 0 players and reports 1 unsupported,
        // yet the example file must still be recreated and the cache left alone.
        assertEquals(List.of("[chat cs6rlv] Photography reload enviado para 0 jogador(es) | sem suporte: 1"), run("/photography reload cs6rlnm"));
        assertTrue(Files.isRegularFile(PhotographyPaths.subtitleExample()) && CustomItemTextureManager.resolutionFor("cs6_tex.png") != null);
        run("/photography reload");
        // A reload that reaches this client clears the cached texture.
        assertNull(CustomItemTextureManager.resolutionFor("cs6_tex.png"));
    }
}
