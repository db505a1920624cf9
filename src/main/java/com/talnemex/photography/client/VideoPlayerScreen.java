/*
 * Full-screen video player that owns one VideoPlayerSession, starts it on the first init and
 * closes it on teardown. Each frame it lays out a title bar, a letterboxed video frame and a
 * control panel from the current screen size, reading all playback state from the session. The
 * picture is a textured quad bound to the GL texture id the session exposes. The mouse handlers
 * recompute the same geometry as drawControls, from the shared progress and volume helpers and
 * offsets from panelY, and turn hits into session calls, so layout changes must be made in both
 * places. Volume dragging is tracked across press, drag and release.
 */
package com.talnemex.photography.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.talnemex.photography.client.media.VideoPlayerSession;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_757;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class VideoPlayerScreen extends class_437 {

    private static final int SIDE_MARGIN = 18;
    private static final int TOP = 36;
    /**
     * Vertical space reserved below the video for the controls; the video frame ends at the screen
     * height minus this, but never above y=88.
     */
    private static final int CONTROLS_HEIGHT = 142;
    /**
     * Height of the clickable band around the 8-px progress track, giving a few pixels of slack
     * above and below it.
     */
    private static final int BAR_HIT_H = 14;

    private final VideoPlayerSession session;
    /**
     * Set on the first init so session.start runs only once even if the init hook runs again.
     */
    private boolean started;
    /**
     * True from a left press on the volume slider until the next left release; while it is set,
     * drags change the volume even after the cursor leaves the slider.
     */
    private boolean draggingVolume;

    public VideoPlayerScreen(class_2561 title, String source) {
        super(title.method_27661());
        this.session = new VideoPlayerSession(source);
    }

    @Override
    protected void method_25426() {
        if (!started) {
            started = true;
            session.start();
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        // Translucent black over the background dims it behind the player.
        context.method_25294(0, 0, field_22789, field_22790, 0x66000000);

        // For example, a height of 400 puts the video bottom at 258; at any height below 230 it
        // stays pinned at 88.
        int viewportBottom = Math.max(88, field_22790 - CONTROLS_HEIGHT);

        VanillaMediaGui.drawPanel(context, SIDE_MARGIN, 6, Math.max(1, field_22789 - SIDE_MARGIN * 2), 25);
        String resolvedTitle = session.metadataTitle();
        // Falls back to the screen title while the session has no metadata title.
        String titleText = resolvedTitle.isBlank() ? field_22785.getString() : resolvedTitle;
        context.method_27534(
                field_22793,
                class_2561.method_43470(fitText(titleText, Math.max(40, field_22789 - SIDE_MARGIN * 2 - 18))),
                field_22789 / 2,
                14,
                VanillaMediaGui.TEXT
        );

        // Frame, inset and picture area nest at 0, 4 and 7 pixels in, leaving a 3-pixel gap inside
        // the inset border.
        int frameW = Math.max(1, field_22789 - SIDE_MARGIN * 2);
        int frameH = Math.max(1, viewportBottom - TOP);
        VanillaMediaGui.drawPanel(context, SIDE_MARGIN, TOP, frameW, frameH);
        VanillaMediaGui.drawInset(context, SIDE_MARGIN + 4, TOP + 4, Math.max(1, frameW - 8), Math.max(1, frameH - 8));
        drawVideo(context, SIDE_MARGIN + 7, TOP + 7, Math.max(1, frameW - 14), Math.max(1, frameH - 14));

        drawControls(context, mouseX, mouseY, viewportBottom);
    }

    private void drawVideo(class_332 context, int x, int y, int w, int h) {
        int glTexture = session.textureId();
        int textureWidth = session.videoWidth();
        int textureHeight = session.videoHeight();
        // Until the session has a texture and a size above 1x1, a status line, or the error in
        // red, fills the video area instead.
        if (glTexture <= 0 || textureWidth <= 1 || textureHeight <= 1) {
            String message = session.error().isBlank() ? session.status() : "Erro: " + session.error();
            int color = session.error().isBlank() ? 0xFFD0D0D0 : VanillaMediaGui.ERROR_TEXT;
            context.method_27534(field_22793, class_2561.method_43470(message), field_22789 / 2, y + h / 2, color);
            return;
        }
        // A uniform scale keeps the aspect ratio, e.g. 1920x1080 into 600x400 gives a scale of
        // 0.3125 and a 600x338 picture centred 31 px down.
        double scale = Math.min((double) w / textureWidth, (double) h / textureHeight);
        int drawW = Math.max(1, (int) Math.round(textureWidth * scale));
        int drawH = Math.max(1, (int) Math.round(textureHeight * scale));
        int drawX = x + (w - drawW) / 2;
        int drawY = y + (h - drawH) / 2;

        // Vertices go through the draw context's current matrix, so the quad follows the same
        // transform as the other GUI draws.
        Matrix4f matrix = context.method_51448().method_23760().method_23761();
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1585
        );
        // Textured quad with V = 0 at the top edge of the screen rectangle.
        buffer.method_22918(matrix, drawX, drawY + drawH, 0.0f).method_22913(0.0f, 1.0f);
        buffer.method_22918(matrix, drawX + drawW, drawY + drawH, 0.0f).method_22913(1.0f, 1.0f);
        buffer.method_22918(matrix, drawX + drawW, drawY, 0.0f).method_22913(1.0f, 0.0f);
        buffer.method_22918(matrix, drawX, drawY, 0.0f).method_22913(0.0f, 0.0f);

        // Culling is switched off so the vertex winding cannot hide the quad, and blending uses
        // the default function; afterwards cull is re-enabled and blend disabled.
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(class_757::method_34542);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        // Texture unit 0 is bound to the raw GL id only for this draw and reset to 0 afterwards,
        // so later draws do not sample the video.
        RenderSystem.setShaderTexture(0, glTexture);
        class_286.method_43433(buffer.method_60800());
        RenderSystem.setShaderTexture(0, 0);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        // While a seek is running, the picture area is covered in opaque black with a notice.
        if (session.isSeeking()) {
            context.method_25294(drawX, drawY, drawX + drawW, drawY + drawH, 0xFF000000);
            context.method_27534(field_22793, class_2561.method_43470("A procurar..."), drawX + drawW / 2, drawY + drawH / 2, VanillaMediaGui.TEXT);
        }
    }

    private void drawControls(class_332 context, int mouseX, int mouseY, int viewportBottom) {
        int panelX = SIDE_MARGIN;
        int panelY = viewportBottom + 5;
        int panelW = Math.max(1, field_22789 - SIDE_MARGIN * 2);
        // The panel is at least 116 px tall, whatever space is left below it.
        int panelH = Math.max(116, field_22790 - panelY - 7);
        VanillaMediaGui.drawPanel(context, panelX, panelY, panelW, panelH);

        boolean live = session.isLive();
        int px = progressX();
        int py = panelY + 16;
        int pw = progressWidth();
        long duration = session.durationMicros();
        long position = session.positionMicros();
        // Live streams get an empty track and a LIVE label instead of a slider and timestamps.
        if (live) {
            VanillaMediaGui.drawInset(context, px, py, pw, 8);
            context.method_27534(field_22793, class_2561.method_43470("● LIVE"), field_22789 / 2, py + 12, 0xFFFF6666);
        } else {
            // Position over duration, clamped, e.g. 30 s into 120 s gives 0.25; when the duration
            // is unknown (0 or less) the bar is empty.
            double fraction = duration > 0 ? Math.max(0.0, Math.min(1.0, (double) position / duration)) : 0.0;
            boolean hover = session.canSeek() && VanillaMediaGui.inside(mouseX, mouseY, px, py - 3, pw, BAR_HIT_H);
            VanillaMediaGui.drawSlider(context, px, py, pw, fraction, hover, session.canSeek());
            String left = formatTime(position);
            String right = duration > 0 ? formatTime(duration) : "--:--";
            context.method_27535(field_22793, class_2561.method_43470(left), px, py + 13, VanillaMediaGui.MUTED_TEXT);
            // The total time is right-aligned by subtracting its rendered width from the end of
            // the track.
            context.method_27535(field_22793, class_2561.method_43470(right), px + pw - field_22793.method_1727(right), py + 13, VanillaMediaGui.MUTED_TEXT);
        }

        int buttonY = panelY + 46;
        int center = field_22789 / 2;
        // These button offsets and sizes must match the hit tests in method_25402; the row spans
        // from center-151 to center+151.
        VanillaMediaGui.drawButton(context, field_22793, center - 151, buttonY, 62, 24, "-10s", mouseX, mouseY, session.canSeek());
        // Play is enabled under the same condition as its click and the space key: not loading and
        // no error.
        VanillaMediaGui.drawButton(context, field_22793, center - 81, buttonY, 94, 24, session.isPlaying() ? "Pausa" : "Play", mouseX, mouseY, !session.isLoading() && session.error().isBlank());
        VanillaMediaGui.drawButton(context, field_22793, center + 21, buttonY, 62, 24, "+10s", mouseX, mouseY, session.canSeek());
        VanillaMediaGui.drawButton(context, field_22793, center + 91, buttonY, 60, 24, "Sair", mouseX, mouseY, true);

        int vx = volumeX();
        int vy = panelY + 80;
        int vw = volumeWidth();
        // Volume from 0 to 1 is shown as a rounded percentage, e.g. 0.456 shows as 46%.
        String volumeLabel = "Volume " + (int) Math.round(session.volume() * 100.0) + "%";
        // The label is right-aligned to end 8 px left of the slider.
        context.method_27535(field_22793, class_2561.method_43470(volumeLabel), vx - field_22793.method_1727(volumeLabel) - 8, vy, VanillaMediaGui.MUTED_TEXT);
        boolean volumeHover = VanillaMediaGui.inside(mouseX, mouseY, vx, vy - 4, vw, 16);
        VanillaMediaGui.drawSlider(context, vx, vy, vw, session.volume(), volumeHover, true);

        String sourceKind = session.isOnlineSource() ? session.platformLabel() + (live ? " LIVE" : "") : "LOCAL";
        String creator = session.metadataCreator();
        // Once a video size is known, the line gives the resolution, source kind and creator if
        // any; before that it repeats the session status.
        String meta = session.videoWidth() > 1
                ? session.videoWidth() + "x" + session.videoHeight() + "  •  " + sourceKind + (!creator.isBlank() ? "  •  " + creator : "") + "  •  WATERMeDIA/VLC"
                : session.status();
        context.method_27534(field_22793, class_2561.method_43470(fitText(meta, Math.max(40, panelW - 18))), field_22789 / 2, panelY + 101, 0xFF858585);
        String hint = live
                ? "Espaço play/pause  •  ESC fechar"
                : "Espaço play/pause  •  ←/→ 10s  •  ESC fechar";
        context.method_27534(field_22793, class_2561.method_43470(hint), field_22789 / 2, panelY + 116, 0xFF777777);
    }

    private int progressWidth() {
        // Track width is the screen width minus 100, held within 150..560, e.g. a width of 400
        // gives 300 and 900 gives 560.
        return Math.min(560, Math.max(150, field_22789 - 100));
    }

    private int progressX() {
        return field_22789 / 2 - progressWidth() / 2;
    }

    private int volumeWidth() {
        // A quarter of the screen width, held within 100..170.
        return Math.min(170, Math.max(100, field_22789 / 4));
    }

    private int volumeX() {
        // Centred, then shifted 38 px right to make room for the Volume label drawn to its left.
        return field_22789 / 2 - volumeWidth() / 2 + 38;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0) return super.method_25402(mouseX, mouseY, button);
        // Recomputes viewportBottom and panelY exactly as the render path does, because hit areas
        // are not stored between frames.
        int viewportBottom = Math.max(88, field_22790 - CONTROLS_HEIGHT);
        int panelY = viewportBottom + 5;

        int px = progressX();
        int py = panelY + 16;
        int pw = progressWidth();
        if (session.canSeek() && VanillaMediaGui.inside(mouseX, mouseY, px, py - 4, pw, BAR_HIT_H)) {
            // Click offset over track width gives the seek fraction, e.g. 75 px into a 300 px
            // track seeks to 0.25; the inside check keeps it within [0, 1).
            session.seekFraction((mouseX - px) / pw);
            return true;
        }

        int cy = panelY + 46;
        int center = field_22789 / 2;
        // Each button responds only when it is drawn enabled, using the same condition as in
        // drawControls.
        if (VanillaMediaGui.inside(mouseX, mouseY, center - 151, cy, 62, 24) && session.canSeek()) {
            session.seekRelativeSeconds(-10);
            return true;
        }
        if (VanillaMediaGui.inside(mouseX, mouseY, center - 81, cy, 94, 24) && !session.isLoading() && session.error().isBlank()) {
            session.togglePlayPause();
            return true;
        }
        if (VanillaMediaGui.inside(mouseX, mouseY, center + 21, cy, 62, 24) && session.canSeek()) {
            session.seekRelativeSeconds(10);
            return true;
        }
        if (VanillaMediaGui.inside(mouseX, mouseY, center + 91, cy, 60, 24)) {
            class_310.method_1551().method_1507(null);
            return true;
        }

        int vx = volumeX();
        int vy = panelY + 80;
        int vw = volumeWidth();
        // The press area (18 px from vy-5) is taller than the 16 px hover band used when drawing.
        if (VanillaMediaGui.inside(mouseX, mouseY, vx, vy - 5, vw, 18)) {
            draggingVolume = true;
            // The press itself sets the volume from the cursor, so a click with no drag still
            // changes it; the slider's left edge gives 0.
            session.setVolume((mouseX - vx) / vw);
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && draggingVolume) {
            // During a drag the cursor can pass the slider ends, so this value can fall below 0 or
            // rise above 1; drawSlider clamps it for display.
            session.setVolume((mouseX - volumeX()) / volumeWidth());
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0 && draggingVolume) {
            draggingVolume = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys follow the on-screen hint: space toggles play/pause under the same condition as the
        // Play button and is consumed even when that condition fails.
        if (keyCode == 32) {
            if (!session.isLoading() && session.error().isBlank()) session.togglePlayPause();
            return true;
        }
        // The left arrow seeks back 10 s and the right arrow forward 10 s; both keys are always
        // consumed.
        if (keyCode == 263) {
            session.seekRelativeSeconds(-10);
            return true;
        }
        if (keyCode == 262) {
            session.seekRelativeSeconds(10);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    private String fitText(String value, int maxWidth) {
        // Null or blank gives an empty string; wider text is cut so that the kept part plus "..."
        // fits, e.g. maxWidth 100 with a 9 px ellipsis keeps up to 91 px.
        if (value == null || value.isBlank()) return "";
        if (field_22793.method_1727(value) <= maxWidth) return value;
        String ellipsis = "...";
        int allowed = Math.max(0, maxWidth - field_22793.method_1727(ellipsis));
        String trimmed = field_22793.method_27523(value, allowed);
        return trimmed + ellipsis;
    }

    private static String formatTime(long micros) {
        if (micros < 0) return "--:--";
        // For example, 3,723,000,000 µs is 3723 s and shows as 1:02:03, 95,000,000 µs shows as
        // 01:35, and negative input shows --:--.
        long totalSeconds = micros / 1_000_000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        return hours > 0
                ? String.format("%d:%02d:%02d", hours, minutes, seconds)
                : String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // The session is closed before the base teardown runs; started stays true, so this
        // instance never starts the session again.
        session.close();
        super.method_25432();
    }
}
