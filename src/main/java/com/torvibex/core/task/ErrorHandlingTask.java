/*
 * Gives SafeAsyncTask a typed listener so failures reach it: onError first logs through super,
 * then passes the exception to the listener.
 */
package com.torvibex.core.task;

import android.support.annotation.UiThread;

public abstract class ErrorHandlingTask<Params, Progress, Result, T extends TaskErrorHandler> extends SafeAsyncTask<Params, Progress,
        Result> {

    protected ErrorHandlingTask(T listener) {
        this.listener = listener;
    }

    protected T listener;

    @Override
    @UiThread
    public void onError(Exception e) {
        super.onError(e);
        listener.onError(e);
    }
}
