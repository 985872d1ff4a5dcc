// Stands in for the billing service helper's purchase; the stand-in helper always answers unpaid.
package com.fentaza.exercises.utilPurchase;

/**
 * A purchase record. The stand-in helper never creates one, since nothing is ever bought.
 */
public class Purchase {

    private String mOrderId;
    private String mSku;
    private long mPurchaseTime;
    private String mDeveloperPayload;
    private String mToken;

    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    public long getPurchaseTime() {
        return mPurchaseTime;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
