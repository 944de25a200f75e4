/*
 * Base for task callbacks, receiving a failed task's exception through onError.
 */
package com.torvibex.core.task;

public abstract class TaskErrorHandler {

    public abstract void onError(Exception e);
}
