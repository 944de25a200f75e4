/*
 * Serializable record of a view's zoom level, start offset, selection bounds and density, read
 * through final getters. The fields are protected and not final, so subclasses such as
 * WaveformZoomState read and hold them directly.
 */
package com.torvibex.ringtoneslicer.ui.widget;

import java.io.Serializable;

public class ZoomState implements Serializable {
    protected int    zoom;
    protected int    offsetStart;
    protected float  selectionStart;
    protected float  selectionEnd;
    protected int    density;

    public ZoomState(int zoom, int offsetStart, float selectionStart,
                     float selectionEnd, int density) {
        this.zoom = zoom;
        this.offsetStart = offsetStart;
        this.selectionStart = selectionStart;
        this.selectionEnd = selectionEnd;

        this.density = density;
    }

    public final int getZoom() {
        return zoom;
    }

    public final int getOffsetStart() {
        return offsetStart;
    }

    public final float getSelectionStart() {
        return selectionStart;
    }

    public final float getSelectionEnd() {
        return selectionEnd;
    }

    public final int getDensity() {
        return density;
    }

    @Override
    public String toString() {
        // Density is left out of this text, so two states that differ only in density print the
        // same.
        String toString = "Zoom " + zoom;
        toString += " " + "Offset Start " + offsetStart;
        toString += " " + "Selection start " + selectionStart;
        toString += " " + "Selection end " + selectionEnd;
        return toString;
    }
}
