/*
 * Checks the media loaders by their results. GIF bytes built by the MediaFixtures helpers go
 * through ImageMediaLoader.decode inside try-with-resources, so each LoadedImage is closed. A
 * table pairs each input with its "format count" text or the IOException message it must raise.
 * AudioPlayerSession takes property maps through opened, and a VideoPlayerSession plays a patched
 * MP4 so the test can time its seeking status.
 */
package com.talnemex.photography.client.media;

import static com.talnemex.photography.MediaFixtures.encode;
import static com.talnemex.photography.MediaFixtures.gif;
import static com.talnemex.photography.MediaFixtures.poll;
import static com.talnemex.photography.MediaFixtures.resource;
import static com.talnemex.photography.MediaFixtures.solid;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import com.talnemex.photography.MediaFixtures;

import net.minecraft.class_1011;

import org.junit.jupiter.api.Test;

/** ImageMediaLoader's GIF frames and limits, the sessions' arithmetic and states. */
class MediaRulesTest {
    /** Pixels (0,0), (1,0) and (3,1) of a frame, as ARGB. */
    private static int[] pixels(class_1011 frame) {
        BufferedImage image = frame.toBufferedImage();
        return new int[] {image.getRGB(0, 0), image.getRGB(1, 0), image.getRGB(3, 1)};
    }

    @Test
    void gifFramesAreWholeCanvasesWithDisposalAppliedAndDelaysOfAtLeast20Ms() throws IOException {
        int red = 0xFFFF0000;
        // Each entry reads as colour, x, y, width, height, delay and a last field. Frame 0 fills
        // the 4x2 canvas red, and the later frames paint single pixels: blue at (1,0), green at
        // (3,1) and white at (0,0).
        try (ImageMediaLoader.LoadedImage image = ImageMediaLoader.decode(gif(new int[] {0xFF0000, 0, 0, 4, 2, 0, 0},
                new int[] {0x0000FF, 1, 0, 1, 1, 5, 2}, new int[] {0x00FF00, 3, 1, 1, 1, 30, 3}, new int[] {0xFFFFFF, 0, 0, 1, 1, 1, 0}))) {
            assertEquals("GIF 4x2", image.format() + " " + image.width() + "x" + image.height());
            // Delays are the sixth entry times 10 ms, raised to 20 when lower: 5 gives 50 and 30
            // gives 300, while both 0 and 1 give 20.
            assertEquals(List.of(20, 50, 300, 20), image.frames().stream().map(ImageMediaLoader.Frame::delayMs).toList());
            int[][] expected = {{red, red, red}, {red, 0xFF0000FF, red},
                    {red, 0, 0xFF00FF00}, // frame 1 cleared its rectangle to transparent
                    {0xFFFFFFFF, 0, red}}; // frame 2 restored what was before it
            for (int i = 0; i < expected.length; i++) {
                assertArrayEquals(expected[i], pixels(image.frames().get(i).image()), "frame " + i);
            }
        }
    }

    /** 1x1 GIF frames on a logical screen of the given size. */
    private static byte[] frames(int count, int width, int height) throws IOException {
        byte[] bytes = gif(IntStream.range(0, count).mapToObj(i -> new int[] {0x00FF00, 0, 0, 1, 1, 10, 0}).toArray(int[][]::new));
        // Bytes 6 to 9 of a GIF hold the logical screen width and height as little-endian shorts.
        // ByteBuffer writes big-endian, hence reverseBytes. Only the canvas grows, and every frame
        // stays 1x1.
        ByteBuffer.wrap(bytes, 6, 4).putShort(Short.reverseBytes((short) width)).putShort(Short.reverseBytes((short) height));
        return bytes;
    }

    @Test
    void imageLimitsSitAtTheirBounds() throws IOException {
        // Each key is the expected outcome, and each pair of entries sits just inside and just
        // past one bound.
        Map<String, byte[]> cases = new LinkedHashMap<>();
        cases.put("PNG 1", encode(solid(4096, 1, 0), "png"));
        cases.put("Resolução máxima: 4096x4096.", encode(solid(4097, 1, 0), "png"));
        cases.put("GIF 300", frames(300, 1, 1));
        cases.put("GIF com demasiados frames (máximo 300).", frames(301, 1, 1));
        // Each frame costs the whole canvas: two of 4000x3000 are exactly the 24,000,000 pixel cap.
        cases.put("GIF 2", frames(2, 4000, 3000));
        cases.put("GIF demasiado pesado para carregar em memória.", frames(2, 4000, 3001));
        for (Map.Entry<String, byte[]> c : cases.entrySet()) {
            String outcome;
            try (ImageMediaLoader.LoadedImage image = ImageMediaLoader.decode(c.getValue())) {
                outcome = image.format() + " " + image.frames().size();
            } catch (IOException exception) {
                outcome = exception.getMessage();
            }
            assertEquals(c.getKey(), outcome);
        }
    }

    @Test
    void audioDurationAndByteLengthComeFromTheDecodersPropertiesOrAnEstimate() {
        Map<Map<String, Object>, String> cases = new LinkedHashMap<>();
        cases.put(Map.of("duration", 4_000_000L, "bitrate", 8_000), "4000000 false"); // no byte length: no seeking
        cases.put(Map.of("ogg.duration.micros", "7000000"), "7000000 false"); // any key with "duration"
        // The 4,000,000 bytes are 32,000,000 bits, which at 128,000 bits per second is 250 s. The
        // known byte length also allows seeking.
        cases.put(Map.of("audio.length.bytes", 4_000_000, "mp3.bitrate.nominal.bps", 128_000), "250000000 true");
        // Without a bitrate, 441,000 frames at 44,100 per second give 10 s.
        cases.put(Map.of("ogg.length.bytes", 1_000, "audio.length.frames", 441_000, "audio.framerate.fps", 44_100f), "10000000 true");
        cases.put(Map.of("duration", 0L, "audio.length.bytes", -5), "-1 false");
        for (Map.Entry<Map<String, Object>, String> c : cases.entrySet()) {
            AudioPlayerSession session = new AudioPlayerSession("v5.mp3");
            session.opened(null, c.getKey());
            assertEquals(c.getValue(), session.durationMicros() + " " + session.canSeek(), c.getKey().toString());
        }
    }

    @Test
    void videoSeekShieldHoldsLongerForLargeVideos() throws Exception {
        byte[] large = resource("intro.mp4");
        // ISO-8859-1 keeps one char per byte, so indexOf gives a byte offset. The four bytes
        // before "tkhd" hold the box size, and the box's last eight bytes are width and height in
        // 16.16 fixed point, hence the shift by 16.
        int tkhd = new String(large, StandardCharsets.ISO_8859_1).indexOf("tkhd");
        int end = tkhd - 4 + ByteBuffer.wrap(large).getInt(tkhd - 4);
        ByteBuffer.wrap(large).putInt(end - 8, 1920 << 16).putInt(end - 4, 1080 << 16);
        MediaFixtures.put("video", "v5_large.mp4", large);
        try (VideoPlayerSession session = new VideoPlayerSession("v5_large.mp4")) {
            session.start();
            assertTrue(poll(session::canSeek, 2000));
            assertEquals(1920, session.videoWidth());
            session.seekFraction(0.5);
            // 800 ms falls between the two shield lengths named in the message below. The status
            // therefore still reads as seeking only because the frame is large.
            Thread.sleep(800);
            assertEquals("A procurar...", session.status(), "1.2 s for 1920x1080 (120 ms for 640x360)");
            assertTrue(poll(() -> !session.isSeeking(), 1500));
            assertEquals("A reproduzir", session.status());
        }
    }
}
