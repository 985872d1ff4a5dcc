// Stands in for the billing service helper (no billing service here); it always answers unpaid.
package com.fentaza.exercises.utilPurchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Setup reports billing unavailable, so callers take their own unpaid path. Should a caller go
 * on anyway, the inventory holds no purchase, a purchase flow ends cancelled and a consumption
 * fails. Results arrive on the main thread, after the calling method has returned.
 */
public class IabHelper {

    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String publicKey) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(() -> listener.onIabSetupFinished(
                new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")));
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        mHandler.post(() -> listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory()));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, String extraData) throws IabAsyncInProgressException {
        mHandler.post(() -> listener.onIabPurchaseFinished(new IabResult(RESULT_USER_CANCELED, "User canceled."), null));
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        mHandler.post(() -> listener.onConsumeFinished(purchase,
                new IabResult(RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")));
    }

    /**
     * No purchase flow ever waits for an activity result.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mHandler.removeCallbacksAndMessages(null);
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

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
    }
}
