// Stands in for WATERMeDIA's VLC video player: no decoding. It reads duration and size from the
// MP4 header (moov/mvhd, moov/trak/tkhd) on a background thread, then runs a wall-clock position
// scaled by speed, and names a plain frame of the video's size as its texture.
package org.watermedia.api.player.videolan;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayer {
    private static final AtomicInteger NEXT_TEXTURE = new AtomicInteger(1);
    private static final Map<Integer, BufferedImage> FRAMES = new ConcurrentHashMap<>();
    /** Largest box body read into memory (mvhd, tkhd and the like are tiny). */
    private static final long MAX_SMALL_BOX = 1 << 16;

    private enum State { IDLE, LOADING, PLAYING, PAUSED, STOPPED, ENDED, BROKEN, RELEASED }

    private final int textureId = NEXT_TEXTURE.getAndIncrement();

    // Guarded by "this".
    private State state = State.IDLE;
    private long durationMillis;
    private boolean live;
    private int width;
    private int height;
    private float speed = 1.0f;
    /** Position in ms when the clock was last set. */
    private long baseMillis;
    /** System.nanoTime() when the clock was last set, while playing. */
    private long baseNanos;
    private boolean ready;
    private volatile int volume = 100;

    /** The render thread is not needed: no frames are decoded or uploaded. */
    public VideoPlayer(Executor renderThread) {
    }

    /**
     * Only MP4 files reached through file, http or https get past loading in this stub, and
     * anything else ends BROKEN, whereas WATERMeDIA hands the URI to VLC, which opens many more
     * formats and protocols.
     */
    public void start(URI uri) {
        synchronized (this) {
            if (this.state == State.RELEASED) return;
            this.state = State.LOADING;
            this.ready = false;
            this.baseMillis = 0;
        }
        final Thread loader = new Thread(() -> this.load(uri), "VideoPlayer header loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(URI uri) {
        long[] header;
        try {
            header = readHeader(uri);
        } catch (Exception e) {
            header = null;
        }
        synchronized (this) {
            if (this.state == State.RELEASED) return;
            if (header == null) {
                this.state = State.BROKEN;
                return;
            }
            final long timescale = header[0];
            final long duration = header[1];
            this.live = timescale <= 0 || duration <= 0 || duration == 0xFFFFFFFFL;
            this.durationMillis = this.live ? 0 : (long) (duration * 1000.0 / timescale);
            this.width = (int) header[2];
            this.height = (int) header[3];
            // The picture is one fixed frame drawn once at load and never updated, unlike
            // WATERMeDIA, where VLC decodes each video frame and it is uploaded as playback runs.
            if (this.width > 0 && this.height > 0) FRAMES.put(this.textureId, plainFrame(this.width, this.height));
            this.ready = true;
            // A stop() while loading keeps the player stopped; otherwise playback starts now.
            if (this.state == State.LOADING) {
                this.state = State.PLAYING;
                this.baseMillis = 0;
                this.baseNanos = System.nanoTime();
            }
        }
    }

    /** Returns {timescale, duration, width, height}, or throws if the source is no readable MP4. */
    private static long[] readHeader(URI uri) throws IOException {
        final String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        final InputStream raw;
        if (scheme.equals("file")) {
            raw = Files.newInputStream(Path.of(uri));
        } else if (scheme.equals("http") || scheme.equals("https")) {
            final URLConnection connection = uri.toURL().openConnection();
            connection.setConnectTimeout(15_000);
            connection.setReadTimeout(15_000);
            raw = connection.getInputStream();
        } else {
            throw new IOException("Unsupported scheme: " + uri);
        }
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(raw))) {
            final long[] result = {0, 0, 0, 0};
            // Top level: find moov, skipping everything else (ftyp, mdat, free...).
            while (true) {
                final long[] box = readBoxHeader(in);
                if (box == null) throw new IOException("No moov box");
                if (box[0] == fourCC("moov")) {
                    if (!readMoov(in, box[1], result)) throw new IOException("No mvhd box");
                    return result;
                }
                skipFully(in, box[1]);
            }
        }
    }

    /** Reads the children of moov; returns whether an mvhd was found. */
    private static boolean readMoov(DataInputStream in, long size, long[] result) throws IOException {
        boolean mvhd = false;
        long left = size;
        while (left >= 8) {
            final long[] box = readBoxHeader(in);
            if (box == null) break;
            left -= box[2] + box[1];
            if (box[0] == fourCC("mvhd")) {
                final DataInputStream body = new DataInputStream(new ByteArrayInputStream(readBody(in, box[1])));
                final int version = body.readUnsignedByte();
                body.skipBytes(3);
                if (version == 1) {
                    body.skipBytes(16);
                    result[0] = body.readInt() & 0xFFFFFFFFL;
                    result[1] = body.readLong();
                } else {
                    body.skipBytes(8);
                    result[0] = body.readInt() & 0xFFFFFFFFL;
                    result[1] = body.readInt() & 0xFFFFFFFFL;
                }
                mvhd = true;
            } else if (box[0] == fourCC("trak")) {
                readTrak(in, box[1], result);
            } else {
                skipFully(in, box[1]);
            }
        }
        return mvhd;
    }

    /** Reads a trak's tkhd; keeps the size of the first track that has one. */
    private static void readTrak(DataInputStream in, long size, long[] result) throws IOException {
        long left = size;
        while (left >= 8) {
            final long[] box = readBoxHeader(in);
            if (box == null) return;
            left -= box[2] + box[1];
            if (box[0] == fourCC("tkhd") && result[2] == 0) {
                final byte[] body = readBody(in, box[1]);
                // width and height are the last 8 bytes, 16.16 fixed point.
                if (body.length >= 84) {
                    final DataInputStream tail = new DataInputStream(new ByteArrayInputStream(body, body.length - 8, 8));
                    final int w = tail.readInt() >>> 16;
                    final int h = tail.readInt() >>> 16;
                    // Sizes beyond 16384 are no real video; skip them like an empty size.
                    if (w > 0 && h > 0 && w <= 16384 && h <= 16384) {
                        result[2] = w;
                        result[3] = h;
                    }
                }
            } else {
                skipFully(in, box[1]);
            }
        }
        if (left > 0) skipFully(in, left);
    }

    /** Returns {type, body size, header size}, or null at a clean end of stream. */
    private static long[] readBoxHeader(DataInputStream in) throws IOException {
        final int first = in.read();
        if (first < 0) return null;
        final long size32 = ((long) first << 24) | ((long) in.readUnsignedByte() << 16) | ((long) in.readUnsignedShort());
        final int type = in.readInt();
        long header = 8;
        long size = size32;
        if (size32 == 1) {
            size = in.readLong();
            header = 16;
        } else if (size32 == 0) {
            size = Long.MAX_VALUE; // box runs to the end of the stream
        }
        if (size != Long.MAX_VALUE && size < header) throw new IOException("Bad box size");
        return new long[] {type, size == Long.MAX_VALUE ? Long.MAX_VALUE : size - header, header};
    }

    private static byte[] readBody(DataInputStream in, long size) throws IOException {
        if (size > MAX_SMALL_BOX) throw new IOException("Header box too large");
        final byte[] body = new byte[(int) size];
        in.readFully(body);
        return body;
    }

    private static void skipFully(DataInputStream in, long n) throws IOException {
        if (n == Long.MAX_VALUE) throw new EOFException("Box runs to the end");
        long left = n;
        while (left > 0) {
            final long skipped = in.skip(left);
            if (skipped <= 0) {
                if (in.read() < 0) throw new EOFException();
                left--;
            } else {
                left -= skipped;
            }
        }
    }

    private static int fourCC(String s) {
        return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
    }

    private static BufferedImage plainFrame(int w, int h) {
        final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xFF203040, true));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xFF6080A0, true));
        final int border = Math.min(2, Math.min(w, h));
        g.fillRect(0, 0, w, border);
        g.fillRect(0, h - border, w, border);
        g.fillRect(0, 0, border, h);
        g.fillRect(w - border, 0, border, h);
        g.dispose();
        return image;
    }

    /** The plain frame named by a texture id, or null for an unknown id. */
    public static BufferedImage frame(int textureId) {
        return FRAMES.get(textureId);
    }

    /** Current position in ms; also turns PLAYING into ENDED when the duration is reached. */
    private long position() {
        if (this.state != State.PLAYING) return this.baseMillis;
        final long elapsed = (long) ((System.nanoTime() - this.baseNanos) / 1_000_000.0 * this.speed);
        final long pos = this.baseMillis + elapsed;
        if (!this.live && pos >= this.durationMillis) {
            this.state = State.ENDED;
            this.baseMillis = this.durationMillis;
            return this.durationMillis;
        }
        return pos;
    }

    /** Fixes the current position as the base, so the clock can change rate or state from now. */
    private void rebase() {
        this.baseMillis = this.position();
        this.baseNanos = System.nanoTime();
    }

    public synchronized void release() {
        this.stop();
        this.state = State.RELEASED;
        FRAMES.remove(this.textureId);
    }

    public synchronized void stop() {
        if (this.state == State.RELEASED || this.state == State.BROKEN) return;
        this.state = State.STOPPED;
        this.baseMillis = 0;
    }

    public synchronized void play() {
        if (!this.ready) return;
        this.rebase();
        if (this.state == State.PLAYING) return;
        if (this.state == State.PAUSED || this.state == State.STOPPED || this.state == State.ENDED) {
            if (!this.live && this.baseMillis >= this.durationMillis) {
                this.state = State.ENDED; // nothing left to play
                return;
            }
            this.state = State.PLAYING;
            this.baseNanos = System.nanoTime();
        }
    }

    public synchronized void pause() {
        this.rebase();
        if (this.state == State.PLAYING) this.state = State.PAUSED;
    }

    public synchronized void seekTo(long millis) {
        if (!this.ready || this.live) return;
        this.rebase();
        this.baseMillis = Math.max(0L, Math.min(this.durationMillis, millis));
        this.baseNanos = System.nanoTime();
        if (this.state == State.ENDED && this.baseMillis < this.durationMillis) this.state = State.PAUSED;
        this.position();
    }

    /**
     * The volume is only stored and returned, since this stub plays no audio, whereas in
     * WATERMeDIA it is passed to VLC.
     */
    public void setVolume(int percent) {
        this.volume = Math.max(0, percent);
    }

    public int getVolume() {
        return this.volume;
    }

    public synchronized void setSpeed(float speed) {
        if (!(speed > 0f)) return;
        this.rebase();
        this.speed = speed;
    }

    public synchronized long getTime() {
        return this.position();
    }

    public synchronized long getDuration() {
        return this.live ? 0L : this.durationMillis;
    }

    public synchronized int width() {
        return this.width;
    }

    public synchronized int height() {
        return this.height;
    }

    /**
     * The returned id is only a key for frame() in this stub, not an OpenGL texture name as in
     * WATERMeDIA.
     */
    public synchronized int texture() {
        return this.width > 0 && this.height > 0 && this.state != State.RELEASED ? this.textureId : 0;
    }

    public synchronized boolean isPlaying() {
        this.position();
        return this.state == State.PLAYING;
    }

    public synchronized boolean isPaused() {
        return this.state == State.PAUSED;
    }

    public synchronized boolean isEnded() {
        this.position();
        return this.state == State.ENDED;
    }

    public synchronized boolean isStopped() {
        return this.state == State.STOPPED;
    }

    public synchronized boolean isLive() {
        return this.live;
    }

    public synchronized boolean isWaiting() {
        return false;
    }

    public synchronized boolean isLoading() {
        return this.state == State.LOADING;
    }

    /**
     * This is always false here because nothing is streamed, whereas in WATERMeDIA it follows
     * VLC's buffering state.
     */
    public synchronized boolean isBuffering() {
        return false;
    }

    public synchronized boolean isSeekAble() {
        return this.ready && !this.live && this.durationMillis > 0;
    }

    public synchronized boolean isBroken() {
        return this.state == State.BROKEN;
    }

    public synchronized boolean isReady() {
        return this.ready && this.state != State.RELEASED;
    }
}
