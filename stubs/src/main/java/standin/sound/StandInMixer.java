// Stands in for a sound card's mixer: offers SourceDataLines for any PCM format, each of which
// discards its bytes at the format's real byte rate (see StandInSourceDataLine).
package standin.sound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

public final class StandInMixer implements Mixer {
    static final Mixer.Info INFO = new Mixer.Info("Stand-in silent output", "standin", "Discards PCM in real time", "1.0") {};
    static final StandInMixer INSTANCE = new StandInMixer();

    /** Every PCM encoding, both byte orders, any rate, sample size and channel count. */
    static final DataLine.Info SOURCE_INFO = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
        anyFormat(AudioFormat.Encoding.PCM_SIGNED, false),
        anyFormat(AudioFormat.Encoding.PCM_SIGNED, true),
        anyFormat(AudioFormat.Encoding.PCM_UNSIGNED, false),
        anyFormat(AudioFormat.Encoding.PCM_UNSIGNED, true),
        anyFormat(AudioFormat.Encoding.PCM_FLOAT, false),
        anyFormat(AudioFormat.Encoding.PCM_FLOAT, true),
    }, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    private static final Line.Info MIXER_LINE_INFO = new Line.Info(Mixer.class);

    private final List<StandInSourceDataLine> openLines = new CopyOnWriteArrayList<>();
    private volatile boolean open;

    private StandInMixer() {
    }

    private static AudioFormat anyFormat(AudioFormat.Encoding encoding, boolean bigEndian) {
        final int any = AudioSystem.NOT_SPECIFIED;
        return new AudioFormat(encoding, any, any, any, any, any, bigEndian);
    }

    void lineOpened(StandInSourceDataLine line) {
        this.openLines.add(line);
    }

    void lineClosed(StandInSourceDataLine line) {
        this.openLines.remove(line);
    }

    @Override
    public Mixer.Info getMixerInfo() {
        return INFO;
    }

    @Override
    public Line.Info[] getSourceLineInfo() {
        return new Line.Info[] {SOURCE_INFO};
    }

    @Override
    public Line.Info[] getTargetLineInfo() {
        return new Line.Info[0];
    }

    @Override
    public Line.Info[] getSourceLineInfo(Line.Info info) {
        return this.isLineSupported(info) ? new Line.Info[] {SOURCE_INFO} : new Line.Info[0];
    }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return new Line.Info[0];
    }

    @Override
    public boolean isLineSupported(Line.Info info) {
        return info != null && info.matches(SOURCE_INFO);
    }

    @Override
    public Line getLine(Line.Info info) {
        if (!this.isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
        return new StandInSourceDataLine(this);
    }

    @Override
    public int getMaxLines(Line.Info info) {
        // Any number of lines can be had at once.
        return this.isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
    }

    @Override
    public Line[] getSourceLines() {
        return this.openLines.toArray(new Line[0]);
    }

    @Override
    public Line[] getTargetLines() {
        return new Line[0];
    }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
        return false;
    }

    @Override
    public Line.Info getLineInfo() {
        return MIXER_LINE_INFO;
    }

    /**
     * Opening only sets the flag and sends no OPEN event, and close sends no CLOSE event for the
     * mixer itself; the Line contract has these events go to the line's listeners, but this stub
     * keeps no listeners at all.
     */
    @Override
    public void open() {
        if (this.open) return;
        this.open = true;
    }

    @Override
    public void close() {
        if (!this.open) return;
        this.open = false;
        for (StandInSourceDataLine line : new ArrayList<>(this.openLines)) line.close();
    }

    @Override
    public boolean isOpen() {
        return this.open;
    }

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    /** Nobody listens to the mixer itself; its lines have their own listeners. */
    @Override
    public void addLineListener(LineListener listener) {
    }

    /**
     * The body is empty, as in addLineListener, so a listener handed to the mixer is never stored
     * and never hears of its opening or closing.
     */
    @Override
    public void removeLineListener(LineListener listener) {
    }
}
