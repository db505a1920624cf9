/*
 * Wraps one WATERMeDIA VideoPlayer that plays either an online URL or a local file inside the
 * photography video folder, and exposes its texture, state text and controls to callers that poll
 * it. start() checks the source, creates the player and begins playback. Failures are stored as a
 * message instead of being thrown. The polled queries (textureId, isLoading, status, error) run
 * the online startup timeout check, so the 30-second limit only trips while something keeps
 * polling. Volume and speed are kept as wanted values and pushed to the player. Speed is held back
 * until playback is first observed, and seeks open a short time window in which status reports
 * seeking.
 */
package com.talnemex.photography.client.media;

import com.talnemex.photography.PhotographyData;
import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.PhotographyMod;
import com.talnemex.photography.PhotographyPaths;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import org.watermedia.api.player.PlayerAPI;
import org.watermedia.api.player.videolan.VideoPlayer;

/**
 * Every mutable field is volatile, so a value written by one thread is seen by any other thread
 * that polls the session.
 */
@Environment(EnvType.CLIENT)
public final class VideoPlayerSession implements AutoCloseable {
    private static final String YOUTUBE_PLUGIN_ID = "watermedia_youtube_plugin";
    /**
     * Thirty seconds in nanoseconds, compared against differences of System.nanoTime() values.
     */
    private static final long ONLINE_STARTUP_TIMEOUT_NANOS = 30_000_000_000L;

    /**
     * A null source becomes the empty string and others are trimmed; the online and YouTube flags
     * are derived once from this value and never change.
     */
    private final String source;
    private final boolean onlineSource;
    private final boolean youtubeSource;
    private final OnlineVideoMetadata metadata;

    /**
     * Null before start(), after a failure inside start(), and after close(); each method copies
     * it into a local first, so a concurrent close() cannot null it halfway through a call.
     */
    private volatile VideoPlayer player;
    /**
     * Empty means no failure. Once fail() sets it, nothing clears it, so togglePlayPause() stays
     * disabled and status() keeps returning "Erro".
     */
    private volatile String error = "";
    private volatile String startupStatus = "A preparar reprodução...";
    private volatile boolean closed;
    /**
     * Kept in the range 0 to 1 and sent to the player as a percentage, e.g. 0.80 becomes 80.
     */
    private volatile double wantedVolume = 0.80;
    private volatile double wantedSpeed = 1.0;
    /**
     * False until the wanted speed has been sent once after playback was observed; setSpeed()
     * resets it so observePlayback() retries.
     */
    private volatile boolean speedApplied;
    /**
     * Zero means the player was never started, and checkStartupTimeout() skips in that case.
     */
    private volatile long startupStartedNanos;
    /**
     * Set once any sign of playback is seen and never reset; it gates the speed push and stops the
     * startup timeout.
     */
    private volatile boolean playbackObserved;
    private volatile long seekShieldUntilNanos;
    private volatile long seekShieldHardDeadlineNanos;

    public VideoPlayerSession(String source) {
        this.source = source == null ? "" : source.trim();
        this.onlineSource = PhotographyData.isValidUrl(this.source);
        this.youtubeSource = PhotographyData.isYouTubeUrl(this.source);
        this.metadata = new OnlineVideoMetadata(this.source);
    }

    /**
     * Does nothing if closed or a player already exists. A check that fails before the player is
     * created leaves player null, so a later call runs every check again.
     */
    public void start() {
        if (this.closed || this.player != null) return;

        try {
            if (!PlayerAPI.isReady()) {
                this.fail("WATERMeDIA/VLC não está pronto. Confirma que WATERMeDIA 2.1.37 está instalado.");
                return;
            }

            if (this.youtubeSource && !FabricLoader.getInstance().isModLoaded(YOUTUBE_PLUGIN_ID)) {
                this.fail("YouTube requer o WATERMeDIA YouTube Extension 2.1.2 (dependência opcional).");
                return;
            }

            final URI mediaUri;
            if (this.onlineSource) {
                mediaUri = URI.create(this.source);
                this.startupStatus = this.youtubeSource ? "A resolver YouTube..." : "A ligar à fonte online...";
            } else {
                // Both paths are made absolute and normalized before the prefix test, so a name
                // like "../x.mp4" that resolves outside the video folder is rejected.
                final Path base = PhotographyPaths.video().toAbsolutePath().normalize();
                final Path file = PhotographyPaths.resolveLocal(PhotographyMediaType.VIDEO, this.source).toAbsolutePath().normalize();
                if (!file.startsWith(base)) {
                    this.fail("Ficheiro de vídeo fora da pasta photography/video.");
                    return;
                }
                if (!Files.isRegularFile(file)) {
                    this.fail("Vídeo não encontrado: " + this.source);
                    return;
                }
                mediaUri = file.toUri();
                this.startupStatus = "A preparar reprodução...";
            }

            // Metadata is fetched only for online sources; for local files it is never started.
            if (this.onlineSource) this.metadata.start();

            final class_310 client = class_310.method_1551();
            final VideoPlayer created = new VideoPlayer(client);
            // Stored before start(mediaUri) so that the catch block can release it and pollers can
            // see it during startup.
            this.player = created;
            created.setVolume((int) Math.round(this.wantedVolume * 100.0));
            // The startup timeout is measured from this moment, just before the player is asked to
            // open the media.
            this.startupStartedNanos = System.nanoTime();

            created.start(mediaUri);
        } catch (Throwable t) {
            // If the exception carries no message, its class name is used instead, so the error is
            // never blank.
            this.fail(t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage());
            final VideoPlayer p = this.player;
            this.player = null;
            if (p != null) try { p.release(); } catch (Throwable ignored) {}
        }
    }

    private void fail(final String message) {
        // A null or blank message is replaced with generic text, which keeps error non-blank and
        // the failure sticky.
        this.error = message == null || message.isBlank() ? "Erro desconhecido ao abrir o vídeo." : message;
        this.startupStatus = "Erro ao abrir vídeo";
    }

    /**
     * Playback counts as started if the player reports playing, a position above 0, or a frame
     * larger than 1x1. After that, the wanted speed is sent once. Live streams skip the speed call
     * but are still marked applied, so the call is not retried.
     */
    private void observePlayback(final VideoPlayer p) {
        if (p == null) return;
        try {
            if (!this.playbackObserved && (p.isPlaying() || p.getTime() > 0L || (p.width() > 1 && p.height() > 1))) {
                this.playbackObserved = true;
            }
            if (this.playbackObserved && !this.speedApplied) {
                if (!p.isLive()) p.setSpeed((float) this.wantedSpeed);
                this.speedApplied = true;
            }
        } catch (Throwable t) {
            // Uma falha ao aplicar a velocidade não interrompe a reprodução.
            if (!this.speedApplied && this.playbackObserved) {
                // The flag is set after the warning so a failing speed call is logged once, not on
                // every poll.
                PhotographyMod.LOGGER.warn("Não foi possível aplicar speed {} ao vídeo: {}", this.wantedSpeed, t.getMessage());
                this.speedApplied = true;
            }
        }
    }

    /**
     * Applies only to online sources that have no error, have not been seen playing, and have a
     * recorded start time. It observes once more before timing out, so a stream that began late is
     * not failed. Example: polled at 31 s with position 0 and no frame, it fails.
     */
    private void checkStartupTimeout() {
        if (!this.onlineSource || this.closed || !this.error.isBlank() || this.playbackObserved || this.startupStartedNanos <= 0L) return;
        final VideoPlayer p = this.player;
        if (p == null) return;
        this.observePlayback(p);
        if (this.playbackObserved) return;
        if (System.nanoTime() - this.startupStartedNanos >= ONLINE_STARTUP_TIMEOUT_NANOS) {
            this.fail("A fonte online demorou mais de 30 segundos a iniciar. Confirma o URL, a ligação e se o stream está online.");
        }
    }

    /**
     * Returns -1 when there is no usable texture, including when the broken check throws. Polling
     * this each frame is what drives the timeout and the deferred speed push.
     */
    public int textureId() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed || isBrokenSafe(p)) return -1;
        this.checkStartupTimeout();
        this.observePlayback(p);
        try { return p.texture(); } catch (final Throwable t) {
            this.fail(t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage());
            return -1;
        }
    }

    /**
     * The hard deadline wins first. Before the settle time the shield is always on; between the
     * two times it stays on only while the player is waiting, loading or buffering. Once the hard
     * deadline passes, the shield is off whatever the player reports.
     */
    private boolean isSeekShieldActive(final VideoPlayer p) {
        final long now = System.nanoTime();
        if (now >= this.seekShieldHardDeadlineNanos) return false;
        if (now < this.seekShieldUntilNanos) return true;

        // Após o tempo mínimo, o escudo mantém-se enquanto o player estiver a carregar.
        try {
            return p.isWaiting() || p.isLoading() || p.isBuffering();
        } catch (final Throwable ignored) {
            return false;
        }
    }

    private void armSeekShield(final VideoPlayer p) {
        final long now = System.nanoTime();
        final int w = this.videoWidth();
        final int h = this.videoHeight();
        // Small video means under 1000 wide and under 600 tall. For example, 640x360 gets a 120 ms
        // settle time and a 500 ms hard limit, while 1920x1080 gets 1200 ms and 2500 ms.
        final long settleMillis = (w < 1000 && h < 600) ? 120L : 1200L;
        final long hardMillis = (w < 1000 && h < 600) ? 500L : 2500L;
        this.seekShieldUntilNanos = now + settleMillis * 1_000_000L;
        this.seekShieldHardDeadlineNanos = now + hardMillis * 1_000_000L;
    }

    public boolean isSeeking() {
        final VideoPlayer p = this.player;
        return p != null && !this.closed && this.isSeekShieldActive(p);
    }

    public boolean isOnlineSource() {
        return this.onlineSource;
    }

    public boolean isYouTubeSource() {
        return this.youtubeSource;
    }

    public String metadataTitle() {
        return this.metadata.title();
    }

    public String metadataCreator() {
        return this.metadata.creator();
    }

    public String platformLabel() {
        return this.metadata.platform();
    }

    public boolean metadataFinished() {
        return this.metadata.finished();
    }

    public boolean isLive() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed) return false;
        try { return p.isLive(); } catch (final Throwable ignored) { return false; }
    }

    public int videoWidth() {
        final VideoPlayer p = this.player;
        if (p == null) return 0;
        // Negative sizes from the player are clamped to 0, and exceptions also give 0.
        try { return Math.max(0, p.width()); } catch (final Throwable ignored) { return 0; }
    }

    public int videoHeight() {
        final VideoPlayer p = this.player;
        if (p == null) return 0;
        try { return Math.max(0, p.height()); } catch (final Throwable ignored) { return 0; }
    }

    /**
     * Converts milliseconds to microseconds, e.g. 90000 ms becomes 90,000,000. Live, unknown or
     * non-positive durations give -1.
     */
    public long durationMicros() {
        final VideoPlayer p = this.player;
        if (p == null || this.isLive()) return -1L;
        try {
            final long millis = p.getDuration();
            return millis > 0L ? millis * 1000L : -1L;
        } catch (final Throwable ignored) {
            return -1L;
        }
    }

    public long positionMicros() {
        final VideoPlayer p = this.player;
        if (p == null) return 0L;
        try {
            // A positive position also marks playback as observed, the same as observePlayback()
            // does.
            final long value = Math.max(0L, p.getTime()) * 1000L;
            if (value > 0L) this.playbackObserved = true;
            return value;
        } catch (final Throwable ignored) {
            return 0L;
        }
    }

    public boolean isPlaying() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed) return false;
        try {
            final boolean value = p.isPlaying();
            if (value) this.playbackObserved = true;
            return value;
        } catch (final Throwable ignored) { return false; }
    }

    public boolean isPaused() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed) return false;
        try { return p.isPaused(); } catch (final Throwable ignored) { return false; }
    }

    public boolean isEnded() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed) return false;
        try { return p.isEnded(); } catch (final Throwable ignored) { return false; }
    }

    public boolean isStopped() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed) return false;
        try { return p.isStopped(); } catch (final Throwable ignored) { return false; }
    }

    /**
     * Before a player exists, this reports loading unless the session has failed or been closed.
     * An exception from the player also counts as loading.
     */
    public boolean isLoading() {
        this.checkStartupTimeout();
        final VideoPlayer p = this.player;
        if (p == null) return this.error.isBlank() && !this.closed;
        try { return p.isWaiting() || p.isLoading() || p.isBuffering(); }
        catch (final Throwable ignored) { return true; }
    }

    public boolean canSeek() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed || this.isLive()) return false;
        // Seeking needs a non-live source that the player calls seekable and a known duration
        // above 0.
        try { return p.isSeekAble() && p.getDuration() > 0L; }
        catch (final Throwable ignored) { return false; }
    }

    public void togglePlayPause() {
        final VideoPlayer p = this.player;
        if (p == null || this.closed || !this.error.isBlank()) return;
        try {
            if (p.isPaused()) p.play();
            else if (p.isPlaying()) p.pause();
            else if (p.isEnded() && !this.isLive()) {
                p.seekTo(0L);
                p.play();
            } else {
                p.play();
            }
        } catch (final Throwable t) {
            this.fail(t.getMessage());
        }
    }

    public void seekRelativeSeconds(final int seconds) {
        final VideoPlayer p = this.player;
        if (p == null || !this.canSeek()) return;
        try {
            final long duration = Math.max(0L, p.getDuration());
            // The target is clamped to the range from 0 to the duration. For example, at 5000 ms
            // with seconds = -10 the sum is -5000, which becomes 0.
            final long target = Math.max(0L, Math.min(duration, p.getTime() + seconds * 1000L));
            // The shield is armed before seekTo() so that status() reports seeking at once.
            this.armSeekShield(p);
            p.seekTo(target);
        }
        catch (final Throwable t) { this.fail(t.getMessage()); }
    }

    public void seekFraction(final double fraction) {
        final VideoPlayer p = this.player;
        if (p == null || !this.canSeek()) return;
        try {
            final double clamped = Math.max(0.0, Math.min(1.0, fraction));
            final long duration = Math.max(0L, p.getDuration());
            this.armSeekShield(p);
            // The fraction is clamped to 0..1 first; for example, 0.25 of 120000 ms seeks to 30000
            // ms.
            p.seekTo(Math.round(duration * clamped));
        }
        catch (final Throwable t) { this.fail(t.getMessage()); }
    }

    public double volume() {
        final VideoPlayer p = this.player;
        if (p == null) return this.wantedVolume;
        try {
            final int value = p.getVolume();
            // The wanted volume is refreshed from the player when it reports a non-negative value,
            // so changes made on the player side are picked up.
            if (value >= 0) this.wantedVolume = Math.max(0.0, Math.min(1.0, value / 100.0));
        } catch (final Throwable ignored) {}
        return this.wantedVolume;
    }

    public void setVolume(final double volume) {
        this.wantedVolume = Math.max(0.0, Math.min(1.0, volume));
        final VideoPlayer p = this.player;
        if (p == null || this.closed) return;
        try { p.setVolume((int) Math.round(this.wantedVolume * 100.0)); } catch (final Throwable ignored) {}
    }

    public double speed() {
        return this.wantedSpeed;
    }

    public void setSpeed(final double speed) {
        // Clamped to 0.25–4.0, so 8 becomes 4. If playback has not been observed yet, the value
        // waits for observePlayback() to apply it.
        this.wantedSpeed = Math.max(0.25, Math.min(4.0, speed));
        this.speedApplied = false;
        final VideoPlayer p = this.player;
        if (p == null || this.closed || !this.playbackObserved) return;
        try { if (!p.isLive()) p.setSpeed((float) this.wantedSpeed); this.speedApplied = true; }
        catch (final Throwable t) {
            PhotographyMod.LOGGER.warn("Não foi possível aplicar speed {} ao vídeo: {}", this.wantedSpeed, t.getMessage());
            this.speedApplied = true;
        }
    }

    /**
     * Checked in this order: stored error, no player, seek shield, broken, ended, paused, loading,
     * playing, stopped, ready. If none matches or the player throws, the startup text is returned.
     */
    public String status() {
        this.checkStartupTimeout();
        if (!this.error.isBlank()) return "Erro";
        final VideoPlayer p = this.player;
        if (p == null) return this.startupStatus;
        if (this.isSeekShieldActive(p)) return "A procurar...";
        try {
            if (p.isBroken()) return "Erro no WATERMeDIA/VLC";
            if (p.isEnded()) return "Fim do vídeo";
            if (p.isPaused()) return this.isLive() ? "LIVE pausada" : "Pausado";
            if (p.isLoading() || p.isBuffering() || p.isWaiting()) return this.startupStatus;
            if (p.isPlaying()) return this.isLive() ? "LIVE" : "A reproduzir";
            if (p.isStopped()) return "Parado";
            if (p.isReady()) return "Pronto";
        } catch (final Throwable ignored) {}
        return this.startupStatus;
    }

    /**
     * A stored error comes first; otherwise a broken player yields a fixed message and a healthy
     * one yields the empty string.
     */
    public String error() {
        this.checkStartupTimeout();
        if (!this.error.isBlank()) return this.error;
        final VideoPlayer p = this.player;
        return p != null && isBrokenSafe(p) ? "O WATERMeDIA/VLC não conseguiu reproduzir esta fonte de vídeo." : "";
    }

    private static boolean isBrokenSafe(final VideoPlayer p) {
        // An exception counts as broken, so textureId() returns -1 instead of touching a failing
        // player.
        try { return p.isBroken(); } catch (final Throwable ignored) { return true; }
    }

    // Estas métricas não são lidas do player; devolvem valores neutros fixos.
    public double frameRate() { return 0.0; }
    public boolean hasAudio() { return true; }
    public int bufferedVideoFrames() { return 0; }
    public int bufferedAudioPackets() { return 0; }

    @Override
    public void close() {
        // Runs at most once. The player is cleared before it is stopped and released, and each
        // step is guarded separately so that release() still runs if stop() throws.
        if (this.closed) return;
        this.closed = true;
        final VideoPlayer p = this.player;
        this.player = null;
        if (p != null) {
            try { p.stop(); } catch (final Throwable ignored) {}
            try { p.release(); } catch (final Throwable ignored) {}
        }
    }
}
