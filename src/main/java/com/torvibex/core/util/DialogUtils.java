/*
 * Maps a RatingConfig's title, message, cancel text and action text onto a non-cancelable
 * BottomDialog, shows it, and runs the matching Runnable when a button is tapped.
 */
package com.torvibex.core.util;

import android.content.Context;

import com.torvibex.core.dialog.BottomDialog;
import com.torvibex.core.ratedialog.config.RatingConfig;

/**
 * Util methods to work with dialogs.
 */
public final class DialogUtils {

  /**
   * Shows a non-cancelable bottom dialog built from the given config.
   */
  public static void showConfirmDialog(
      Context context,
      RatingConfig config,
      final Runnable cancelRunnable,
      final Runnable okRunnable) {

    // Either Runnable may be null, in which case its button only dismisses the dialog. Because the
    // dialog is not cancelable, Back and outside touches don't close it.
    new BottomDialog.Builder(context)
        .setTitle(config.getTitle())
        .setContent(config.getMessage())
        .setCancelText(config.getCancelText())
        .setOkText(config.getActionText())
        .setOkListener(
            new BottomDialog.ButtonClickListener() {
              @Override
              public void onClick() {
                if (okRunnable != null) {
                  okRunnable.run();
                }
              }
            })
        .setCancelListener(
            new BottomDialog.ButtonClickListener() {
              @Override
              public void onClick() {
                if (cancelRunnable != null) {
                  cancelRunnable.run();
                }
              }
            })
        .setNotCancelable()
        .build()
        .show();
  }

}
