// Stand-in for the Play Billing client (com.android.billingclient.api; the store's billing service can't be had here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /**
     * The BillingClient here never calls this; the library calls it when the store connection
     * drops.
     */
    void onBillingServiceDisconnected();
}
