package com.torvibex.ringtoneslicer.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.torvibex.core.util.MarketUtils;
import com.torvibex.core.util.PreferencesHelper;
import com.torvibex.core.util.ToastUtils;
import com.torvibex.ringtoneslicer.R;

import org.holoeverywhere.app.Dialog;

/**
 * The older screens' helpers that the core util classes don't hold.
 */
public final class AppUtil {

    private static final String SHARED_PREF_RATE_STATUS = "googlePlayRate";

    /**
     * A spinner with the message, which the user can't cancel.
     */
    public static Dialog getProgressDialog(Context context, String message) {
        Dialog dialog = new Dialog(context);
        dialog.setView(new ProgressBar(context));
        dialog.setMessage(message);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Asks the user to rate the app on the store, and stores the answer under "googlePlayRate":
     * 1 rated (the store page opens), 2 later, 3 never. Nothing stored (0) means not asked yet.
     */
    public static AlertDialog getRateAppDialog(final Activity activity) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferencesHelper.getInstance().put(SHARED_PREF_RATE_STATUS,
                        which == DialogInterface.BUTTON_POSITIVE ? 1 : which == DialogInterface.BUTTON_NEUTRAL ? 2 : 3);
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    MarketUtils.openAppStore(activity, null);
                }
            }
        };
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.settings_rate)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_us_stage_pos_pos, answer)
                .setNeutralButton(R.string.rate_app_later, answer)
                .setNegativeButton(R.string.rate_us_stage_pos_neg, answer)
                .create();
    }

    public static void showNearFutureToast() {
        ToastUtils.showLongToast(R.string.near_future_toast);
    }
}
