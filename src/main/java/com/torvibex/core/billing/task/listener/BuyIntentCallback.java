/*
 * Receives a task's buy PendingIntent on success, or the exception via onError.
 */
package com.torvibex.core.billing.task.listener;

import android.app.PendingIntent;

import com.torvibex.core.task.TaskErrorHandler;

public abstract class BuyIntentCallback extends TaskErrorHandler {

    public abstract void onBuyIntent(PendingIntent intent);
}
