/*
 * Holds a waveform view's zoom level, start offset and selection bounds, set once in the
 * constructor and read through getters, with no setters.
 */
package com.torvibex.ringtoneslicer.gui.element;

public class WaveformViewBundle {

    private int zoomLevel;
    private int offsetStart;
    private float selectionStart;
    private float selectionEnd;

    public WaveformViewBundle(int zoomLevel, int offsetStart, float selectionStart, float selectionEnd) {
        this.zoomLevel = zoomLevel;
        this.offsetStart = offsetStart;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public int getOffsetStart() {
        return offsetStart;
    }

    public float getSelectionStart() {
        return selectionStart;
    }

    public float getSelectionEnd() {
        return selectionEnd;
    }

    @Override
    public String toString() {
        // Joins the four labelled values with single spaces, e.g. zoom 2, offset 10, selection 0.5
        // to 1.5 gives "Zoom 2 Offset Start 10 Selection start 0.5 Selection end 1.5".
        final String zoom = "Zoom " + zoomLevel;
        final String offset = "Offset Start " + offsetStart;
        final String selStart = "Selection start " + selectionStart;
        final String selEnd = "Selection end " + selectionEnd;
        return zoom + " " + offset + " " + selStart + " " + selEnd;
    }
}
