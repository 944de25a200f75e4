/*
 * Abstract TaskErrorHandler subclass; SaveSoundFileTask calls onSaveComplete with the save outcome
 * from both onResult and onError.
 */
package com.torvibex.ringtoneslicer.util.tasks.callbacks;

import com.torvibex.core.task.TaskErrorHandler;

public abstract class SaveCallback extends TaskErrorHandler {

    public abstract void onSaveComplete(boolean isSuccess);
}
