/*
 * Adds waveform data to ZoomState's view fields: per-zoom frame counts, wave level arrays, zoom
 * scales, sample rate and channel count. toZoomState gives back only the plain ZoomState part.
 */
package com.torvibex.ringtoneslicer.ui.widget;

public final class WaveformZoomState extends ZoomState {

    int[] frameCounts;
    double[][] waveLevels;
    double[] zoomScales;
    int sampleRate;
    int channels;

    public WaveformZoomState(int zoom, int offsetStart, float selectionStart,
                             float selectionEnd, int[] frameCounts, double[][] waveLevels, double[] zoomScales, int sampleRate, int channels,
                             int density) {
        super(zoom, offsetStart, selectionStart, selectionEnd, density);
        // The arrays are kept by reference, so later changes made by the caller show up in this
        // state.
        this.frameCounts = frameCounts;
        this.waveLevels = waveLevels;
        this.zoomScales = zoomScales;
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Keeps only the view fields and drops the waveform arrays, sample rate and channels.
     */
    public final ZoomState toZoomState() {
        return new ZoomState(zoom, offsetStart, selectionStart, selectionEnd,
                density);
    }
}
