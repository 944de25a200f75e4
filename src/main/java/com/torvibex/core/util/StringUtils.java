package com.torvibex.core.util;

import android.support.annotation.StringRes;
import android.text.TextUtils;

/**
 * Some useful util methods for strings.
 */
@SuppressWarnings("ConstantConditions")
public final class StringUtils extends AppContextHolder {

  /**
   * @return true if string isn't null/empty, and contains something other than spaces and line breaks.
   */
  public static boolean isNotBlank(String s) {
    // Only spaces, CR and LF count as blank. Tabs or other whitespace make the string non-blank.
    return !(TextUtils.isEmpty(s) || s.replace(" ", "").replace("\r", "").replace("\n", "").length() == 0);
  }

  public static String getString(@StringRes int resId) {
    return appContext.getString(resId);
  }

  public static String getFormattedString(@StringRes int resId, Object... formatArgs) {
    return appContext.getString(resId, formatArgs);
  }

}
