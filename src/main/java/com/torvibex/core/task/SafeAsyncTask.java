/*
 * Wraps AsyncTask so that subclasses implement doWork and onResult. Any exception thrown by doWork
 * is caught on the worker thread and handed to onError on the main thread. onPostExecute then
 * calls onResult only for runs that did not fail.
 */
package com.torvibex.core.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.CallSuper;

import java.io.IOException;

import org.json.JSONException;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    public abstract Result doWork(Params... params) throws RemoteException, IOException, InterruptedException, JSONException;

    public abstract void onResult(Result result);

    /**
     * Bound to the main looper, so onError runs on the UI thread whichever thread creates the
     * task.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @CallSuper
    public void onError(Exception e) {
        e.printStackTrace();
    }

    private boolean failed;

    @Override
    protected final Result doInBackground(Params... params) {
        // Starts as null, so a failed run passes null to onPostExecute, where it is ignored.
        Result result = null;
        try {
            result = doWork(params);
        } catch (final Exception e) {
            // Errors are reported on the main thread; onResult is skipped afterwards
            failed = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(e);
                }
            });
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Result result) {
        if (!failed) {
            onResult(result);
        }
    }
}
