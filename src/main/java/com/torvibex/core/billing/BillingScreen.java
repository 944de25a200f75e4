/*
 * View callbacks a billing screen implements for loading state, enabling buttons and showing
 * errors.
 */
package com.torvibex.core.billing;

import com.torvibex.core.arch.base.mvp.Listener;

public interface BillingScreen extends Listener {

    void showLoading();

    void setLoadingVisible(boolean visible);

    void setButtonsEnabled(boolean enabled);

    void showError();
}
