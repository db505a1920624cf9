/*
 * Drives the /photography title command through TestGame and checks both the chat feedback it
 * returns and what the host client's HUD draws, by rendering frames and reading pixels. Frames are
 * sampled at set times after a command with frameAt, which sleeps, drains queued host work, then
 * renders, while shown polls until the title band brightens. alpha turns the brightest red channel
 * in the title band into a 0..1 opacity, and bounds finds the box of pixels of a given colour, so
 * layout and fades are asserted as numbers. Most tests stop the title before returning so a later
 * test starts from an empty band.
 */
package com.talnemex.photography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntPredicate;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;

class PhotographyTitleTest {
    /**
     * Matches any strongly red pixel (red above 200, green and blue below 60), not only exact
     * 0xFF0000, so the fixtures' solid red is still found in the rendered frame.
     */
    private static final IntPredicate RED = c -> (c >> 16 & 255) > 200 && (c >> 8 & 255) < 60 && (c & 255) < 60;

    @Test
    void titleAndImageSubtitleAreDrawnAndReported() throws Exception {
        TestGame.join("t7ana");
        image("t7sub.png", "png", MediaFixtures.solid(300, 80, 0xFF0000));
        // The title is 8 characters with an accented letter, quoted in the command, and title and
        // subtitle each carry their own full timing chain.
        List<String> out = TestGame.run("/photography title \"Capítulo\" fadein 0 fadeout 0 duration 2 size 1.5"
                + " subtitle t7sub.png fadein 0 fadeout 0 duration 2 size 1");
        // shown is used rather than frame so the assertions wait for the title to appear; the
        // frame is kept before stop clears the HUD.
        BufferedImage frame = shown();
        stop();
        assertEquals(List.of("[chat t7ana] Photography title enviado para 1 jogador(es) | fadein: 0.0s"
                + " | duration: 2.0s | fadeout: 0.0s | size: 1.5 | subtitle: t7sub.png"), out);
        // White text at twice size 1.5 (8 chars, 6 units each, at scale 3), centred, above the middle.
        Rectangle text = bounds(frame, c -> (c & 0xFFFFFF) == 0xFFFFFF);
        assertTrue(text.width > 240 && Math.abs(text.getCenterX() - 427) < 12 && text.y > 170 && text.y < 190, text.toString());
        // 300x80 fitted to 150x55 GUI px (so 150x40), centred 20 GUI px below the middle.
        assertEquals(new Rectangle(276, 240, 300, 80), bounds(frame, RED));
    }

    @Test
    void stopClearsTheTitleAtOnce() throws Exception {
        TestGame.join("t7caio");
        TestGame.join("t7duda");
        // Both forms of stop are tried in turn, one naming a player and one without a target, each
        // against a freshly sent title.
        for (String stop : List.of("/photography title stop t7caio", "/photography title stop")) {
            // @a sends the title to both joined players; with zero fades the host view reaches
            // full opacity within 100 ms.
            TestGame.run("/photography title Pare @a fadein 0 fadeout 0 duration 5 size 1");
            assertEquals(1f, alpha(frameAt(System.currentTimeMillis(), 100)));
            // A stop prints nothing for the sender, and the very next frame, taken with no wait,
            // must already show no title.
            assertEquals(List.of(), TestGame.run(stop));
            assertEquals(0f, alpha(frame()), stop);
        }
    }

    @Test
    void refusalsSendNothing() throws Exception {
        TestGame.join("t7fabio", "nomod");
        TestGame.join("t7eva");
        String tooLong = "x".repeat(4097);
        // Each row is a command and the start of the single line it must print; the timing rows
        // check only the error prefix, not the message text.
        String[][] cases = {
                {"/photography title \" \"", "[error t7eva] O title tem de ter entre 1 e 4096 caracteres."},
                {"/photography title " + tooLong, "[error t7eva] O title tem de ter entre 1 e 4096 caracteres."},
                {"console photography title Ola", "[console] Num command block/console especifica o alvo depois da source"},
                {"/photography title Ola t7fabio", "[error t7eva] Nenhum jogador selecionado consegue receber Photography titles."},
                {"console photography title stop", "[console] Num command block/console especifica um alvo"},
                // The timing chain is all or nothing, each value within its range.
                {"/photography title T7 fadein 1 fadeout 1 duration 1", "[error t7eva] "},
                {"/photography title T7 fadein 61 fadeout 1 duration 1 size 1", "[error t7eva] "},
                {"/photography title T7 fadein 1 fadeout 1 duration 1 size 1 subtitle s fadein 0", "[error t7eva] "},
        };
        for (String[] c : cases) {
            List<String> out = TestGame.run(c[0]);
            // Exactly one output line each, so a refused command also prints no success line next
            // to its error.
            assertTrue(out.size() == 1 && out.getFirst().startsWith(c[1]), c[0] + " " + out);
        }
        // After all refusals the title band still reads as plain sky, so none of them reached the
        // client.
        assertEquals(0f, alpha(frameAt(System.currentTimeMillis(), 100)));
        // Both runs succeed: the longest allowed title from the chat player, and a console run
        // that names its target after the title.
        List<String> out = TestGame.run("/photography title " + tooLong.substring(1), "console photography title Ola t7eva");
        stop();
        assertTrue(out.get(0).startsWith("[chat t7eva] Photography title enviado para 1 ") && out.get(1).startsWith("[console] Photography"), out.toString());
    }

    @Test
    void timingDefaultsAndSubtitleTimingReachTheClient() throws Exception {
        TestGame.join("t7gil");
        List<String> out = TestGame.run("/photography title T7");
        stop();
        // With no options the feedback lists the defaults: 0.5 s fades, 3 s duration and size 1.0.
        assertEquals(List.of("[chat t7gil] Photography title enviado para 1 jogador(es) | fadein: 0.5s | duration: 3.0s | fadeout: 0.5s | size: 1.0"), out);

        // The subtitle keeps its own duration, and the longer part keeps the overlay.
        long start = System.currentTimeMillis();
        TestGame.run("/photography title T7 fadein 0 fadeout 0 duration 0.5 size 1 subtitle Sub fadein 0 fadeout 0 duration 1.2 size 1");
        // Each row is ms after start, expected title alpha and expected subtitle presence: at 100
        // ms both show, at 750 the 0.5 s title is gone but the 1.2 s subtitle remains, at 1300
        // both are gone.
        for (long[] c : new long[][] {{100, 1, 1}, {750, 0, 1}, {1300, 0, 0}}) {
            // Integer division makes maxRed / 255 equal 1 only where white text (red 255) lies in
            // rows 262..330 and 0 over grass at 93; the cast truncates any partial title alpha to
            // 0.
            BufferedImage frame = frameAt(start, c[0]);
            // Title alpha, then whether the white subtitle shows over the grass (93 red).
            assertEquals(c[1] + " " + c[2], (int) alpha(frame) + " " + maxRed(frame, 262, 330) / 255, "at " + c[0]);
        }
        stop();
    }

    @Test
    void alphaFollowsTheFadesAndTheTitleEndsAfterItsLength() throws Exception {
        TestGame.join("t7hugo");
        long start = System.currentTimeMillis();
        // The title fades in over 0..400 ms, holds 400..700 and fades out 700..1500, so 1100 ms is
        // 400 of the 800 fade-out ms.
        TestGame.run("/photography title T7 fadein 0.4 fadeout 0.8 duration 0.3 size 1");
        // Half faded in at 200 ms, held at 550, half faded out at 1100, gone after 1500.
        for (long[] c : new long[][] {{200, 50}, {550, 100}, {1100, 50}, {1600, 0}}) {
            // The 0.25 tolerance absorbs the gap between the planned sample time and when the
            // frame is actually rendered.
            assertEquals(c[1] / 100f, alpha(frameAt(start, c[0])), 0.25f, "at " + c[0]);
        }
    }

    @Test
    void imageOrTextBySource() throws Exception {
        TestGame.join("t7ines");
        BufferedImage red = MediaFixtures.solid(40, 20, 0xFF0000);
        image("t7a.png", "png", red);
        image("t7b.JPG", "jpg", red);
        image("t7c.jpeg", "jpeg", red);
        MediaFixtures.put("image", "t7d.gif", MediaFixtures.gif(new int[] {0xFF0000, 0, 0, 40, 20, 10, 0}, new int[] {0x0000FF, 0, 0, 40, 20, 10, 0}));
        byte[] png = MediaFixtures.encode(red, "png");
        // Every path gets the same red PNG bytes, so the URL source must draw the same box as the
        // files.
        HttpServer server = MediaFixtures.serve(ex -> {
            ex.sendResponseHeaders(200, png.length);
            ex.getResponseBody().write(png);
            ex.close();
        });
        String url = "\"" + MediaFixtures.url(server, "/t7e") + "\"";
        try {
            // Sources cover .png, upper-case .JPG, .jpeg, an animated .gif and an HTTP URL; each
            // must be drawn as an image rather than as its text.
            for (String source : List.of("t7a.png", "t7b.JPG", "t7c.jpeg", "t7d.gif", url)) {
                // Expected box: 40x20 doubled to 80x40 px, with x 386 = (213 − 20) × 2 and y 160 =
                // (120 − 30 − 10) × 2.
                TestGame.run("/photography title " + source + " fadein 0 fadeout 0 duration 5 size 1");
                // 40x20 at its own size (never upscaled), centred 30 GUI px above the middle.
                assertEquals(new Rectangle(386, 160, 80, 40), bounds(shown(), RED.or(c -> (c & 0xFFFFFF) == 0xFF)), source);
                Set<Integer> seen = new HashSet<>();
                // For the GIF only, eight samples 50 ms apart at a pixel inside the box must catch
                // both the red and the blue frame; other sources skip the loop.
                for (int i = 0; source.endsWith(".gif") && i < 8; i++) {
                    seen.add(frameAt(System.currentTimeMillis(), 50).getRGB(426, 180) & 0xFFFFFF);
                }
                assertTrue(!source.endsWith(".gif") || seen.equals(Set.of(0xFF0000, 0x0000FF)), "GIF frames " + seen);
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the server listening.
            server.stop(0);
        }
        // A missing file is reported in chat, and after 300 ms nothing is drawn, neither the image
        // nor the name as white text.
        TestGame.run("/photography title t7nada.png fadein 0 fadeout 0 duration 5 size 1");
        BufferedImage frame = frameAt(System.currentTimeMillis(), 300);
        stop();
        assertTrue(MinecraftServer.OUTPUT.contains("[chat t7ines] Photography title: image failed to load: Image not found: t7nada.png"));
        assertTrue(alpha(frame) == 0f && bounds(frame, RED) == null);
    }

    private static void stop() {
        TestGame.run("/photography title stop");
    }

    private static BufferedImage frame() {
        return TestGame.host().client().render();
    }

    /** The HUD frame at start + millis (a "wait" would draw every client). */
    private static BufferedImage frameAt(long start, long millis) throws InterruptedException {
        // Math.max keeps the sleep at zero once the target time has passed, since Thread.sleep
        // rejects negative values; drain then runs queued host work so the render reflects it.
        Thread.sleep(Math.max(0, start + millis - System.currentTimeMillis()));
        TestGame.host().drain();
        return frame();
    }

    /** The first HUD frame within 2 s showing something in the title band. */
    private static BufferedImage shown() throws InterruptedException {
        BufferedImage frame = frame();
        // Up to 40 tries 50 ms apart, about 2 s; if the title never appears the last blank frame
        // is returned and the caller's assertions fail on it.
        for (int i = 0; i < 40 && alpha(frame) == 0f; i++) {
            frame = frameAt(System.currentTimeMillis(), 50);
        }
        return frame;
    }

    /** The brightest red channel in rows y0..y1: sky 120, grass 93, white text 255. */
    private static int maxRed(BufferedImage frame, int y0, int y1) {
        int max = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                // Only the red channel is compared, since sky, grass and white text differ in it.
                max = Math.max(max, frame.getRGB(x, y) >> 16 & 255);
            }
        }
        return max;
    }

    private static float alpha(BufferedImage frame) {
        // Sky alone gives (120 − 120) / 135 = 0 and white text gives (255 − 120) / 135 = 1; a half
        // blend of white over sky, red about 187, gives about 0.5.
        return (maxRed(frame, 120, 239) - 120) / 135f;
    }

    private static Rectangle bounds(BufferedImage frame, IntPredicate colour) {
        Rectangle box = null;
        // Rows stop at 430, so anything drawn lower in the frame is ignored.
        for (int y = 0; y < 430; y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                if (colour.test(frame.getRGB(x, y))) {
                    // Each hit widens the box by union, the first hit starting it as a 1x1 box;
                    // null is returned when no pixel matches.
                    box = new Rectangle(x, y, 1, 1).union(box == null ? new Rectangle(x, y, 1, 1) : box);
                }
            }
        }
        return box;
    }

    private static void image(String name, String format, BufferedImage image) throws Exception {
        MediaFixtures.put("image", name, MediaFixtures.encode(image, format));
    }
}
