package com.torvibex.ringtoneslicer.ui.widget;

/**
 * Zoom state plus the waveform arrays it was built with. The arrays are stored by reference, so
 * later changes by the caller show through here.
 */
public final class WaveformZoomState extends ZoomState {

    int[] peaks;
    double[][] levels;
    double[] samples;
    int startIndex;
    int endIndex;

    public WaveformZoomState(int zoom, int offsetStart, float selectionStart,
                             float selectionEnd, int[] peaks, double[][] levels, double[] samples, int startIndex, int endIndex,
                             int density) {
        super(zoom, offsetStart, selectionStart, selectionEnd, density);
        this.peaks = peaks;
        this.levels = levels;
        this.samples = samples;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    /**
     * Keeps only the view fields and drops the waveform arrays and indexes.
     */
    public final ZoomState toZoomState() {
        return new ZoomState(zoom, offsetStart, selectionStart, selectionEnd,
                density);
    }
}
