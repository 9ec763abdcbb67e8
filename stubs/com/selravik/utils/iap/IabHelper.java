// Stand-in for the Play billing helper: the store's billing service can't be had here, so it answers
// unpaid. Setup succeeds, the inventory holds no purchase and a purchase flow fails, unless a test's
// own call to recordPurchase has recorded one.
package com.selravik.utils.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    private static Purchase recordedPurchase;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: records a purchase of the sku, or none with null.
     */
    public static void recordPurchase(String sku) {
        recordedPurchase = sku == null ? null : new Purchase(sku);
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(true));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(true), new Inventory(recordedPurchase));
    }

    /**
     * Answers at once, while the real flow answers later via handleActivityResult.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        Purchase purchase = new Inventory(recordedPurchase).getPurchase(sku);
        listener.onIabPurchaseFinished(new IabResult(purchase != null), purchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class IabAsyncInProgressException extends Exception {
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
