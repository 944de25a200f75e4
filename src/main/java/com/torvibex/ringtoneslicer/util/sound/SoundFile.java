package com.torvibex.ringtoneslicer.util.sound;

import com.torvibex.core.arch.App;
import com.torvibex.ringtoneslicer.util.FfmpegRunner;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * An audio file as one gain value per frame. A frame is 20 ms of audio, so getChannels() gives
 * the number of samples that one gain value covers. The file is decoded by the installed audio
 * tool into 16-bit mono WAV, which is then measured.
 */
public final class SoundFile {

    private final String path;
    private final int sampleRate;
    private final int samplesPerFrame;
    private final int[] frameGains;

    private SoundFile(String path, int sampleRate, short[] samples) {
        this.path = path;
        this.sampleRate = sampleRate;
        samplesPerFrame = Math.max(1, sampleRate / 50);
        frameGains = new int[(samples.length + samplesPerFrame - 1) / samplesPerFrame];
        // A frame's gain is its peak amplitude, scaled from 16 bits to 0..256.
        for (int i = 0; i < samples.length; i++) {
            int frame = i / samplesPerFrame;
            frameGains[frame] = Math.max(frameGains[frame], Math.abs(samples[i]) / 128);
        }
    }

    /**
     * @throws IOException when the tool can't decode the file, or its output is no WAV
     */
    public static SoundFile load(String path) throws IOException {
        File wav = File.createTempFile("decoded", ".wav", App.getContext().getCacheDir());
        try {
            run("\"$1\" -b 16 -c 1 -e signed-integer \"$2\"", path, wav.getAbsolutePath());
            return readWav(path, wav);
        } finally {
            wav.delete();
        }
    }

    /**
     * Cuts numFrames frames, from startFrame on, of the file into outFile, in the format that
     * outFile's extension names.
     *
     * @throws IOException when the tool can't cut or write the file
     */
    public void WriteFile(File outFile, int startFrame, int numFrames) throws IOException {
        run("\"$1\" \"$2\" trim " + (double) startFrame * samplesPerFrame / sampleRate + " "
                + (double) numFrames * samplesPerFrame / sampleRate, path, outFile.getAbsolutePath());
    }

    private static void run(String arguments, String... paths) throws IOException {
        try {
            FfmpegRunner.execute(arguments, new FfmpegRunner.OutputListener() {
                @Override
                public void onOutput(String output) {
                }
            }, paths);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static SoundFile readWav(String path, File wav) throws IOException {
        try (RandomAccessFile in = new RandomAccessFile(wav, "r")) {
            byte[] bytes = new byte[(int) in.length()];
            in.readFully(bytes);
            if (bytes.length < 12 || !new String(bytes, 0, 4, "US-ASCII").equals("RIFF")) {
                throw new IOException("Not a WAV file: " + path);
            }
            int sampleRate = 0;
            // Chunks follow the 12-byte header: a 4-byte id, a little-endian length, the data.
            for (int pos = 12; pos + 8 <= bytes.length; ) {
                String id = new String(bytes, pos, 4, "US-ASCII");
                int length = littleEndianInt(bytes, pos + 4);
                int data = pos + 8;
                if (id.equals("fmt ")) {
                    sampleRate = littleEndianInt(bytes, data + 4);
                } else if (id.equals("data") && sampleRate > 0) {
                    short[] samples = new short[Math.min(length, bytes.length - data) / 2];
                    for (int i = 0; i < samples.length; i++) {
                        samples[i] = (short) ((bytes[data + 2 * i] & 0xff) | (bytes[data + 2 * i + 1] << 8));
                    }
                    return new SoundFile(path, sampleRate, samples);
                }
                pos = data + length + (length & 1);
            }
            throw new IOException("No audio data in " + path);
        }
    }

    private static int littleEndianInt(byte[] bytes, int pos) {
        return (bytes[pos] & 0xff) | (bytes[pos + 1] & 0xff) << 8 | (bytes[pos + 2] & 0xff) << 16
                | (bytes[pos + 3] & 0xff) << 24;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * @return the number of samples that one gain value covers
     */
    public int getChannels() {
        return samplesPerFrame;
    }

    public int getNumSamples() {
        return frameGains.length;
    }

    public int[] getSamples() {
        return frameGains;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof SoundFile && ((SoundFile) object).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
