/*
 * Message asking for a title and a subtitle to be shown, sent under the photography:show_title id.
 * Each line has its own source text, fade-in, fade-out, duration and size, sent as five title
 * fields and then five subtitle fields. The codec uses the private write method and the buffer
 * constructor, which must keep that order. The compact constructor clamps every value, including
 * decoded ones. titleSize and subtitleSize turn the stored per mille sizes into scale factors.
 */
package com.talnemex.photography.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

public record ShowTitlePayload(
        String titleSource,
        int titleFadeInMillis,
        int titleFadeOutMillis,
        int titleDurationMillis,
        int titleSizePermille,
        String subtitleSource,
        int subtitleFadeInMillis,
        int subtitleFadeOutMillis,
        int subtitleDurationMillis,
        int subtitleSizePermille
) implements class_8710 {
    public static final class_8710.class_9154<ShowTitlePayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("photography", "show_title"));

    public static final class_9139<class_9129, ShowTitlePayload> CODEC =
            class_9139.method_56438(ShowTitlePayload::write, ShowTitlePayload::new);

    private ShowTitlePayload(class_9129 buf) {
        this(
                class_9135.field_48554.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),

                class_9135.field_48554.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf),
                class_9135.field_48550.decode(buf)
        );
    }

    public ShowTitlePayload {
        // Null texts become empty and any others are trimmed at both ends.
        titleSource = titleSource == null ? "" : titleSource.trim();
        subtitleSource = subtitleSource == null ? "" : subtitleSource.trim();

        titleFadeInMillis = Math.max(0, titleFadeInMillis);
        titleFadeOutMillis = Math.max(0, titleFadeOutMillis);
        // Duration is at least 1 ms, so 0 or a negative value becomes 1, while fades may be 0.
        titleDurationMillis = Math.max(1, titleDurationMillis);
        // Size is clamped to 100..10000 per mille, a factor of 0.1 to 10; for example, 50 becomes
        // 100 and 20000 becomes 10000.
        titleSizePermille = Math.max(100, Math.min(10000, titleSizePermille));

        subtitleFadeInMillis = Math.max(0, subtitleFadeInMillis);
        subtitleFadeOutMillis = Math.max(0, subtitleFadeOutMillis);
        subtitleDurationMillis = Math.max(1, subtitleDurationMillis);
        subtitleSizePermille = Math.max(100, Math.min(10000, subtitleSizePermille));
    }

    private void write(class_9129 buf) {
        class_9135.field_48554.encode(buf, this.titleSource);
        class_9135.field_48550.encode(buf, this.titleFadeInMillis);
        class_9135.field_48550.encode(buf, this.titleFadeOutMillis);
        class_9135.field_48550.encode(buf, this.titleDurationMillis);
        class_9135.field_48550.encode(buf, this.titleSizePermille);

        class_9135.field_48554.encode(buf, this.subtitleSource);
        class_9135.field_48550.encode(buf, this.subtitleFadeInMillis);
        class_9135.field_48550.encode(buf, this.subtitleFadeOutMillis);
        class_9135.field_48550.encode(buf, this.subtitleDurationMillis);
        class_9135.field_48550.encode(buf, this.subtitleSizePermille);
    }

    /**
     * Per mille to factor, for example 1500 gives 1.5; subtitleSize below works the same way.
     */
    public float titleSize() {
        return this.titleSizePermille / 1000.0f;
    }

    public float subtitleSize() {
        return this.subtitleSizePermille / 1000.0f;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
