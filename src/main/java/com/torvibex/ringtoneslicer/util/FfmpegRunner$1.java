package com.torvibex.ringtoneslicer.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a time from each output chunk and reports it with the fixed from and to values.
 */
public final class FfmpegRunner$1 implements FfmpegRunner.OutputListener {

    final FfmpegRunner ffmpegRunner;

    final double from;
    final double to;

    public FfmpegRunner$1(FfmpegRunner ffmpegRunner,
                          double from, double to) {
        this.ffmpegRunner = ffmpegRunner;

        this.from = from;
        this.to = to;
    }

    @Override
    public final void onOutput(String string) {

        StringBuilder sb = new StringBuilder();
        // Needs a word of two or more letters and a colon, then some digits, then an h:m:s triple.
        // Groups 3, 5 and 7 hold hours, minutes and seconds.
        String DURATION_REGEX = "((?:[a-z][a-z]+))" + "(" +
                ":" + ")" + ".*?\\d+.*?\\d+.*?" + "(\\d+)" + "(" + ":" + ")" +
                "(\\d+)" + "(" + ":" + ")" + "(\\d+)";
        sb.append(DURATION_REGEX);
        Pattern durationPattern;
        Matcher m;
        int progress = 0;
        durationPattern = Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        m = durationPattern.matcher(string);
        if (m.find()) {
            int pattern = Integer.parseInt(m.group(3));
            int mins = Integer.parseInt(m.group(5));
            int secs = Integer.parseInt(m.group(7));
            // Converted to whole seconds; 0:03:25 gives 205.
            progress = pattern * 3600 + mins * 60 + secs;
        }

        // A chunk with no match still reports progress 0.
        ffmpegRunner.listener.onProgress(from, to, progress);
    }

}
