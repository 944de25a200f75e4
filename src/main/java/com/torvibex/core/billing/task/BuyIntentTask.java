/*
 * Asks the billing service, on a background thread, for a purchase PendingIntent for one in-app
 * product and passes it to a BuyIntentCallback. Parameters are positional: the service first, then
 * the product id. A null service or a non-zero response code throws, which routes the run to the
 * callback's onError instead of onBuyIntent.
 */
package com.torvibex.core.billing.task;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.billing.task.listener.BuyIntentCallback;
import com.torvibex.core.billing.BillingResponseUtils;
import com.torvibex.core.task.ErrorHandlingTask;
import com.torvibex.core.util.AppInfo;

public final class BuyIntentTask extends ErrorHandlingTask<Object, Void, PendingIntent, BuyIntentCallback> {

    public BuyIntentTask(BuyIntentCallback callback) {
        super(callback);
    }

    @Override
    public PendingIntent doWork(Object[] params) throws RemoteException {
        IInAppBillingService service = (IInAppBillingService) params[0];
        String productId = (String) params[1];

        if (service == null) {
            throw new IllegalArgumentException("IAP Billing service is null, WTF!");
        }

        Bundle bundle = service.getBuyIntent(3, AppInfo.getPackageName(), productId, "inapp", null);
        int responseCode = BillingResponseUtils.getResponseCode(bundle);

        if (responseCode == 0) {
            // On success the intent is read from the BUY_INTENT entry, and onResult then delivers
            // it to onBuyIntent on the main thread.
            return bundle.getParcelable("BUY_INTENT");
        } else {
            throw new IllegalStateException("IInAppBillingService.getBuyIntent() returned code " + responseCode);
        }
    }

    @Override
    public void onResult(PendingIntent pendingIntent) {
        listener.onBuyIntent(pendingIntent);
    }
}
