/*
 * Message asking for a video to be played, sent under the photography:play_video id. It carries
 * skip permission, fade times, a subtitle source, a callback id, volume and playback speed. The
 * codec is built only from the private write method and the buffer constructor, so both must list
 * the eight fields in the same order. The compact constructor normalises every instance, including
 * decoded ones.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record PlayVideoPayload(
        String source,
        boolean allowSkip,
        int fadeInMillis,
        int fadeOutMillis,
        String subtitleSource,
        String callbackId,
        int volumePercent,
        int speedPermille
) implements class_8710 {
    public static final class_8710.class_9154<PlayVideoPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "play_video"));

    public static final class_9139<class_9129, PlayVideoPayload> CODEC =
            class_9139.method_56438(PlayVideoPayload::write, PlayVideoPayload::new);

    private PlayVideoPayload(class_9129 buf) {
        this(
                class_9135.field_48554.decode(buf),

                class_9135.field_48547.decode(buf),

                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),

                class_9135.field_48554.decode(buf),
                class_9135.field_48554.decode(buf),

                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf)
        );
    }

    /**
     * Fades are floored at zero. Subtitle and callback strings are trimmed, with null stored as
     * empty. The source is left as given.
     */
    public PlayVideoPayload {
        fadeInMillis = Math.max(0, fadeInMillis);
        fadeOutMillis = Math.max(0, fadeOutMillis);
        subtitleSource = subtitleSource == null ? "" : subtitleSource.trim();
        callbackId = callbackId == null ? "" : callbackId.trim();
        // Volume is clamped to 0..100 percent and speed to 250..4000 per mille, so 5000 arrives as
        // 4000 and 100 as 250.
        volumePercent = Math.max(0, Math.min(100, volumePercent));
        speedPermille = Math.max(250, Math.min(4000, speedPermille));
    }

    private void write(class_9129 buf) {
        class_9135.field_48554.encode(buf, this.source);

        class_9135.field_48547.encode(buf, this.allowSkip);

        class_9135.field_48550.encode(buf, this.fadeInMillis);
        class_9135.field_48550.encode(buf, this.fadeOutMillis);

        class_9135.field_48554.encode(buf, this.subtitleSource);
        class_9135.field_48554.encode(buf, this.callbackId);

        class_9135.field_48550.encode(buf, this.volumePercent);
        class_9135.field_48550.encode(buf, this.speedPermille);
    }

    /**
     * Turns per mille into a factor: 1500 gives 1.5, and the clamp keeps the result between 0.25
     * and 4.0.
     */
    public float speed() {
        return speedPermille / 1000.0f;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
