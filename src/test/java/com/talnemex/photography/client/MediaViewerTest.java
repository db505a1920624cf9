/*
 * Checks the image, audio and video viewers that open when a media item is used: fixtures place
 * the source files, use() opens the viewer, and results are read from rendered pixels, from drawn
 * text, or from the session object that the screen holds in a private field. After each test the
 * open screen is closed, and after all tests every player whose name starts with "v5_" leaves.
 * Timing-dependent checks poll with deadlines instead of fixed waits.
 */
package com.talnemex.photography.client;

import static com.talnemex.photography.MediaFixtures.field;
import static com.talnemex.photography.MediaFixtures.poll;
import static com.talnemex.photography.MediaFixtures.put;
import static com.talnemex.photography.MediaFixtures.use;
import static com.talnemex.photography.MediaFixtures.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import com.talnemex.photography.MediaFixtures;
import com.talnemex.photography.TestGame;
import com.talnemex.photography.client.media.AudioPlayerSession;
import com.talnemex.photography.client.media.VideoPlayerSession;

import net.minecraft.class_437;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The viewers opened by using media items; coordinates are GUI units of the 427x240 screen. */
class MediaViewerTest {
    @AfterEach
    void closeScreen() {
        TestGame.host().client().method_1507(null);
    }

    @AfterAll
    static void leave() {
        TestGame.leaveAll("v5_");
    }

    private static int pixel(int x, int y) {
        // The rendered frame is twice the GUI size, so GUI coordinates are doubled; the returned
        // value includes alpha.
        return TestGame.host().client().render().getRGB(x * 2, y * 2);
    }

    /** Whether the next frame draws this text. */
    private static boolean drawn(String text) {
        TestGame.host().client().render();
        return TestGame.host().client().drawnText.contains(text);
    }

    @Test
    void usingAMediaItemOpensItsViewerByTypeAndNothingWhileOneIsOpen() {
        TestGame.join("v5_opener");
        // Map.of gives no iteration order, so every kind is checked against every other kind
        // instead of in a fixed sequence.
        Map<String, Class<?>> viewers = Map.of("image", PhotographyScreen.class, "audio", AudioPlayerScreen.class, "video", VideoPlayerScreen.class);
        Map<String, String> sources = Map.of("image", "v5.png", "audio", "v5.ogg", "video", "v5.mp4");
        for (String kind : viewers.keySet()) {
            class_437 screen = use(kind, sources.get(kind));
            assertInstanceOf(viewers.get(kind), screen, kind);
            assertEquals("V5", screen.method_25440().getString());
            for (String other : viewers.keySet()) {
                // Using any media item while a viewer is open must leave that same screen in
                // place.
                assertSame(screen, use(other, sources.get(other)), kind + " then " + other);
            }
            // ESC closes the viewer so the next kind can open its own.
            TestGame.run("esc");
        }
    }

    @Test
    void animatedGifShowsItsFramesInTurn() throws Exception {
        TestGame.join("v5_gif");
        put("image", "v5_anim.gif", MediaFixtures.gif(new int[] {0xFF0000, 0, 0, 20, 20, 15, 0},
                new int[] {0x00FF00, 0, 0, 20, 20, 15, 0}, new int[] {0x0000FF, 0, 0, 20, 20, 15, 0}));
        use("image", "v5_anim.gif");
        // The first frame's red must appear at the screen centre within 2 s before sampling
        // starts.
        assertTrue(waitFor(() -> pixel(213, 120) == 0xFFFF0000, 2000));
        // Drawing advances the animation, so frames are sampled without game ticks.
        List<Integer> seen = new ArrayList<>(List.of(0xFFFF0000));
        // Samples every 20 ms for at most 2 s and stops after five distinct colours; seeing red
        // and green again after blue shows that the animation loops.
        for (long end = System.currentTimeMillis() + 2000; seen.size() < 5 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            int colour = pixel(213, 120);
            // Only colour changes are recorded, so a frame held over several samples counts once.
            if (colour != seen.getLast()) {
                seen.add(colour);
            }
        }
        assertEquals(List.of(0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFF0000, 0xFF00FF00), seen);
    }

    /** The x of the coded image's pixel drawn at GUI (x, 120), or -1 where none is. */
    private static int imageX(int x) {
        int rgb = pixel(x, 120) & 0xFFFFFF;
        // Colours coming from the coded image have x in the bits above 12 and y in the low 12
        // bits, so any value with x ≥ 360 or y ≥ 140 must be background; for example image pixel
        // 300, 70 is 300 << 12 | 70 = 0x12C046, which gives 300.
        return (rgb >> 12) < 360 && (rgb & 0xFFF) < 140 ? rgb >> 12 : -1;
    }

    @Test
    void scrollZoomsAboutTheCursorFrom25To800PercentAndDragPansAbove100() throws Exception {
        TestGame.join("v5_zoom");
        // Each pixel's colour is its coordinates, so a frame pixel tells which image pixel it shows.
        BufferedImage coded = new BufferedImage(360, 140, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 360 * 140; i++) {
            // i % 360 is x and i / 360 is y; 12 bits are enough for y because y is below 140.
            coded.setRGB(i % 360, i / 360, (i % 360) << 12 | i / 360);
        }
        put("image", "v5_coded.png", MediaFixtures.encode(coded, "png"));
        use("image", "v5_coded.png");
        // Loading is asynchronous, so this waits until GUI x 300 shows part of the image.
        assertTrue(waitFor(() -> imageX(300) >= 0, 2000));
        int under = imageX(300);
        TestGame.run("scroll 300 120 1");
        // Zooming about the cursor keeps the image column under x 300 within 1 pixel of where it
        // was.
        assertEquals(under, imageX(300), 1, "the point under the cursor stays");
        TestGame.run("scroll 213 120 1", "scroll 213 120 1");
        // Three scroll steps in total give 152%.
        assertTrue(drawn("PNG  •  Zoom 152%"));
        under = imageX(213);
        TestGame.run("drag 213 120 40 0");
        // A drag of 40 units must move the image column from x 213 to x 253, within 1 pixel.
        assertEquals(under, imageX(253), 1, "the image follows the drag");
        TestGame.run("drag 253 120 1000 0");
        // An overlong drag is clamped, so the image's first column stops at GUI x 24.
        assertEquals(0, imageX(24), "the pan stops at the image's edge");
        for (int i = 0; i < 20; i++) {
            // Twenty more steps go past the maximum, so the zoom must be clamped at 800%.
            TestGame.run("scroll 213 120 1");
        }
        assertTrue(drawn("PNG  •  Zoom 800%"));
        for (int i = 0; i < 30; i++) {
            // Thirty steps out are clamped at the 25% minimum.
            TestGame.run("scroll 213 120 -1");
        }
        assertTrue(drawn("PNG  •  Zoom 25%"));
        // At 25% the image is centred and small, so x 165 falls outside it.
        assertEquals(-1, imageX(165), "centred again");
    }

    @Test
    void imagesLoadFromFilesAndUrlsOrShowWhyNot() throws Exception {
        TestGame.join("v5_status");
        // One byte over 16 MiB, just past the size limit.
        int tooBig = 16 * 1024 * 1024 + 1;
        put("image", "v5_empty.png", new byte[0]);
        put("image", "v5_big.png", new byte[tooBig]);
        put("image", "v5_text.png", "no image".getBytes());
        byte[] jpeg = MediaFixtures.encode(MediaFixtures.solid(40, 30, 0xFF8000), "jpeg");
        HttpServer server = MediaFixtures.serve(exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in .jpg get the JPEG and paths containing "huge" get the oversized
            // body; anything else is a 404 with -1, which sends no body.
            byte[] body = path.endsWith(".jpg") ? jpeg : path.contains("huge") ? new byte[tooBig] : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        // LinkedHashMap keeps the cases in the order written, so they run and report in that
        // order.
        Map<String, String> cases = new LinkedHashMap<>();
        cases.put(MediaFixtures.url(server, "/v5.jpg"), "JPEG  •  Zoom 100%");
        cases.put("v5_nada.png", "Imagem não encontrada: v5_nada.png");
        cases.put("v5_empty.png", "A imagem está vazia.");
        cases.put("v5_big.png", "Imagem maior que 16 MB.");
        cases.put("v5_text.png", "Formato não suportado. Usa PNG, JPG, JPEG ou GIF.");
        cases.put(MediaFixtures.url(server, "/v5_missing.png"), "HTTP 404");
        cases.put(MediaFixtures.url(server, "/v5_huge.png"), "Imagem maior que 16 MB.");
        try {
            for (Map.Entry<String, String> c : cases.entrySet()) {
                use("image", c.getKey());
                // Only the successful case shows the format and zoom line; every failure is drawn
                // behind the common prefix.
                String text = c.getValue().contains("Zoom") ? c.getValue() : "Não foi possível abrir a imagem: " + c.getValue();
                // Loading runs off the render thread, so each case gets up to 3 s.
                assertTrue(waitFor(() -> drawn(text), 3000), c.getKey());
                TestGame.run("esc");
            }
        } finally {
            // Stopping in finally frees the port even when a case fails.
            server.stop(0);
        }
    }

    @Test
    void mp3PlaysPausesSeeksEndsAndPlaysAgain() throws Exception {
        // Bar x 36-391 at y 92, Play x 132-226 at y 129, volume x 103-323 at y 182.
        TestGame.join("v5_mp3");
        put("audio", "v5_voz.mp3", MediaFixtures.resource("voz.mp3"));
        // Reads the screen's private "session" field so that play state can be checked directly.
        AudioPlayerSession session = field(use("audio", "v5_voz.mp3"), "session");
        assertTrue(poll(() -> session.isPlaying() && session.positionMicros() > 0, 3000), session.status());
        assertEquals("A reproduzir", session.status());
        long duration = session.durationMicros();
        // Dragging from 158 by 55 units ends at 213, the centre of the 103 to 323 volume slider,
        // giving volume 0.5.
        TestGame.run("click 158 185", "drag 158 185 55 0", "release 213 185");
        assertEquals(0.5, session.volume(), 0.01);

        // BasicPlayer reports each state on a thread of its own, so each step lets the last one arrive.
        TestGame.run("key 32");
        // Key 32 is GLFW's space key, which toggles pause.
        assertEquals("Pausado", session.status());
        Thread.sleep(200);
        TestGame.run("key 32");
        assertEquals("A reproduzir", session.status());
        Thread.sleep(200);
        // Key 263 is GLFW's left arrow, a 10 s step back.
        TestGame.run("key 263");
        assertTrue(session.positionMicros() < 100_000, "-10 s stops at the start");
        // A seek starts a new BasicPlayer thread; a second seek before it runs closes its stream.
        Thread.sleep(200);

        TestGame.run("click 213 95");
        // BasicPlayer may stop a little short of the byte asked for.
        assertEquals(0.45, session.positionMicros() / (double) duration, 0.07, "mid-bar click");

        // The second half of the clip must finish within 4 s.
        assertTrue(poll(session::isEnded, 4000), session.status());
        assertEquals("Terminou", session.status());
        // At the end the position is set to exactly the duration.
        assertEquals(duration, session.positionMicros());
        // A click on the Play button after the end restarts the track from near the start.
        TestGame.run("click 180 140");
        assertTrue(poll(() -> session.isPlaying() && !session.isEnded() && session.positionMicros() < duration / 2, 3000));

        // A seek that fails (the file is gone for a moment) leaves Play able to start it again.
        Path file = TestGame.gameDir().resolve("mods/photography/audio/v5_voz.mp3");
        Files.move(file, file.resolveSibling("v5_gone.mp3"));
        // Both seeks are still reported as handled even though the file is missing.
        assertEquals(List.of("[host] click handled", "[host] click handled"), TestGame.run("click 213 95", "click 100 95"));
        assertTrue(session.error().startsWith("Não foi possível avançar/voltar: "), session.error());
        Files.move(file.resolveSibling("v5_gone.mp3"), file);
        TestGame.run("key 32");
        // Once the file is back, space plays again and the earlier seek error is cleared.
        assertTrue(poll(() -> session.isPlaying() && session.error().isBlank(), 3000), session.status() + session.error());
    }

    @Test
    void localVideoPlaysSeeksBehindTheShieldPausesAndRestartsFromTheEnd() throws Exception {
        // The 640x360 picture is drawn at x 171-256, y 43-91; the bar spans x 50-377 at y 119.
        TestGame.join("v5_video");
        put("video", "v5_intro.mp4", MediaFixtures.resource("intro.mp4"));
        VideoPlayerSession session = field(use("video", "v5_intro.mp4"), "session");
        // The status must reach playing within 2 s before any frame is checked.
        assertTrue(waitFor(() -> "A reproduzir".equals(session.status()), 2000), session.status());
        assertTrue(drawn("640x360  •  LOCAL  •  WATERMeDIA/VLC"));
        assertTrue(drawn("00:04"), "the duration");
        // 0xFF203040 is the clip's own colour at a point inside the drawn picture.
        assertEquals(0xFF203040, pixel(176, 48), "the player's frame is drawn");
        // x 213 on the 50 to 377 bar is (213 − 50) / 327 ≈ 0.5, which is about 2 s into the 4 s
        // clip checked below.
        TestGame.run("click 213 122");
        // While seeking, the picture area is covered in black so the old frame does not show.
        assertEquals(0xFF000000, pixel(176, 48), "the old picture is covered while seeking");
        assertTrue(drawn("A procurar..."));
        assertTrue(waitFor(() -> !session.isSeeking(), 600));
        assertEquals("A reproduzir", session.status());
        assertEquals(0xFF203040, pixel(176, 48));
        assertEquals(2.0, session.positionMicros() / 1e6, 0.4);

        TestGame.run("key 32");
        assertEquals("Pausado", session.status());
        // Space resumes playback, then key 262, GLFW's right arrow, seeks forward to the end.
        TestGame.run("key 32", "key 262");
        assertTrue(waitFor(() -> !session.isSeeking(), 600));
        assertEquals("Fim do vídeo", session.status());
        TestGame.run("key 32");
        assertEquals("A reproduzir", session.status());
        // Play from the ended state restarts at the beginning and does not stay at the end.
        assertTrue(session.positionMicros() < 500_000, "Play at the end starts again from 0");
    }

    @Test
    void unplayableSourcesShowTheirErrors() throws Exception {
        TestGame.join("v5_errors");
        put("audio", "v5_voz.ogg", MediaFixtures.resource("voz.ogg"));
        put("video", "v5_text.mp4", "no video".getBytes());
        // The OGG goes through the Vorbis decoder (an MPEG decoder would not open it) and plays.
        AudioPlayerSession ogg = field(use("audio", "v5_voz.ogg"), "session");
        assertTrue(poll(() -> ogg.isPlaying() && ogg.positionMicros() > 0, 3000), ogg.status() + ogg.error());
        // The OGG's duration must come out at about 2 s.
        assertEquals(2.0, ogg.durationMicros() / 1e6, 0.1);
        TestGame.run("esc");
        List<String> errors = List.of("audio v5_nada.mp3 Ficheiro não encontrado: v5_nada.mp3",
                "video v5_nada.mp4 Vídeo não encontrado: v5_nada.mp4",
                "video https://www.youtube.com/watch?v=abc YouTube requer o WATERMeDIA YouTube Extension 2.1.2 (dependência opcional).",
                "video v5_text.mp4 O WATERMeDIA/VLC não conseguiu reproduzir esta fonte de vídeo.");
        for (String error : errors) {
            // The limit of 3 splits off the kind and the source but keeps the message whole,
            // spaces included.
            String[] words = error.split(" ", 3);
            use(words[0], words[1]);
            // Each error is drawn after the "Erro: " prefix and must appear within 1.5 s.
            assertTrue(waitFor(() -> drawn("Erro: " + words[2]), 1500), error);
            TestGame.run("esc");
        }
    }
}
