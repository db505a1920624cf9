/*
 * Client-side screen that plays one audio source through an AudioPlayerSession: the session is
 * created in the constructor, started once from method_25426 and closed in method_25432. Drawing
 * and input handling take their positions from the same layout helpers, so the progress bar, the
 * four buttons and the volume slider respond where they are drawn. Each frame reads position,
 * duration, status, error and volume straight from the session. Clicks, drags and keys become
 * seek, play/pause and volume calls on it.
 */
package com.talnemex.photography.client;

import com.talnemex.photography.client.media.AudioPlayerSession;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class AudioPlayerScreen extends class_437 {
    private static final int PANEL_W = 500;
    private static final int PANEL_H = 224;
    private static final int BAR_HIT_H = 14;

    private final AudioPlayerSession session;
    private boolean started;
    /**
     * Set by a left click on the volume band and cleared when the left button is released; while
     * it is set, drags keep changing the volume even outside the band.
     */
    private boolean draggingVolume;

    public AudioPlayerScreen(class_2561 title, String source) {
        super(title.method_27661());
        this.session = new AudioPlayerSession(source);
    }

    @Override
    protected void method_25426() {
        // The started flag keeps session.start() to a single call even if this method runs again
        // for the same screen.
        if (!started) {
            started = true;
            session.start();
        }
    }

    private int panelWidth() {
        // Width is field_22789 minus a 24 margin, kept between 280 and PANEL_W. Example: with
        // field_22789 at 400, width = min(500, max(280, 376)) = 376 and panelX = 12; at 1000 it is
        // capped at 500.
        return Math.min(PANEL_W, Math.max(280, field_22789 - 24));
    }

    private int panelX() {
        return (field_22789 - panelWidth()) / 2;
    }

    private int panelY() {
        // Centered vertically, but never closer than 10 to the top.
        return Math.max(10, (field_22790 - PANEL_H) / 2);
    }

    private int progressWidth() {
        // With a 376-wide panel, progress width = min(360, max(160, 328)) = 328; the volume width
        // below becomes min(220, max(120, 196)) = 196.
        return Math.min(360, Math.max(160, panelWidth() - 48));
    }

    private int progressX() {
        return field_22789 / 2 - progressWidth() / 2;
    }

    private int progressY() {
        return panelY() + 82;
    }

    private int controlsY() {
        return panelY() + 119;
    }

    private int volumeWidth() {
        return Math.min(220, Math.max(120, panelWidth() - 180));
    }

    private int volumeX() {
        return field_22789 / 2 - volumeWidth() / 2;
    }

    private int volumeY() {
        return panelY() + 172;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        context.method_25294(0, 0, field_22789, field_22790, 0x52000000);

        int px = panelX();
        int py = panelY();
        int pw = panelWidth();

        VanillaMediaGui.drawPanel(context, px, py, pw, PANEL_H);

        context.method_27534(field_22793, field_22785, field_22789 / 2, py + 14, VanillaMediaGui.TEXT);
        context.method_27534(field_22793, class_2561.method_43470("Photography • Áudio • " + session.formatLabel()),
                field_22789 / 2, py + 32, VanillaMediaGui.MUTED_TEXT);

        // A non-blank error replaces the status text and its colour; otherwise paused shows
        // WARNING_TEXT and any other state shows light grey.
        String statusText = session.error().isBlank() ? session.status() : "Erro: " + session.error();
        int statusColor = !session.error().isBlank() ? VanillaMediaGui.ERROR_TEXT
                : session.isPaused() ? VanillaMediaGui.WARNING_TEXT : 0xFFD0D0D0;
        context.method_27534(field_22793, class_2561.method_43470(statusText), field_22789 / 2, py + 50, statusColor);

        VanillaMediaGui.drawDivider(context, px + 14, py + 67, pw - 28);

        drawProgress(context, mouseX, mouseY);
        drawControls(context, mouseX, mouseY);
        drawVolume(context, mouseX, mouseY);

        context.method_27534(field_22793,
                class_2561.method_43470("Espaço play/pause  •  ←/→ 10s  •  ESC fechar"),
                field_22789 / 2, py + 205, 0xFF909090);
    }

    private void drawProgress(class_332 context, int mouseX, int mouseY) {
        int x = progressX();
        int y = progressY();
        int w = progressWidth();
        long duration = session.durationMicros();
        long position = session.positionMicros();
        // The fraction is clamped to 0..1 and stays 0 while the duration is zero or unknown.
        // Example: 30 s into a 120 s track gives 0.25.
        double fraction = duration > 0 ? Math.max(0, Math.min(1, (double) position / duration)) : 0;

        boolean hover = session.canSeek() && VanillaMediaGui.inside(mouseX, mouseY, x, y - 3, w, BAR_HIT_H);
        VanillaMediaGui.drawSlider(context, x, y, w, fraction, hover, session.canSeek());

        String left = formatTime(position);
        // An unknown duration shows "--:--"; the right label is right-aligned by subtracting its
        // rendered width.
        String right = duration > 0 ? formatTime(duration) : "--:--";
        context.method_27535(field_22793, class_2561.method_43470(left), x, y + 13, VanillaMediaGui.MUTED_TEXT);
        context.method_27535(field_22793, class_2561.method_43470(right), x + w - field_22793.method_1727(right),
                y + 13, VanillaMediaGui.MUTED_TEXT);
    }

    private void drawControls(class_332 context, int mouseX, int mouseY) {
        int y = controlsY();
        int center = field_22789 / 2;

        // The four buttons run from center-151 to center+151 with 8-pixel gaps. method_25402
        // repeats these exact rectangles, so a button moved here must also be moved there.
        VanillaMediaGui.drawButton(context, field_22793, center - 151, y, 62, 24, "-10s", mouseX, mouseY, session.canSeek());
        VanillaMediaGui.drawButton(context, field_22793, center - 81, y, 94, 24,
                session.isPlaying() ? "Pausa" : "Play", mouseX, mouseY,
                !session.isLoading() && session.isLoaded());
        VanillaMediaGui.drawButton(context, field_22793, center + 21, y, 62, 24, "+10s", mouseX, mouseY, session.canSeek());
        VanillaMediaGui.drawButton(context, field_22793, center + 91, y, 60, 24, "Sair", mouseX, mouseY, true);
    }

    private void drawVolume(class_332 context, int mouseX, int mouseY) {
        int x = volumeX();
        int y = volumeY();
        int w = volumeWidth();
        String label = "Volume: " + (int) Math.round(session.volume() * 100.0) + "%";

        context.method_27534(field_22793, class_2561.method_43470(label), field_22789 / 2, y - 14, VanillaMediaGui.MUTED_TEXT);
        boolean hover = VanillaMediaGui.inside(mouseX, mouseY, x, y - 4, w, BAR_HIT_H + 2);
        VanillaMediaGui.drawSlider(context, x, y, w, session.volume(), hover, true);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; any other button goes straight to the superclass.
        if (button != 0) return super.method_25402(mouseX, mouseY, button);

        int x = progressX();
        int y = progressY();
        int w = progressWidth();
        // The click band starts 4 above the bar, one more than the hover band in drawProgress.
        // Example: a click 82 pixels into a 328-wide bar seeks to 82 / 328 = 0.25.
        if (session.canSeek() && VanillaMediaGui.inside(mouseX, mouseY, x, y - 4, w, BAR_HIT_H)) {
            session.seekFraction((mouseX - x) / w);
            return true;
        }

        int cy = controlsY();
        int center = field_22789 / 2;

        // A click on a button that is disabled in its current state matches none of these checks
        // and reaches the superclass.
        if (VanillaMediaGui.inside(mouseX, mouseY, center - 151, cy, 62, 24) && session.canSeek()) {
            session.seekRelativeSeconds(-10);
            return true;
        }
        if (VanillaMediaGui.inside(mouseX, mouseY, center - 81, cy, 94, 24) && !session.isLoading() && session.isLoaded()) {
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
        int vy = volumeY();
        int vw = volumeWidth();
        // The volume click band is 18 tall and starts 5 above the slider, so it is larger than the
        // hover band in drawVolume.
        if (VanillaMediaGui.inside(mouseX, mouseY, vx, vy - 5, vw, BAR_HIT_H + 4)) {
            draggingVolume = true;
            session.setVolume((mouseX - vx) / vw);
            return true;
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (button == 0 && draggingVolume) {
            // The fraction is not clamped here, so dragging past either end passes values below 0
            // or above 1 to setVolume.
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
        // 32, 263 and 262 are the GLFW codes for space, left arrow and right arrow, as listed in
        // the hint line at the bottom. Space is always consumed, even when playback cannot toggle,
        // so it never reaches the superclass.
        if (keyCode == 32) {
            if (!session.isLoading() && session.isLoaded()) session.togglePlayPause();
            return true;
        }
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

    private static String formatTime(long micros) {
        if (micros < 0) return "--:--";
        // Integer division drops fractions of a second. Example: 3_725_000_000 µs is 3725 s, shown
        // as 1:02:05, while 65_000_000 µs shows as 01:05.
        long totalSeconds = micros / 1_000_000L;
        long hours = totalSeconds / 3600L;
        long minutes = (totalSeconds % 3600L) / 60L;
        long seconds = totalSeconds % 60L;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%02d:%02d", minutes, seconds);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25432() {
        // The session is closed before the superclass runs, and this is the only place
        // session.close() is called.
        session.close();
        super.method_25432();
    }
}
