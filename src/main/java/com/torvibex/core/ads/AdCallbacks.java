/*
 * Implements PurchaseCallbacks with empty bodies, so a subclass overrides only the callbacks it
 * needs and ignores the rest.
 */
package com.torvibex.core.ads;

import com.torvibex.core.billing.PurchaseCallbacks;

/**
 * Interstitial callbacks that do nothing unless overridden.
 */
public class AdCallbacks implements PurchaseCallbacks {

    @Override
    public void onRetry() {}

    @Override
    public void onItemOwned() {}

    @Override
    public void onItemNotOwned() {}

    @Override
    public void onOpenStore() {}
}
