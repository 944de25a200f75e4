/*
 * Supplies the two non-null product ids used for billing, and is a ListenerHolder of
 * BillingScreen.
 */
package com.torvibex.core.billing;

import android.support.annotation.NonNull;

import com.torvibex.core.arch.base.mvp.ListenerHolder;

public interface BillingInfoProvider extends ListenerHolder<BillingScreen> {

    @NonNull
    String getSecondProductId();

    @NonNull
    String getFirstProductId();
}
