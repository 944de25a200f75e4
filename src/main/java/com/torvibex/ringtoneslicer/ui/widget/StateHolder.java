/*
 * Single static WaveformZoomState slot, null until a caller assigns it.
 */
package com.torvibex.ringtoneslicer.ui.widget;

public final class StateHolder {

    public static WaveformZoomState savedState;

}
