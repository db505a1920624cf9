/*
 * Plays one audio source, either a file inside the photography audio folder or an http(s) URL, and
 * keeps its state in volatile fields for a UI to poll through the getters. start() hands the work
 * to a background thread, where openAndPlay resolves the source once, replaces any existing
 * BasicPlayer under controlLock, opens it and starts playback. The player's listener callbacks run
 * on its own threads and update the duration, position and play flags. Seeking turns a time into a
 * byte offset in proportion to totalBytes and durationMicros, so it needs both to be known.
 * close() may be called from any thread; the open path checks the closed flag so that a late open
 * does not keep playing.
 */
package com.talnemex.photography.client.media;

import com.talnemex.photography.PhotographyMediaType;
import com.talnemex.photography.PhotographyPaths;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javazoom.jlgui.basicplayer.BasicController;
import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.jlgui.basicplayer.BasicPlayerEvent;
import javazoom.jlgui.basicplayer.BasicPlayerException;
import javazoom.jlgui.basicplayer.BasicPlayerListener;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Audio player with play/pause and approximate seeking.
 *
 * Seeking maps time to a byte offset by ratio, so the exact position depends on the
 * bitrate of the source file.
 */
@Environment(EnvType.CLIENT)
public final class AudioPlayerSession implements BasicPlayerListener, AutoCloseable {
    private final String source;
    /**
     * Serialises openAndPlay runs, so that two restarts cannot build players at the same time.
     */
    private final Object controlLock = new Object();

    private volatile BasicPlayer player;
    private volatile boolean closed;
    private volatile boolean loading;
    private volatile boolean loaded;
    private volatile boolean playing;
    private volatile boolean paused;
    private volatile boolean ended;

    private volatile String status = "A preparar áudio...";
    private volatile String error = "";
    /**
     * Stays -1 until opened() finds or estimates a positive duration; every seek entry point
     * returns early while it is not positive.
     */
    private volatile long durationMicros = -1L;
    private volatile long totalBytes = -1L;
    private volatile long positionMicros = 0L;
    /**
     * Time offset of the last seek. progress() adds it to the time the player reports, and each
     * new open resets it to zero.
     */
    private volatile long seekBaseMicros = 0L;
    private volatile double volume = 0.80D;

    /**
     * Only resolveSource sets these, and it runs only while both are null. After it succeeds
     * exactly one of them is non-null, so restarts reuse the resolved source without resolving it
     * again.
     */
    private File localFile;
    private URL remoteUrl;

    public AudioPlayerSession(String source) {
        this.source = source;
    }

    public void start() {
        // Only the first call starts loading. Later calls, and calls after close, do nothing;
        // togglePlayPause handles restarts.
        if (loading || loaded || closed) return;
        loading = true;
        status = "A carregar áudio...";
        CompletableFuture.runAsync(() -> openAndPlay(false));
    }

    private void resolveSource() throws Exception {
        if (source.startsWith("http://") || source.startsWith("https://")) {
            remoteUrl = URI.create(source).toURL();
            URLConnection connection = remoteUrl.openConnection();
            connection.setConnectTimeout(8_000);
            connection.setReadTimeout(8_000);
            connection.setRequestProperty("User-Agent", "Minecraft-Photography-Mod/1.1");
            // Stays -1 when the server sends no length; opened() may then fill totalBytes from
            // decoder properties. The probe is then closed; the player opens its own connection.
            long length = connection.getContentLengthLong();
            if (connection instanceof HttpURLConnection http) http.disconnect();
            if (length > 0L) totalBytes = length;
            return;
        }

        // Both paths are made absolute and normalised before the prefix check, so a name with ".."
        // segments that leads out of the audio folder is rejected.
        Path base = PhotographyPaths.audio().toAbsolutePath().normalize();
        Path resolved = PhotographyPaths.resolveLocal(PhotographyMediaType.AUDIO, source).toAbsolutePath().normalize();
        if (!resolved.startsWith(base)) throw new IllegalArgumentException("O ficheiro está fora de mods/photography/audio/.");
        if (!Files.isRegularFile(resolved)) throw new IllegalArgumentException("Ficheiro não encontrado: " + source);
        localFile = resolved.toFile();
        totalBytes = localFile.length();
    }

    private void openAndPlay(boolean restart) {
        synchronized (controlLock) {
            if (closed) return;
            try {
                // Resolution can throw for a missing or out-of-folder file. The catch below turns
                // that into the error text and clears the loaded and loading flags.
                if (localFile == null && remoteUrl == null) resolveSource();

                BasicPlayer oldPlayer = player;
                if (oldPlayer != null) {
                    // The old player is stopped before the new one is built, so two players never
                    // play at once. A failure to stop is ignored because that player is being
                    // dropped anyway.
                    try { oldPlayer.stop(); } catch (Exception ignored) {}
                }

                BasicPlayer newPlayer = new FabricBasicPlayer();
                newPlayer.addBasicPlayerListener(this);
                player = newPlayer;

                status = localFile != null ? "A abrir " + localFile.getName() + "..." : "A abrir áudio da Internet...";
                if (localFile != null) newPlayer.open(localFile);
                else newPlayer.open(remoteUrl);

                // Position bookkeeping and flags are reset before play(), so the restart path sees
                // a fresh session even if play() throws.
                seekBaseMicros = 0L;
                positionMicros = 0L;
                ended = false;
                loaded = true;
                loading = false;
                error = "";

                newPlayer.play();
                // close() does not take controlLock and may run during open or just before play, so
                // a player started after close is stopped here.
                if (closed) {
                    newPlayer.stop();
                    return;
                }
                // Applies the volume last stored by setVolume, including a change made while no
                // player existed.
                try { if (newPlayer.hasGainControl()) newPlayer.setGain(volume); } catch (BasicPlayerException ignored) {}
                playing = true;
                paused = false;
                status = restart ? "A reproduzir novamente" : "A reproduzir";
            } catch (Exception ex) {
                loading = false;
                loaded = false;
                playing = false;
                paused = false;
                error = cleanMessage(ex);
                status = "Erro ao abrir áudio";
            }
        }
    }

    public void togglePlayPause() {
        BasicPlayer current = player;
        // Ignored while an open is pending or after a failed open.
        if (current == null || loading || !loaded) return;
        try {
            int state = current.getStatus();
            if (state == BasicPlayer.PLAYING) {
                current.pause();
                paused = true;
                playing = false;
                status = "Pausado";
            } else if (state == BasicPlayer.PAUSED) {
                current.resume();
                paused = false;
                playing = true;
                status = "A reproduzir";
            } else if (ended || !error.isBlank() || state == BasicPlayer.STOPPED || state == BasicPlayer.UNKNOWN) {
                // After a failed seek or toggle the player's state is unknown, so it is rebuilt.
                loading = true;
                status = "A reiniciar áudio...";
                CompletableFuture.runAsync(() -> openAndPlay(true));
            } else {
                // Covers any other player status, such as a player that is opened but not yet
                // started.
                current.play();
                playing = true;
                paused = false;
                status = "A reproduzir";
            }
        } catch (BasicPlayerException ex) {
            error = cleanMessage(ex);
        }
    }

    public void seekRelativeSeconds(int seconds) {
        if (durationMicros <= 0L) return;
        // Works from the last known position. For example, position 30,000,000 with seconds = -10
        // gives 20,000,000 µs, and seekToMicros clamps anything out of range.
        long target = positionMicros + (seconds * 1_000_000L);
        seekToMicros(target);
    }

    public void seekFraction(double fraction) {
        if (durationMicros <= 0L) return;
        // Fractions outside 0..1 are pinned, so 1.4 seeks to the full duration.
        double clamped = Math.max(0.0, Math.min(1.0, fraction));
        seekToMicros((long) (durationMicros * clamped));
    }

    private void seekToMicros(long requestedMicros) {
        BasicPlayer current = player;
        if (current == null || durationMicros <= 0L || totalBytes <= 0L) return;

        long target = Math.max(0L, Math.min(durationMicros, requestedMicros));
        // Maps time to bytes by ratio. With a 200 s duration (200,000,000 µs) and 4,000,000 bytes,
        // a target of 50 s gives 0.25 × 4,000,000 = 1,000,000.
        long byteTarget = (long) (((double) target / durationMicros) * totalBytes);
        // Keeps the offset at or below the last byte, so a target equal to the duration does not
        // seek to the end of the stream.
        byteTarget = Math.max(0L, Math.min(totalBytes - 1L, byteTarget));
        // Taken before the seek, because the decoder may change the status while seeking.
        boolean wasPaused = paused || current.getStatus() == BasicPlayer.PAUSED;

        try {
            long actualBytes = current.seek(byteTarget);
            // If the player returns a negative byte count, the requested time is kept. Otherwise
            // the bytes actually reached are mapped back to time with the same ratio.
            long actualMicros = target;
            if (actualBytes >= 0L && totalBytes > 0L) {
                actualMicros = (long) (((double) actualBytes / totalBytes) * durationMicros);
                actualMicros = Math.max(0L, Math.min(durationMicros, actualMicros));
            }
            seekBaseMicros = actualMicros;
            positionMicros = actualMicros;
            ended = false;

            if (wasPaused && current.getStatus() == BasicPlayer.PLAYING) {
                // alguns decoders retomam após seek
                current.pause();
                paused = true;
                playing = false;
            }
        } catch (BasicPlayerException | RuntimeException ex) {
            // A player whose earlier seek failed has no stream left and throws a RuntimeException.
            error = "Não foi possível avançar/voltar: " + cleanMessage(ex);
        }
    }

    public void setVolume(double newVolume) {
        // Stored even when no player exists; openAndPlay applies it on the next open.
        volume = Math.max(0.0D, Math.min(1.0D, newVolume));
        BasicPlayer current = player;
        if (current == null) return;
        try { if (current.hasGainControl()) current.setGain(volume); } catch (BasicPlayerException ignored) {}
    }

    @Override
    public void opened(Object stream, Map properties) {
        // Only fills the byte count when the remote probe found no length; a file's own size is
        // never overwritten.
        if (totalBytes <= 0L) {
            long byteLength = findByteLength(properties);
            if (byteLength > 0L) totalBytes = byteLength;
        }
        long duration = findDuration(properties);
        // A duration the decoder reports directly wins. Otherwise it is estimated from the bitrate
        // or frame count, and it stays unknown if both fail.
        if (duration <= 0L) duration = estimateDuration(properties, totalBytes);
        if (duration > 0L) durationMicros = duration;
    }

    @Override
    public void progress(int bytesread, long microseconds, byte[] pcmdata, Map properties) {
        // Reported time plus the seek offset, limited to 0..duration when the duration is known.
        long value = seekBaseMicros + microseconds;
        if (durationMicros > 0L) value = Math.min(durationMicros, value);
        positionMicros = Math.max(0L, value);
    }

    @Override
    public void stateUpdated(BasicPlayerEvent event) {
        int code = event.getCode();
        if (code == BasicPlayerEvent.PLAYING) {
            playing = true;
            paused = false;
            status = "A reproduzir";
        } else if (code == BasicPlayerEvent.PAUSED) {
            paused = true;
            playing = false;
            status = "Pausado";
        } else if (code == BasicPlayerEvent.EOM) {
            ended = true;
            playing = false;
            paused = false;
            // Moves the position to the full duration, since the last progress callback may fall
            // short of the end.
            if (durationMicros > 0L) positionMicros = durationMicros;
            status = "Terminou";
        } else if (code == BasicPlayerEvent.STOPPED && !closed && !ended) {
            // A stop that is not the end of the media only clears the playing flag.
            playing = false;
        }
    }

    @Override
    public void setController(BasicController controller) {
    }

    private static long findDuration(Map properties) {
        if (properties == null) return -1L;
        // The exact "duration" key is tried first. After that, the first key whose lowercase form
        // contains "duration" and holds a positive value wins, in the map's iteration order.
        Object preferred = properties.get("duration");
        long result = numberValue(preferred);
        if (result > 0L) return result;
        for (Object keyObject : properties.keySet()) {
            String key = String.valueOf(keyObject).toLowerCase(Locale.ROOT);
            if (key.contains("duration")) {
                result = numberValue(properties.get(keyObject));
                if (result > 0L) return result;
            }
        }
        return -1L;
    }

    private static long estimateDuration(Map properties, long bytes) {
        if (properties == null || bytes <= 0L) return -1L;
        long averageBitrate = -1L;
        for (Object keyObject : properties.keySet()) {
            String key = String.valueOf(keyObject).toLowerCase(Locale.ROOT);
            // Accepts keys such as one named "bitrate" or any key containing both "bitrate" and
            // "bps", and keeps the largest value found.
            if (key.contains("bitrate") && (key.contains("bps") || key.equals("bitrate"))) {
                long value = numberValue(properties.get(keyObject));
                if (value > averageBitrate) averageBitrate = value;
            }
        }
        // For example, 4,000,000 bytes at 160,000 bps gives 32,000,000 bits / 160,000 = 200 s, or
        // 200,000,000 µs.
        if (averageBitrate > 0L) return (long) ((bytes * 8.0D / averageBitrate) * 1_000_000.0D);

        long frameLength = -1L;
        double frameRate = -1.0D;
        for (Object keyObject : properties.keySet()) {
            String key = String.valueOf(keyObject).toLowerCase(Locale.ROOT);
            Object value = properties.get(keyObject);
            if (key.contains("length.frames")) frameLength = Math.max(frameLength, numberValue(value));
            if (key.contains("framerate") && value instanceof Number rate) frameRate = Math.max(frameRate, rate.doubleValue());
        }
        // Fallback from frames: 441,000 frames at 44,100 frames per second gives 10 s, or
        // 10,000,000 µs.
        if (frameLength > 0L && frameRate > 0.0D) return (long) ((frameLength / frameRate) * 1_000_000.0D);
        return -1L;
    }

    private static long findByteLength(Map properties) {
        if (properties == null) return -1L;
        // These keys are checked in this order, and then any key whose lowercase name contains
        // both "length" and "bytes".
        String[] preferred = {"audio.length.bytes", "mp3.length.bytes", "ogg.length.bytes"};
        for (String key : preferred) {
            long value = numberValue(properties.get(key));
            if (value > 0L) return value;
        }
        for (Object keyObject : properties.keySet()) {
            String key = String.valueOf(keyObject).toLowerCase(Locale.ROOT);
            if (key.contains("length") && key.contains("bytes")) {
                long value = numberValue(properties.get(keyObject));
                if (value > 0L) return value;
            }
        }
        return -1L;
    }

    private static long numberValue(Object value) {
        // Text values are parsed as whole numbers. null, unparsable text and a decimal string all
        // yield -1, which is why callers accept only positive results.
        if (value instanceof Number number) return number.longValue();
        if (value != null) {
            try { return Long.parseLong(value.toString()); } catch (NumberFormatException ignored) {}
        }
        return -1L;
    }

    private static String cleanMessage(Exception ex) {
        String message = ex.getMessage();
        // Falls back to the exception class name. Longer messages are cut to 160 characters plus
        // "...".
        if (message == null || message.isBlank()) message = ex.getClass().getSimpleName();
        if (message.length() > 160) message = message.substring(0, 160) + "...";
        return message;
    }

    public String source() { return source; }

    public String formatLabel() {
        String lower = source.toLowerCase(Locale.ROOT);
        // Matches the extension anywhere in the source, and ".ogg" is checked before ".mp3".
        if (lower.contains(".ogg")) return "OGG";
        if (lower.contains(".mp3")) return "MP3";
        return "AUDIO";
    }

    public boolean isLoading() { return loading; }
    public boolean isLoaded() { return loaded; }
    public boolean isPlaying() { return playing; }
    public boolean isPaused() { return paused; }
    public boolean isEnded() { return ended; }
    public boolean canSeek() { return durationMicros > 0L && totalBytes > 0L; }
    public String status() { return status; }
    public String error() { return error; }
    public long durationMicros() { return durationMicros; }
    public long positionMicros() { return positionMicros; }
    public double volume() { return volume; }

    @Override
    public void close() {
        // Set first and without controlLock, so an open in progress sees it after play() and stops
        // its player. Clearing player makes later toggles and seeks return early.
        closed = true;
        BasicPlayer current = player;
        player = null;
        if (current != null) {
            try { current.stop(); } catch (Exception ignored) {}
        }
        playing = false;
        paused = false;
    }
}
