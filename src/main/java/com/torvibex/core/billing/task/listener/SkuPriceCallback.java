/*
 * Receives a product's loaded price, or a task exception via onError.
 */
package com.torvibex.core.billing.task.listener;

import com.torvibex.core.task.TaskErrorHandler;

public abstract class SkuPriceCallback extends TaskErrorHandler {

    public abstract void onPriceLoaded(String productId, String price);
}
