/*
 * Fixes the billing flow to two products and turns billing results into calls on the attached
 * BillingScreen listener. It is itself a BillingScreen whose methods forward to that listener only
 * when one is set, so results reach the view. Ownership and prices are kept in static maps shared
 * by every instance in the process, so values recorded by one instance are seen by later ones.
 */
package com.torvibex.core.billing.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.CheckResult;

import com.torvibex.core.billing.BillingInfoProvider;
import com.torvibex.core.billing.BillingScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ProductStateActivity extends BillingActivity<BillingScreen> implements BillingScreen, BillingInfoProvider {

    private static Map<String, Boolean> ownedItems = new HashMap<>();
    private static Map<String, String> prices = new HashMap<>();

    @CallSuper
    @Override
    @CheckResult
    public final List<String> getProductIds() {
        // The first product comes before the second, and describeInstance starts tasks in this
        // order.
        List<String> productIds = new ArrayList<>();
        productIds.add(getFirstProductId());
        productIds.add(getSecondProductId());
        return productIds;
    }

    @Override
    public final void startPurchase(String productId) {
        super.startPurchase(productId);
    }

    @Override
    public final void onBillingError() {
        showError();
    }

    @Override
    public final void onOwnershipChecked(String productId, boolean owned) {
        ownedItems.put(productId, owned);
        // React only once the ownership of both products is known
        if (ownedItems.containsKey(getFirstProductId()) && ownedItems.containsKey(getSecondProductId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Example: first not owned, second owned hides loading; neither owned shows
                    // visible loading when hasSubscriptions() is true and calls showLoading() when
                    // it is false.
                    if (ownedItems.get(getFirstProductId()) || ownedItems.get(getSecondProductId())) {
                        setLoadingVisible(false);
                    } else if (hasSubscriptions()) {
                        setLoadingVisible(true);
                    } else {
                        showLoading();
                    }
                }
            });
        }
    }

    @Override
    public final void onPriceLoaded(String productId, String price) {
        prices.put(productId, price);
    }

    @Override
    public final void onPurchased(String productId) {
        ownedItems.put(productId, true);
        // Ownership is recorded for any id; for either known product the buttons are enabled only
        // when the second product was bought, and buying the first passes false.
        if (getFirstProductId().equals(productId) || getSecondProductId().equals(productId)) {
            setButtonsEnabled(getSecondProductId().equals(productId));
        }
    }

    @Override
    public final void showLoading() {
        // With no listener attached the call is dropped.
        if (listener != null) {
            listener.showLoading();
        }
    }

    @Override
    public final void setLoadingVisible(boolean visible) {
        if (listener != null) {
            listener.setLoadingVisible(visible);
        }
    }

    @Override
    public final void setButtonsEnabled(boolean enabled) {
        if (listener != null) {
            listener.setButtonsEnabled(enabled);
        }
        // Loading is hidden after every setButtonsEnabled call, whatever the argument.
        setLoadingVisible(false);
    }

    @Override
    public final void showError() {
        if (listener != null) {
            listener.showError();
        }
    }

    /**
     * Consulted only when neither product is owned, to choose between the two loading states.
     */
    public abstract boolean hasSubscriptions();
}
