package com.torvibex.core.dialog;

import com.torvibex.core.arch.base.RunnableTask;
import com.torvibex.core.ratedialog.config.RatingConfig;

/**
 * Shows a dialog of the config, with a task for each of its two buttons.
 */
public interface PurchaseCallback {

  void showDialog(RatingConfig config, RunnableTask onCancel, RunnableTask onAction);

}
