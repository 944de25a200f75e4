/*
 * Shows toasts through the application context; showWithGravity gives each one a gravity and a
 * vertical offset of 32 dp converted to pixels.
 */
package com.torvibex.core.util;

import android.view.Gravity;
import android.widget.Toast;

@SuppressWarnings({ "WeakerAccess", "unused" })
public final class ToastUtils extends AppContextHolder {

  // Both long variants and the short resource variant anchor to CENTER | BOTTOM.
  public static void showLongToast(int resId) {
    Toast toast = Toast.makeText(appContext, resId, Toast.LENGTH_LONG);
    showWithGravity(toast, Gravity.CENTER | Gravity.BOTTOM);
  }

  public static void showLongToast(String message) {
    Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_LONG);
    showWithGravity(toast, Gravity.CENTER | Gravity.BOTTOM);
  }

  public static void showShortToast(int resId) {
    Toast toast = Toast.makeText(appContext, resId, Toast.LENGTH_SHORT);
    showWithGravity(toast, Gravity.CENTER | Gravity.BOTTOM);
  }

  public static void showShortToast(String message) {
    Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
    // Unlike the other three methods, this short text toast drops BOTTOM and uses CENTER alone.
    showWithGravity(toast, Gravity.CENTER);
  }

  private static void showWithGravity(Toast toast, int gravity) {
    toast.setGravity(gravity, 0, DisplayUtils.dpToPx(32));
    toast.show();
  }

}
