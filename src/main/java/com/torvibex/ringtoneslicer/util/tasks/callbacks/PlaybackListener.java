/*
 * Abstract TaskErrorHandler subclass declaring playback start and stop callbacks, plus seek start
 * and stop callbacks that take millisecond positions.
 */
package com.torvibex.ringtoneslicer.util.tasks.callbacks;

import com.torvibex.core.task.TaskErrorHandler;

public abstract class PlaybackListener extends TaskErrorHandler {

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onSeekStart(int msec);

    public abstract void onSeekStop(int msec);
}
