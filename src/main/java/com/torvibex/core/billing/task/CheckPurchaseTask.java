/*
 * Decides on a background thread whether one product id appears in the service's list of owned
 * in-app items, and reports the answer together with that id. A null service, a null bundle, a
 * non-zero response code or a missing list all yield false rather than an error.
 */
package com.torvibex.core.billing.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.billing.task.listener.PurchaseCheckCallback;
import com.torvibex.core.task.ErrorHandlingTask;
import com.torvibex.core.util.AppInfo;

import java.util.ArrayList;

public final class CheckPurchaseTask extends ErrorHandlingTask<Object, Void, Boolean, PurchaseCheckCallback> {

    /**
     * Stored in doWork so that onResult and onError, which run later on the main thread, can
     * report which product the answer belongs to.
     */
    private String productId;

    public CheckPurchaseTask(PurchaseCheckCallback callback) {
        super(callback);
    }

    @Override
    public Boolean doWork(Object[] params) throws RemoteException {
        IInAppBillingService service = (IInAppBillingService) params[0];
        productId = (String) params[1];
        if (service != null) {
            Bundle bundle = service.getPurchases(3, AppInfo.getPackageName(), "inapp", null);
            if (bundle != null) {
                int responseCode = bundle.getInt("RESPONSE_CODE");
                if (responseCode == 0) {
                    ArrayList<String> ownedItems = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    if (ownedItems != null) {
                        for (String ownedItem : ownedItems) {
                            // Comparison is exact string equality against each owned entry; the
                            // first match returns true.
                            if (productId.equals(ownedItem)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onResult(Boolean owned) {
        listener.onOwnershipChecked(productId, owned);
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        // After super logs the exception and forwards it, a failed check is still reported as not
        // owned, so ProductStateActivity still hears about both products.
        listener.onOwnershipChecked(productId, false);
    }
}
