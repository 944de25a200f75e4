/*
 * Receives billing outcomes: a completed purchase, an ownership check result, a loaded price, or a
 * general billing error.
 */
package com.torvibex.core.billing;

public interface BillingResultListener {

    void onPurchased(String productId);

    void onOwnershipChecked(String productId, boolean owned);

    void onPriceLoaded(String productId, String price);

    void onBillingError();
}
