// Stands in for a sound card's output line: accepts any PCM format and discards the bytes, but
// only as fast as the format's real byte rate, so players pace themselves and report true progress.
package standin.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public final class StandInSourceDataLine implements SourceDataLine {
    private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 2, true, false);
    /** Longest single wait of a blocked write or drain, so the clock is re-read often. */
    private static final long MAX_WAIT_MILLIS = 10L;

    private final StandInMixer mixer;
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();
    private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN,
        -80.0f, 6.0206f, 0.01f, -1, 0.0f, "dB", "Minimum", "", "Maximum") {};
    private final FloatControl pan = new FloatControl(FloatControl.Type.PAN,
        -1.0f, 1.0f, 1.0f / 64, -1, 0.0f, "", "Left", "Center", "Right") {};

    // All fields below are guarded by "this".
    private boolean open;
    private boolean started;
    private AudioFormat format = DEFAULT_FORMAT;
    private int frameSize = 4;
    private float frameRate = 44100f;
    private int bufferBytes;
    /** Bytes written since open, minus those thrown away by flush; may end in part of a frame. */
    private long writtenBytes;
    /** Frames already played out of the buffer. */
    private long playedFrames;
    /** Clock reading that playedFrames corresponds to, while started. */
    private long clockNanos;
    /** Bumped by stop, flush and close, so a blocked write or drain gives up. */
    private long interruptions;

    StandInSourceDataLine(StandInMixer mixer) {
        this.mixer = mixer;
    }

    /** Moves the play position on by the wall-clock time since the last reading. */
    private void advance() {
        final long now = System.nanoTime();
        if (!this.open || !this.started) {
            this.clockNanos = now;
            return;
        }
        final long frames = (long) ((now - this.clockNanos) * (double) this.frameRate / 1_000_000_000.0);
        final long buffered = this.writtenBytes / this.frameSize - this.playedFrames;
        if (frames >= buffered) {
            // The buffer ran dry: the clock stalls until more data comes.
            this.playedFrames += buffered;
            this.clockNanos = now;
        } else if (frames > 0) {
            this.playedFrames += frames;
            // Keep the fraction of a frame not yet counted.
            this.clockNanos += (long) (frames * 1_000_000_000.0 / this.frameRate);
        }
    }

    /** Bytes written and not yet played. */
    private long bufferedBytes() {
        return this.writtenBytes - this.playedFrames * this.frameSize;
    }

    /** Milliseconds until the given number of buffered bytes have played, between 1 and MAX. */
    private long waitMillisFor(long bytes) {
        final long millis = (long) Math.ceil(bytes * 1000.0 / this.frameSize / this.frameRate);
        return Math.max(1L, Math.min(MAX_WAIT_MILLIS, millis));
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        synchronized (this) {
            if (this.open) {
                if (!format.matches(this.format)) {
                    throw new IllegalStateException("Line already open with format " + this.format);
                }
                return;
            }
            final AudioFormat.Encoding encoding = format.getEncoding();
            if (!AudioFormat.Encoding.PCM_SIGNED.equals(encoding) && !AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding)
                    && !AudioFormat.Encoding.PCM_FLOAT.equals(encoding)) {
                throw new IllegalArgumentException("Only PCM is supported, not " + format);
            }
            this.format = complete(format);
            this.frameSize = this.format.getFrameSize();
            this.frameRate = this.format.getFrameRate();
            // Default buffer: about half a second.
            final int bytes = bufferSize > 0 ? bufferSize : (int) (this.frameRate / 2) * this.frameSize;
            this.bufferBytes = Math.max(1, bytes / this.frameSize) * this.frameSize;
            this.writtenBytes = 0;
            this.playedFrames = 0;
            this.started = false;
            this.open = true;
            this.clockNanos = System.nanoTime();
        }
        this.mixer.lineOpened(this);
        this.fire(LineEvent.Type.OPEN, 0);
    }

    /** Fills in NOT_SPECIFIED fields with values of the default format. */
    private static AudioFormat complete(AudioFormat f) {
        final float rate = f.getSampleRate() > 0 ? f.getSampleRate() : DEFAULT_FORMAT.getSampleRate();
        final int bits = f.getSampleSizeInBits() > 0 ? f.getSampleSizeInBits() : DEFAULT_FORMAT.getSampleSizeInBits();
        final int channels = f.getChannels() > 0 ? f.getChannels() : DEFAULT_FORMAT.getChannels();
        final int frameSize = f.getFrameSize() > 0 ? f.getFrameSize() : channels * ((bits + 7) / 8);
        final float frameRate = f.getFrameRate() > 0 ? f.getFrameRate() : rate;
        return new AudioFormat(f.getEncoding(), rate, bits, channels, frameSize, frameRate, f.isBigEndian(), f.properties());
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        this.open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        this.open(this.getFormat(), AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void close() {
        final boolean wasStarted;
        final long position;
        synchronized (this) {
            if (!this.open) return;
            this.advance();
            wasStarted = this.started;
            position = this.playedFrames;
            this.open = false;
            this.started = false;
            this.writtenBytes = this.playedFrames * this.frameSize;
            this.interruptions++;
            this.notifyAll();
        }
        this.mixer.lineClosed(this);
        if (wasStarted) this.fire(LineEvent.Type.STOP, position);
        this.fire(LineEvent.Type.CLOSE, position);
    }

    @Override
    public synchronized boolean isOpen() {
        return this.open;
    }

    /**
     * While started, blocks until all bytes fit in the buffer, or stop, flush or close comes; a
     * line that is not started takes what fits and returns at once, as the JDK's own lines do
     * (BasicPlayer's loop then sees STOPPED and ends). Returns the bytes taken. Unlike a real
     * line, a length that is not whole frames is accepted (BasicPlayer writes such lengths after
     * seeking in an OGG).
     */
    @Override
    public int write(byte[] b, int off, int len) {
        if (off < 0 || len < 0 || off + len > b.length) throw new ArrayIndexOutOfBoundsException("off " + off + ", len " + len);
        synchronized (this) {
            if (!this.open) return 0;
            final long entryInterruptions = this.interruptions;
            int done = 0;
            while (done < len) {
                this.advance();
                final long free = this.bufferBytes - this.bufferedBytes();
                if (free > 0) {
                    final int take = (int) Math.min(free, len - done);
                    this.writtenBytes += take;
                    done += take;
                    continue;
                }
                // Full: a started line waits for the buffer to drain, unless stop, flush or close
                // came meanwhile; a stopped one returns what it took.
                if (!this.started || this.interruptions != entryInterruptions) break;
                try {
                    this.wait(this.waitMillisFor(Math.min(len - done, this.bufferBytes)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                if (this.interruptions != entryInterruptions || !this.open) break;
            }
            return done;
        }
    }

    @Override
    public void drain() {
        synchronized (this) {
            final long entryInterruptions = this.interruptions;
            while (true) {
                this.advance();
                final long buffered = this.bufferedBytes();
                // A trailing part of a frame never plays, so it does not hold drain up. A stopped
                // line returns at once, as the JDK's own lines do (BasicPlayer drains a paused line
                // when a seek ends its loop).
                if (!this.open || !this.started || buffered < this.frameSize || this.interruptions != entryInterruptions) return;
                try {
                    this.wait(this.waitMillisFor(buffered));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public synchronized void flush() {
        this.advance();
        this.writtenBytes = this.playedFrames * this.frameSize;
        this.interruptions++;
        this.notifyAll();
    }

    @Override
    public void start() {
        final long position;
        synchronized (this) {
            if (!this.open || this.started) return;
            this.started = true;
            this.clockNanos = System.nanoTime();
            position = this.playedFrames;
        }
        this.fire(LineEvent.Type.START, position);
    }

    @Override
    public void stop() {
        final long position;
        synchronized (this) {
            if (!this.open || !this.started) return;
            this.advance();
            this.started = false;
            this.interruptions++;
            position = this.playedFrames;
            this.notifyAll();
        }
        this.fire(LineEvent.Type.STOP, position);
    }

    @Override
    public synchronized boolean isRunning() {
        return this.open && this.started;
    }

    @Override
    public synchronized boolean isActive() {
        this.advance();
        return this.open && this.started && this.bufferedBytes() >= this.frameSize;
    }

    @Override
    public synchronized AudioFormat getFormat() {
        return this.format;
    }

    @Override
    public synchronized int getBufferSize() {
        return this.bufferBytes;
    }

    @Override
    public synchronized int available() {
        this.advance();
        return (int) (this.bufferBytes - this.bufferedBytes());
    }

    @Override
    public int getFramePosition() {
        return (int) this.getLongFramePosition();
    }

    @Override
    public synchronized long getLongFramePosition() {
        this.advance();
        return this.playedFrames;
    }

    @Override
    public synchronized long getMicrosecondPosition() {
        this.advance();
        return (long) (this.playedFrames * 1_000_000.0 / this.frameRate);
    }

    @Override
    public float getLevel() {
        return AudioSystem.NOT_SPECIFIED;
    }

    @Override
    public Line.Info getLineInfo() {
        return StandInMixer.SOURCE_INFO;
    }

    @Override
    public Control[] getControls() {
        return new Control[] {this.gain, this.pan};
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        for (Control c : this.getControls()) if (c.getType().equals(control)) return true;
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        for (Control c : this.getControls()) if (c.getType().equals(control)) return c;
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        if (listener != null) this.listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        this.listeners.remove(listener);
    }

    private void fire(LineEvent.Type type, long position) {
        final LineEvent event = new LineEvent(this, type, position);
        for (LineListener listener : this.listeners) listener.update(event);
    }
}
