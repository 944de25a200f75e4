/*
 * Loads the display price of one in-app product on a background thread by querying sku details for
 * a one-item list and scanning the returned JSON entries for a matching productId. Parameters are
 * the service, then the product id.
 */
package com.torvibex.core.billing.task;

import android.os.Bundle;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.torvibex.core.billing.task.listener.SkuPriceCallback;
import com.torvibex.core.billing.BillingResponseUtils;
import com.torvibex.core.task.ErrorHandlingTask;
import com.torvibex.core.util.AppInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class SkuPriceTask extends ErrorHandlingTask<Object, Void, String, SkuPriceCallback> {

    /**
     * Kept so that onResult, which runs on the main thread, can pair the price with its product.
     */
    private String productId;

    public SkuPriceTask(SkuPriceCallback callback) {
        super(callback);
    }

    @Override
    public String doWork(Object[] params) throws RemoteException, JSONException {
        IInAppBillingService service = (IInAppBillingService) params[0];
        productId = (String) params[1];

        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(productId);

        Bundle query = new Bundle();
        // The query's ITEM_ID_LIST holds only this product id.
        query.putStringArrayList("ITEM_ID_LIST", skuList);

        Bundle skuDetails = service.getSkuDetails(3, AppInfo.getPackageName(), "inapp", query);
        int responseCode = BillingResponseUtils.getResponseCode(skuDetails);

        if (responseCode == 0) {
            ArrayList<String> details = skuDetails.getStringArrayList("DETAILS_LIST");

            if (details != null) {
                for (String thisResponse : details) {
                    // Each entry is parsed as JSON; a malformed entry or a missing field throws
                    // JSONException, which goes to onError.
                    JSONObject object = new JSONObject(thisResponse);
                    String purchaseId = object.getString("productId");
                    String price = object.getString("price");
                    if (productId.equals(purchaseId)) {
                        return price;
                    }
                }
            }
        }

        // Reached when the code is non-zero or no entry matches; for example, code 0 with an empty
        // DETAILS_LIST throws with "returned code 0". onError is not overridden, so a failed run
        // gives no price callback.
        throw new IllegalStateException("IInAppBillingService.getSku() returned code " + responseCode);
    }

    @Override
    public void onResult(String price) {
        listener.onPriceLoaded(productId, price);
    }
}
