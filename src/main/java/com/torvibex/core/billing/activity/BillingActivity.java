/*
 * Binds to the in-app billing service while resumed and, once billing is supported, starts three
 * background tasks for each product id: an ownership check, a price lookup and a buy-intent
 * prefetch. Results come back through the BillingResultListener methods that subclasses implement.
 * Prefetched PendingIntents are cached per product, so startPurchase can launch the purchase flow
 * at once; if none is cached yet, it requests one and starts the purchase when it arrives. The
 * purchase result returns through onActivityResult, which parses the purchase JSON and reports the
 * purchased product id.
 */
package com.torvibex.core.billing.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.CallSuper;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.AppResources;
import com.torvibex.core.arch.base.mvp.Listener;
import com.torvibex.core.arch.base.mvp.PresenterFragment;
import com.torvibex.core.billing.BillingResultListener;
import com.torvibex.core.billing.task.BuyIntentTask;
import com.torvibex.core.billing.task.CheckPurchaseTask;
import com.torvibex.core.billing.task.SkuPriceTask;
import com.torvibex.core.billing.task.listener.BuyIntentCallback;
import com.torvibex.core.billing.task.listener.PurchaseCheckCallback;
import com.torvibex.core.billing.task.listener.SkuPriceCallback;
import com.torvibex.core.util.AppInfo;
import com.torvibex.core.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BillingActivity<L extends Listener> extends PresenterFragment<L> implements BillingResultListener {

    /**
     * Set when the service connects and nulled when it disconnects; it is passed as the first task
     * parameter, so tasks started while it is null get a null service.
     */
    protected IInAppBillingService billingService;
    /**
     * True only while a bindService call has succeeded and has not been undone, so onPause never
     * unbinds a connection that was not made.
     */
    private boolean bound;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);

            try {
                // A result of 0 counts as supported and starts the per-product tasks; any other
                // code, or a RemoteException, goes to onBillingError and no task is started.
                if (billingService.isBillingSupported(3, AppInfo.getPackageName(), "inapp") == 0) {
                    describeInstance();
                } else {
                    onBillingError();
                }
            } catch (RemoteException e) {
                onBillingError();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
            bound = false;
        }
    };

    @CallSuper
    public final void describeInstance() {
        for (String productId : getProductIds()) {
            new CheckPurchaseTask(new PurchaseCheckCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onOwnershipChecked(String productId, boolean owned) {
                    BillingActivity.this.onOwnershipChecked(productId, owned);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, billingService, productId);

            new SkuPriceTask(new SkuPriceCallback() {
                @Override
                public void onError(Exception e) {
                    e.printStackTrace();
                }

                @Override
                public void onPriceLoaded(String productId, String price) {
                    BillingActivity.this.onPriceLoaded(productId, price);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, billingService, productId);

            requestBuyIntent(productId, false);
        }
    }

    public abstract List<String> getProductIds();

    /**
     * Keyed by product id and filled by requestBuyIntent callbacks; no shown code removes entries,
     * so a cached intent is reused for every later purchase of that product.
     */
    private Map<String, PendingIntent> pendingIntents = new HashMap<>();

    /**
     * Example: the first call for product "p" before its prefetch finishes finds no entry, so
     * requestBuyIntent("p", true) runs; its callback caches the intent and calls
     * startPurchase("p") again, which now takes the launch branch.
     */
    public void startPurchase(final String productId) {
        final PendingIntent pendingIntent = pendingIntents.get(productId);
        if (pendingIntent == null) {
            requestBuyIntent(productId, true);
        } else {
            // The launch is posted to mainHandler so that it runs on the main thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // This request code must match the case in onActivityResult, or the
                        // purchase result is ignored.
                        int itemPurchased = 7564;
                        BillingActivity.this.startIntentSenderForResult(pendingIntent.getIntentSender(),
                                itemPurchased, new Intent(), 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException | NullPointerException e) {
                        e.printStackTrace();
                        showStoreError();
                    }
                }
            });
        }
    }

    /**
     * Static, so it can be called without an instance.
     */
    public static void showStoreError() {
        ToastUtils.showLongToast(AppResources.StringResources.cant_open_google_play_dialog);
    }

    /**
     * With startAfter true, the callback calls startPurchase after caching the intent. If the task
     * fails, the error is only logged: no purchase starts and no toast is shown.
     */
    private void requestBuyIntent(final String productId, final boolean startAfter) {
        new BuyIntentTask(new BuyIntentCallback() {
            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            @Override
            public void onBuyIntent(PendingIntent intent) {
                BillingActivity.this.pendingIntents.put(productId, intent);
                if (startAfter) {
                    startPurchase(productId);
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, billingService, productId);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unbinds only a live binding and clears the flag, so a repeated onPause does nothing.
        if (serviceConnection != null && bound) {
            getActivity().unbindService(serviceConnection);
            bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // setPackage makes the intent explicit, which bindService requires on newer Android
        // versions.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // If no matching service exists or bindService returns false, control falls through to
        // onBillingError.
        List<ResolveInfo> services = getActivity().getPackageManager().queryIntentServices(intent, 0);
        if (services != null && !services.isEmpty()) {
            bound = getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            if (bound) {
                return;
            }
        }
        onBillingError();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results with this request code are handled; a cancelled flow or another
        // request code is ignored without any callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 7564: {
                    // If RESPONSE_CODE is absent, the default of 0 treats the result as success.
                    int resultId = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    if (resultId == 0) {
                        JSONObject jo;
                        String productId;
                        try {
                            // If the purchase JSON is malformed or has no productId, the exception
                            // is logged and onPurchased is not called.
                            jo = new JSONObject(purchaseData);
                            productId = jo.getString("productId");
                            onPurchased(productId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
            }
        }
    }
}
