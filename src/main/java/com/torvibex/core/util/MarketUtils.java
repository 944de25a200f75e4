package com.torvibex.core.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * Market utils for opening the app's store page.
 */
@SuppressWarnings("NullableProblems")
public final class MarketUtils extends AppContextHolder {

  /**
   * Opens current package in Google Play market. Optionally displays toast with message.
   *
   * @param activity where transition is going from
   * @param toastRes toast message
   */
  public static void openAppStore(Activity activity, @Nullable String toastRes) {

    // The referrer is already percent-encoded, so it stays one query value.
    String referrerValue = buildReferrer("default");
    String packageName = AppInfo.getPackageName();

    Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                     buildMarketUri("market://details?id=", referrerValue, packageName));

    Intent openStoreIntent;
    //noinspection ConstantConditions
    if (appContext.getPackageManager().queryIntentActivities(marketIntent, 0).isEmpty()) {
      // Unable to open intent with 'market' protocol. Google Play is probably not installed.
      openStoreIntent = new Intent(Intent.ACTION_VIEW,
                                   buildMarketUri("http://play.google.com/store/apps/details?id=",
                                                  referrerValue,
                                                  packageName));
    } else {
      openStoreIntent = marketIntent;
    }
    activity.startActivity(openStoreIntent);

    // The toast follows the store launch and appears only for a non-empty message.
    if (!TextUtils.isEmpty(toastRes)) {
      ToastUtils.showLongToast(toastRes);
    }
  }

  private static Uri buildMarketUri(String marketUrl, String referrerValue, String packageName) {
    return Uri.parse(marketUrl + packageName + "&referrer=" + referrerValue);
  }

  /**
   * "=" and "&" stay encoded as %3D and %26. The placeholders are swapped by plain String.replace,
   * not by format. For example, campaign "default" ends in utm_campaign%3Ddefault.
   */
  private static String buildReferrer(String utmCampaign) {
    return ("utm_source%3D%1$s%26utm_medium%3D%2$s%26utm_term%3D%3$s%26utm_campaign%3D%4$s").replace("%1$s",
                                                                                                      AppInfo.getPackageName())
        .replace("%2$s", "medium")
        .replace("%3$s", "term")
        .replace("%4$s", utmCampaign);
  }


}
