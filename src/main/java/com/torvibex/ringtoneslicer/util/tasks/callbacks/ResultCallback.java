/*
 * Abstract TaskErrorHandler subclass whose single abstract method receives a success flag.
 */
package com.torvibex.ringtoneslicer.util.tasks.callbacks;

import com.torvibex.core.task.TaskErrorHandler;

public abstract class ResultCallback extends TaskErrorHandler {

    public abstract void onResult(boolean isSuccess);

}
