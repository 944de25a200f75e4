/*
 * Progress callback reporting a current time within a start-to-end time span.
 */
package com.torvibex.ringtoneslicer.util.tasks.callbacks;

public interface ProgressListener {
    void onProgress(double startTime, double endTime, int currentTime);
}
