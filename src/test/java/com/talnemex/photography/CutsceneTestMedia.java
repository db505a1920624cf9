package com.talnemex.photography;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

/** Media, callback markers and frame checks shared by the cutscene tests. */
public final class CutsceneTestMedia {
    /** Callbacks told apart by their feedback: "size: 2.0" for onskip, "size: 3.0" for then. */
    public static final String ONSKIP = "photography title s @s fadein 0 fadeout 0 duration 0.05 size 2";
    public static final String THEN = "photography title t @s fadein 0 fadeout 0 duration 0.05 size 3";

    private CutsceneTestMedia() {
    }

    /** video/cs6.mp4 is the 4 s test clip; video/cs6_partido.mp4 holds bytes that are no MP4. */
    public static void videos() {
        TestGame.host();
        try {
            MediaFixtures.put("video", "cs6.mp4", MediaFixtures.resource("intro.mp4"));
            MediaFixtures.put("video", "cs6_partido.mp4", "isto nao e um video ".repeat(20).getBytes());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Writes a subtitle file; its single quotes become JSON's double quotes. */
    public static void subtitles(String name, String json) {
        TestGame.host();
        try {
            Files.writeString(Files.createDirectories(PhotographyPaths.subtitles()).resolve(name), json.replace('\'', '"'));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Pixels of exactly this RGB colour in rows [top, bottom) of the frame. */
    public static int count(BufferedImage frame, int rgb, int top, int bottom) {
        int found = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < frame.getWidth(); x++) {
                found += (frame.getRGB(x, y) & 0xFFFFFF) == rgb ? 1 : 0;
            }
        }
        return found;
    }

    public static long lines(List<String> out, String part) {
        return out.stream().filter(line -> line.contains(part)).count();
    }
}
