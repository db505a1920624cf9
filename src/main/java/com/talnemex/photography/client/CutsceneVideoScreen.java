/*
 * Plays a video session as a full-screen view with optional subtitle cues, fade-in and fade-out
 * overlays, and a single completion report sent through ClientPlayNetworking. The constructor sets
 * up the VideoPlayerSession. method_25426 loads subtitles and starts playback once. Repeated calls
 * to method_25393 poll the session to detect a lasting error or the end of playback, and either
 * close at once or start a forced fade and close when it completes. method_25394 draws a black
 * backdrop, the letterboxed video texture, the subtitle, the fade overlay and any subtitle error.
 * latchedFadeOutAlpha is raised by both the end-detection path and the overlay, and completionSent
 * lets only the first closing path report an outcome.
 */
package com.talnemex.photography.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.talnemex.photography.PhotographyMod;
import com.talnemex.photography.client.media.SubtitleTrack;
import com.talnemex.photography.client.media.VideoPlayerSession;
import com.talnemex.photography.network.CutsceneFinishedPayload;

import java.io.IOException;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_757;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class CutsceneVideoScreen extends class_437 {
    private final VideoPlayerSession session;
    private final boolean allowSkip;
    private final int fadeInMillis;
    private final int fadeOutMillis;
    private final String subtitleSource;
    private final String callbackId;
    private SubtitleTrack subtitleTrack;
    private String subtitleError = "";
    private boolean subtitleLoadAttempted;
    private boolean started;
    private boolean playbackObserved;
    private long furthestPositionMicros;
    /**
     * -1 means no clean stop is being timed; fadeInStartNanos, forcedFadeStartNanos and
     * playbackErrorSinceNanos use the same sentinel for their clocks.
     */
    private long stoppedSinceNanos = -1L;
    private long fadeInStartNanos = -1L;
    /**
     * Highest fade-out alpha reached so far, in 0..1; it is only ever raised, never lowered.
     */
    private double latchedFadeOutAlpha;
    /**
     * Once set, method_25393 stops checking playback and only waits for the forced fade to run
     * out.
     */
    private boolean naturalEndPending;
    private long forcedFadeStartNanos = -1L;
    private double forcedFadeStartAlpha;
    private long forcedFadeDurationNanos;
    /**
     * Guards signalCompletion so at most one CutsceneFinishedPayload is sent per screen.
     */
    private boolean completionSent;
    private long playbackErrorSinceNanos = -1L;

    /**
     * Volume is clamped to 0..100 and mapped to 0..1, so 150 becomes 1.0 and -5 becomes 0.0.
     * Negative fade times become 0, which turns that fade off. Null strings become empty, and a
     * blank callbackId means no completion is ever sent.
     */
    public CutsceneVideoScreen(String source, boolean allowSkip, int fadeInMillis, int fadeOutMillis, String subtitleSource, String callbackId, int volumePercent, float speed) {
        super(class_2561.method_43470("Photography Cutscene"));
        this.session = new VideoPlayerSession(source);
        this.session.setVolume(Math.max(0, Math.min(100, volumePercent)) / 100.0);
        this.session.setSpeed(speed);
        this.allowSkip = allowSkip;
        this.fadeInMillis = Math.max(0, fadeInMillis);
        this.fadeOutMillis = Math.max(0, fadeOutMillis);
        this.subtitleSource = subtitleSource == null ? "" : subtitleSource.trim();
        this.callbackId = callbackId == null ? "" : callbackId.trim();
    }

    /**
     * method_25426 may run more than once, so playback start is guarded by started and the
     * subtitle load by its own flag.
     */
    @Override
    protected void method_25426() {
        loadSubtitlesIfNeeded();
        if (!this.started) {
            this.started = true;
            this.session.start();
        }
    }

    /**
     * A blank source leaves both the track and the error empty. On IOException the track stays
     * null, so drawSubtitle draws nothing, and the message is kept for drawSubtitleError.
     */
    private void loadSubtitlesIfNeeded() {
        if (this.subtitleLoadAttempted) {
            return;
        }
        this.subtitleLoadAttempted = true;
        if (this.subtitleSource.isBlank()) {
            return;
        }
        try {
            this.subtitleTrack = SubtitleTrack.load(this.subtitleSource);
            PhotographyMod.LOGGER.info("Photography subtitles loaded: {} ({} cues)", this.subtitleSource, this.subtitleTrack.size());
        } catch (IOException exception) {
            this.subtitleError = exception.getMessage() == null ? "Erro desconhecido nas legendas." : exception.getMessage();
            PhotographyMod.LOGGER.warn("Não foi possível carregar legendas '{}': {}", this.subtitleSource, this.subtitleError);
        }
    }

    /**
     * Checks run in a set order: a playback error first, then a pending forced fade, then end
     * detection.
     */
    @Override
    public void method_25393() {
        super.method_25393();
        String playbackError = this.session.error();
        // An error must last 2.5 s across calls before the screen reports failure and closes; a
        // call without an error resets that timer.
        if (!playbackError.isBlank()) {
            if (this.playbackErrorSinceNanos < 0L) {
                this.playbackErrorSinceNanos = System.nanoTime();
            } else if (System.nanoTime() - this.playbackErrorSinceNanos >= 2500000000L) {
                signalCompletion(false, false);
                class_310 client = class_310.method_1551();
                // The current screen is cleared only while it is still this instance, so another
                // screen shown in its place is left alone.
                if (client.field_1755 == this) {
                    client.method_1507(null);
                }
            }
            return;
        }
        this.playbackErrorSinceNanos = -1L;
        if (this.naturalEndPending) {
            // If the forced-fade timing was never set, the screen closes at once instead of
            // waiting.
            if (this.forcedFadeStartNanos < 0L || this.forcedFadeDurationNanos <= 0L || System.nanoTime() - this.forcedFadeStartNanos >= this.forcedFadeDurationNanos) {
                closeCutscene();
            }
            return;
        }
        long position = this.session.positionMicros();
        long duration = this.session.durationMicros();
        boolean playing = this.session.isPlaying();
        // End detection waits until playback has been seen, so a session still at position 0
        // before it starts is not taken as finished.
        if (playing || position > 0L) {
            this.playbackObserved = true;
            this.furthestPositionMicros = Math.max(this.furthestPositionMicros, position);
        }
        if (!this.playbackObserved) {
            return;
        }
        if (this.session.isEnded()) {
            finishOrFadeOut();
            return;
        }
        // The tail is the last 0.75 s, judged by the furthest position reached. For a duration of
        // 10,000,000 µs it starts at 9,250,000 µs.
        boolean reachedTail = duration > 0L && this.furthestPositionMicros >= Math.max(0L, duration - 750000L);
        if (reachedTail && !playing && !this.session.isLoading()) {
            finishOrFadeOut();
            return;
        }
        // Pausing or loading resets the timer; only a stop that holds for 350 ms ends the
        // cutscene.
        boolean cleanStopped = this.session.isStopped() && !this.session.isLoading() && !this.session.isPaused();
        if (cleanStopped) {
            if (this.stoppedSinceNanos < 0L) {
                this.stoppedSinceNanos = System.nanoTime();
            } else if (System.nanoTime() - this.stoppedSinceNanos >= 350000000L) {
                finishOrFadeOut();
            }
        } else {
            this.stoppedSinceNanos = -1L;
        }
    }

    /**
     * A second call is ignored once a fade is pending. With no fade-out, or with the scheduled
     * fade already almost full, the screen closes at once; otherwise a forced fade starts.
     */
    private void finishOrFadeOut() {
        if (this.naturalEndPending) {
            return;
        }
        if (this.fadeOutMillis <= 0) {
            closeCutscene();
            return;
        }
        double scheduled = scheduledFadeOutAlpha();
        this.latchedFadeOutAlpha = Math.max(this.latchedFadeOutAlpha, scheduled);
        if (this.latchedFadeOutAlpha >= 0.999) {
            closeCutscene();
            return;
        }
        // Finish the fade from the current alpha over the remaining share of the fade-out time.
        this.naturalEndPending = true;
        this.forcedFadeStartAlpha = this.latchedFadeOutAlpha;
        double remainingFraction = Math.max(0.0, 1.0 - this.forcedFadeStartAlpha);
        // With fadeOutMillis 2000 and a latched alpha of 0.25, the fade lasts 1500 ms, or
        // 1,500,000,000 ns.
        this.forcedFadeDurationNanos = Math.max(1L, Math.round(this.fadeOutMillis * remainingFraction * 1_000_000.0));
        this.forcedFadeStartNanos = System.nanoTime();
    }

    /**
     * Alpha ramps linearly over the last fadeOutMillis of the video. With a 60 s duration, a 2000
     * ms fade and position 59.5 s, 500 ms remain, giving 0.75. An unknown duration gives 0.
     */
    private double scheduledFadeOutAlpha() {
        if (this.fadeOutMillis <= 0) {
            return 0.0;
        }
        long duration = this.session.durationMicros();
        if (duration <= 0L) {
            return 0.0;
        }
        // Using the furthest position reached keeps a backward seek from lowering the scheduled
        // alpha.
        long position = Math.max(Math.max(0L, this.session.positionMicros()), this.furthestPositionMicros);
        long remainingMicros = Math.max(0L, duration - Math.min(position, duration));
        double remainingMillis = remainingMicros / 1000.0;
        if (remainingMillis > this.fadeOutMillis) {
            return 0.0;
        }
        return clamp01(1.0 - (remainingMillis / this.fadeOutMillis));
    }

    /**
     * Reports success without skip; later signalCompletion calls from method_25419 or method_25432
     * then send nothing.
     */
    private void closeCutscene() {
        signalCompletion(true, false);
        class_310 client = class_310.method_1551();
        if (client.field_1755 == this) {
            client.method_1507(null);
        }
    }

    /**
     * Clears the subtitle state and loads again from the same source; the video session is
     * untouched.
     */
    public void reloadPhotographyFiles() {
        this.subtitleTrack = null;
        this.subtitleError = "";
        this.subtitleLoadAttempted = false;
        loadSubtitlesIfNeeded();
    }

    private void signalCompletion(boolean success, boolean skipped) {
        if (this.completionSent || this.callbackId.isBlank()) {
            return;
        }
        // The flag is set before sending, so a failed send is logged and never retried.
        this.completionSent = true;
        try {
            ClientPlayNetworking.send(new CutsceneFinishedPayload(this.callbackId, success, skipped));
        } catch (Throwable throwable) {
            PhotographyMod.LOGGER.warn("Não foi possível confirmar o fim da cutscene '{}': {}", this.callbackId, throwable.getMessage());
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The black fill gives the letterbox bars and the backdrop behind the status text.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF000000);
        int glTexture = this.session.textureId();
        int textureWidth = this.session.videoWidth();
        int textureHeight = this.session.videoHeight();
        // Until a texture of at least 2×2 exists, the status or error text is shown in place of
        // the video.
        if (glTexture <= 0 || textureWidth <= 1 || textureHeight <= 1) {
            String error = this.session.error();
            String message = error.isBlank() ? this.session.status() : "Erro: " + error;
            int color = error.isBlank() ? 0x00BBBBBB : 0x00FF7777;
            context.method_27534(this.field_22793, class_2561.method_43470(message), this.field_22789 / 2, this.field_22790 / 2, color);
            drawSubtitleError(context);
            return;
        }
        // The fade-in clock starts with the first drawn frame after playback begins, not when the
        // screen opens, so the view stays black while loading.
        if (this.fadeInStartNanos < 0L && (this.session.isPlaying() || this.session.positionMicros() > 0L)) {
            this.fadeInStartNanos = System.nanoTime();
        }
        // The overlay is drawn after the subtitle so fades darken it too, while the subtitle error
        // comes last and stays readable.
        drawRawVideoTexture(context, glTexture, textureWidth, textureHeight);
        drawSubtitle(context);
        drawFadeOverlay(context);
        drawSubtitleError(context);
    }

    /**
     * Layout is measured from the full cue text even while the typewriter shows only a prefix, so
     * the box and line positions stay fixed during typing.
     */
    private void drawSubtitle(class_332 context) {
        SubtitleTrack track = this.subtitleTrack;
        if (track == null) {
            return;
        }
        long playbackMillis = Math.max(0L, this.session.positionMicros() / 1000L);
        SubtitleTrack.Cue cue = track.currentCue(playbackMillis);
        if (cue == null || cue.text().isBlank()) {
            return;
        }
        String fullText = cue.text();
        String visibleText = cue.typewriter()
                ? typewriterSlice(fullText, playbackMillis - cue.fromMillis(), cue.typewriterSpeed())
                : fullText;
        // The -1 limit keeps trailing empty lines, so both arrays line up line by line.
        String[] fullLines = fullText.split("\\R", -1);
        String[] visibleLines = visibleText.split("\\R", -1);
        // Cue size is clamped to 0.5..4.
        float scale = Math.max(0.5F, Math.min(4.0F, cue.size()));
        int baseLineHeight = this.field_22793.field_2000 + 2;
        class_2583 subtitleStyle = class_2583.field_24360.method_10982(cue.bold()).method_10978(cue.italic());
        class_5250[] fullStyledLines = new class_5250[fullLines.length];
        int[] fullBaseWidths = new int[fullLines.length];
        int maxBaseWidth = 0;
        for (int i = 0; i < fullLines.length; i++) {
            class_5250 line = class_2561.method_43470(fullLines[i]).method_10862(subtitleStyle);
            fullStyledLines[i] = line;
            fullBaseWidths[i] = this.field_22793.method_27525(line);
            maxBaseWidth = Math.max(maxBaseWidth, fullBaseWidths[i]);
        }
        class_5250 speakerText = null;
        boolean hasSpeaker = !cue.speaker().isBlank();
        if (hasSpeaker) {
            speakerText = class_2561.method_43470(cue.speaker()).method_10862(class_2583.field_24360.method_10982(true));
            maxBaseWidth = Math.max(maxBaseWidth, this.field_22793.method_27525(speakerText));
        }
        int blockWidth = Math.max(1, Math.round(maxBaseWidth * scale));
        // Three lines give 3 × field_2000 + 4 unscaled; a speaker adds field_2000 + 4 above the
        // dialogue.
        int dialogueBaseHeight = Math.max(this.field_22793.field_2000, fullLines.length * this.field_22793.field_2000 + Math.max(0, fullLines.length - 1) * 2);
        int speakerBaseHeight = hasSpeaker ? this.field_22793.field_2000 + 4 : 0;
        int baseHeight = speakerBaseHeight + dialogueBaseHeight;
        int blockHeight = Math.max(1, Math.round(baseHeight * scale));
        // TOP is fixed at 24, CENTER centres the block, and BOTTOM leaves 30 below it but never
        // goes above y 8.
        int topY = switch (cue.position()) {
            case TOP -> 24;
            case CENTER -> (this.field_22790 - blockHeight) / 2;
            case BOTTOM -> Math.max(8, this.field_22790 - 30 - blockHeight);
        };

        if (cue.background()) {
            // Padding grows with scale but never drops below 4 horizontally or 2 vertically.
            int horizontalPadding = Math.max(4, Math.round(5.0F * scale));
            int verticalPadding = Math.max(2, Math.round(3.0F * scale));
            // The right half uses (blockWidth + 1) / 2, so a width of 101 splits into 50 on the
            // left and 51 on the right and the box covers it fully.
            context.method_25294(
                this.field_22789 / 2 - blockWidth / 2 - horizontalPadding,
                topY - verticalPadding,
                this.field_22789 / 2 + (blockWidth + 1) / 2 + horizontalPadding,
                topY + blockHeight + verticalPadding,
                cue.backgroundColorArgb()
            );
        }

        int dialogueTopY = topY;
        if (hasSpeaker && speakerText != null) {
            drawScaledCenteredText(context, speakerText, topY, cue.speakerColor(), cue.shadow(), scale);
            dialogueTopY += Math.round((this.field_22793.field_2000 + 4) * scale);
        }

        for (int lineIndex = 0; lineIndex < fullStyledLines.length; lineIndex++) {
            // Each line offset is rounded from the block top rather than added up, so rounding
            // error does not build up down the block.
            int lineY = dialogueTopY + Math.round(lineIndex * baseLineHeight * scale);
            // A typed prefix may hold fewer lines than the full text; lines not reached yet are
            // drawn empty.
            String line = lineIndex < visibleLines.length ? visibleLines[lineIndex] : "";
            class_5250 visibleLine = class_2561.method_43470(line).method_10862(subtitleStyle);
            if (cue.typewriter()) {
                // Anchor the partial line where the full line would start so it does not shift while typing.
                int anchoredX = Math.round(this.field_22789 / 2.0F - (fullBaseWidths[lineIndex] * scale) / 2.0F);
                drawScaledTextAt(context, visibleLine, anchoredX, lineY, cue.color(), cue.shadow(), scale);
            } else {
                drawScaledCenteredText(context, fullStyledLines[lineIndex], lineY, cue.color(), cue.shadow(), scale);
            }
        }
    }

    /**
     * Counts code points so a surrogate pair is never cut in half. Speed is floored at 1 per
     * second; 1500 ms at 20 per second shows 30 code points, and a negative elapsed time shows
     * nothing.
     */
    private String typewriterSlice(String text, long elapsedMillis, float charactersPerSecond) {
        if (text.isEmpty()) {
            return text;
        }
        long safeElapsed = Math.max(0L, elapsedMillis);
        double wanted = (safeElapsed / 1000.0) * Math.max(1.0F, charactersPerSecond);
        int totalCodePoints = text.codePointCount(0, text.length());
        int visibleCodePoints = Math.max(0, Math.min(totalCodePoints, (int) Math.floor(wanted)));
        if (visibleCodePoints >= totalCodePoints) {
            return text;
        }
        if (visibleCodePoints <= 0) {
            return "";
        }
        int endIndex = text.offsetByCodePoints(0, visibleCodePoints);
        return text.substring(0, endIndex);
    }

    /**
     * Text is drawn at 0,0 after moving to the target point and scaling, so its left edge lands on
     * screenX whatever the scale. The changes are wrapped between method_22903 and method_22909 so
     * they do not carry over to later drawing.
     */
    private void drawScaledTextAt(class_332 context, class_2561 text, int screenX, int screenY, int color, boolean shadow, float scale) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(screenX, screenY, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        if (shadow) {
            context.method_27535(this.field_22793, text, 0, 0, color);
        } else {
            context.method_51439(this.field_22793, text, 0, 0, color, false);
        }
        context.method_51448().method_22909();
    }

    /**
     * The shadow branch passes x 0 to method_27534, the call also used for centred messages here;
     * the plain branch shifts left by half the unscaled width itself.
     */
    private void drawScaledCenteredText(class_332 context, class_2561 text, int screenY, int color, boolean shadow, float scale) {
        int baseWidth = this.field_22793.method_27525(text);
        context.method_51448().method_22903();
        context.method_51448().method_46416(this.field_22789 / 2.0F, screenY, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        if (shadow) {
            context.method_27534(this.field_22793, text, 0, 0, color);
        } else {
            context.method_51439(this.field_22793, text, -baseWidth / 2, 0, color, false);
        }
        context.method_51448().method_22909();
    }

    private void drawSubtitleError(class_332 context) {
        if (this.subtitleError.isBlank()) {
            return;
        }
        String message = "Erro nas legendas: " + this.subtitleError;
        // Drawn near the top, at y 8.
        context.method_27534(this.field_22793, class_2561.method_43470(message), this.field_22789 / 2, 8, 0x00FF7777);
    }

    /**
     * The result is the larger of the fade-in and fade-out alphas. Fade-in is fully opaque until
     * its clock starts, then falls linearly; at 250 ms into a 1000 ms fade-in it is 0.75.
     */
    private void drawFadeOverlay(class_332 context) {
        double alpha = 0.0;

        if (this.fadeInMillis > 0) {
            if (this.fadeInStartNanos < 0L) {
                alpha = 1.0;
            } else {
                double elapsedMillis = (System.nanoTime() - this.fadeInStartNanos) / 1_000_000.0;
                alpha = Math.max(alpha, clamp01(1.0 - elapsedMillis / this.fadeInMillis));
            }
        }

        // The fade-out alpha only ever grows, so seeking back does not brighten the picture again.
        double scheduledFade = scheduledFadeOutAlpha();
        this.latchedFadeOutAlpha = Math.max(this.latchedFadeOutAlpha, scheduledFade);

        if (this.naturalEndPending && this.forcedFadeStartNanos >= 0L && this.forcedFadeDurationNanos > 0L) {
            double progress = clamp01((System.nanoTime() - this.forcedFadeStartNanos) / (double) this.forcedFadeDurationNanos);
            // Moves linearly from the start alpha to 1; starting at 0.25, halfway through gives
            // 0.625.
            double forced = this.forcedFadeStartAlpha + (1.0 - this.forcedFadeStartAlpha) * progress;
            this.latchedFadeOutAlpha = Math.max(this.latchedFadeOutAlpha, forced);
        }

        alpha = Math.max(alpha, this.latchedFadeOutAlpha);
        // The alpha goes into the top byte over black, so 0.5 gives 128, or 0x80000000.
        int alphaValue = (int) Math.round(clamp01(alpha) * 255.0);
        if (alphaValue > 0) {
            context.method_25294(0, 0, this.field_22789, this.field_22790, alphaValue << 24);
        }
    }

    private static double clamp01(double value) {
        return Math.max(0.0, Math.min(1.0, value));
    }

    /**
     * Aspect-fit letterboxing: a 1280×720 video on a 400×300 screen scales by 0.3125 to 400×225,
     * with drawY 37.
     */
    private void drawRawVideoTexture(class_332 context, int glTexture, int textureWidth, int textureHeight) {
        double scale = Math.min(this.field_22789 / (double) textureWidth, this.field_22790 / (double) textureHeight);
        int drawW = Math.max(1, (int) Math.round(textureWidth * scale));
        int drawH = Math.max(1, (int) Math.round(textureHeight * scale));
        int drawX = (this.field_22789 - drawW) / 2;
        int drawY = (this.field_22790 - drawH) / 2;
        Matrix4f matrix = context.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1585);
        // Bottom corners get v 1 and top corners v 0, so the texture's first row lands at the top
        // of the quad.
        buffer.method_22918(matrix, drawX, drawY + drawH, 0.0F).method_22913(0.0F, 1.0F);
        buffer.method_22918(matrix, drawX + drawW, drawY + drawH, 0.0F).method_22913(1.0F, 1.0F);
        buffer.method_22918(matrix, drawX + drawW, drawY, 0.0F).method_22913(1.0F, 0.0F);
        buffer.method_22918(matrix, drawX, drawY, 0.0F).method_22913(0.0F, 0.0F);
        // Culling is off during the draw so the quad shows whichever way its corners wind; the
        // texture binding and the cull and blend settings are reset right after.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        RenderSystem.setShaderTexture(0, glTexture);
        class_286.method_43433(buffer.method_60800());
        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
    }

    /**
     * Picks the outcome: an error reports failure, an allowed skip reports a skipped success, and
     * anything else reports failure. Nothing is sent if an outcome was already reported.
     */
    @Override
    public void method_25419() {
        if (!this.session.error().isBlank()) {
            signalCompletion(false, false);
        } else if (this.allowSkip) {
            signalCompletion(true, true);
        } else {
            signalCompletion(false, false);
        }
        super.method_25419();
    }

    /**
     * Returns true only when skipping is allowed or playback has an error.
     */
    @Override
    public boolean method_25422() {
        return this.allowSkip || !this.session.error().isBlank();
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Reports failure only if nothing was reported yet, then closes the session.
     */
    @Override
    public void method_25432() {
        signalCompletion(false, false);
        this.session.close();
        super.method_25432();
    }
}
