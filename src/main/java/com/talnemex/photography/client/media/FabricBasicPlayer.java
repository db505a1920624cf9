/*
 * Replaces the default audio file readers with MPEG and Vorbis readers chosen by file name, and
 * converts the encoded stream to signed PCM before opening an output line. Each
 * initAudioInputStream overload sets the vorbis flag, the stream and the file format; the base
 * player then calls createLine, which reads that flag to pick a converter. A path or URL that ends
 * in .ogg or .oga, ignoring any query or fragment, is read as Vorbis. Anything else, and every raw
 * InputStream, is read as MPEG.
 */
package com.talnemex.photography.client.media;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jlgui.basicplayer.BasicPlayer;
import javazoom.spi.mpeg.sampled.convert.MpegFormatConversionProvider;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;
import javazoom.spi.vorbis.sampled.convert.VorbisFormatConversionProvider;
import javazoom.spi.vorbis.sampled.file.VorbisAudioFileReader;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class FabricBasicPlayer extends BasicPlayer {
    private boolean vorbis;

    @Override
    protected void initAudioInputStream(File file) throws UnsupportedAudioFileException, IOException {
        vorbis = isOgg(file.getName());
        if (vorbis) {
            VorbisAudioFileReader reader = new VorbisAudioFileReader();
            m_audioInputStream = reader.getAudioInputStream(file);
            m_audioFileFormat = reader.getAudioFileFormat(file);
        } else {
            MpegAudioFileReader reader = new MpegAudioFileReader();
            m_audioInputStream = reader.getAudioInputStream(file);
            m_audioFileFormat = reader.getAudioFileFormat(file);
        }
    }

    @Override
    protected void initAudioInputStream(URL url) throws UnsupportedAudioFileException, IOException {
        vorbis = isOgg(url.toString());
        if (vorbis) {
            VorbisAudioFileReader reader = new VorbisAudioFileReader();
            m_audioInputStream = reader.getAudioInputStream(url);
            m_audioFileFormat = reader.getAudioFileFormat(url);
        } else {
            MpegAudioFileReader reader = new MpegAudioFileReader();
            m_audioInputStream = reader.getAudioInputStream(url);
            m_audioFileFormat = reader.getAudioFileFormat(url);
        }
    }

    @Override
    protected void initAudioInputStream(InputStream inputStream) throws UnsupportedAudioFileException, IOException {
        vorbis = false;
        MpegAudioFileReader reader = new MpegAudioFileReader();
        m_audioInputStream = reader.getAudioInputStream(inputStream);
        // The format is read from the same stream after getAudioInputStream has already been
        // called on it.
        m_audioFileFormat = reader.getAudioFileFormat(inputStream);
    }

    @Override
    protected void createLine() throws LineUnavailableException {
        // An existing line is kept, so repeated calls do not open a second output line.
        if (m_line != null) return;

        AudioFormat sourceFormat = m_audioInputStream.getFormat();
        int sampleBits = sourceFormat.getSampleSizeInBits();
        // Any sample size other than 8 bits becomes 16, including a size the source does not
        // specify.
        if (sampleBits <= 0 || sampleBits != 8) sampleBits = 16;
        // Signed, little-endian PCM at the source rate and channel count. The frame size is
        // channels × bytes per sample, for example 2 × 2 = 4 for 16-bit stereo.
        AudioFormat targetFormat = new AudioFormat(
            AudioFormat.Encoding.PCM_SIGNED,
            sourceFormat.getSampleRate(),
            sampleBits,
            sourceFormat.getChannels(),
            sourceFormat.getChannels() * (sampleBits / 8),
            sourceFormat.getSampleRate(),
            false);

        // Keeps the undecoded stream, and its available() count as the encoded length, before it
        // is wrapped by the converter below.
        m_encodedaudioInputStream = m_audioInputStream;
        try {
            encodedLength = m_encodedaudioInputStream.available();
        } catch (IOException ignored) {
            encodedLength = -1;
        }

        if (vorbis) {
            m_audioInputStream = new VorbisFormatConversionProvider().getAudioInputStream(targetFormat, m_audioInputStream);
        } else {
            m_audioInputStream = new MpegFormatConversionProvider().getAudioInputStream(targetFormat, m_audioInputStream);
        }

        AudioFormat decodedFormat = m_audioInputStream.getFormat();
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, decodedFormat, AudioSystem.NOT_SPECIFIED);
        // The line is requested for the decoded format, so it matches the converted stream rather
        // than the encoded one.
        m_line = (SourceDataLine) AudioSystem.getLine(info);
        m_mixerName = null;
    }

    private static boolean isOgg(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        // Query and fragment are cut off first, so "song.OGG?x=1#t" becomes "song.ogg" and counts
        // as Vorbis.
        int query = lower.indexOf('?');
        if (query >= 0) lower = lower.substring(0, query);
        int hash = lower.indexOf('#');
        if (hash >= 0) lower = lower.substring(0, hash);
        return lower.endsWith(".ogg") || lower.endsWith(".oga");
    }
}
