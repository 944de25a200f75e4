/*
 * Callbacks for retrying, owned or not-owned item results, and opening the store.
 */
package com.torvibex.core.billing;

public interface PurchaseCallbacks {

    void onRetry();

    void onItemOwned();

    void onItemNotOwned();

    void onOpenStore();
}
