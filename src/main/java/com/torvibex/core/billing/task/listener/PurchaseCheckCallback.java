/*
 * Receives a product id's ownership result, or an exception via onError.
 */
package com.torvibex.core.billing.task.listener;

import com.torvibex.core.task.TaskErrorHandler;

public abstract class PurchaseCheckCallback extends TaskErrorHandler {

    public abstract void onOwnershipChecked(String productId, boolean owned);
}
