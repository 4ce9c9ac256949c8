// Stand-in for the Play Billing client (com.android.billingclient.api; the store's billing service can't be had here): a purchase the stand-in store made.
package com.android.billingclient.api;

public class Purchase {

    private final String purchaseToken;
    boolean acknowledged;

    Purchase(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** 1: purchased. */
    public int getPurchaseState() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
