package com.torvibex.core.dialog;

import com.torvibex.core.arch.base.RunnableTask;
import com.torvibex.core.arch.base.mvp.MvpView;
import com.torvibex.core.ratedialog.config.RatingConfig;

/**
 * Called with the config, an error task and the target view.
 */
public interface PurchaseCallback {

  void onPurchase(RatingConfig config, RunnableTask onError, MvpView target);

}
