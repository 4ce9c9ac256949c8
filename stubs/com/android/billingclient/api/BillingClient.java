// Stand-in for the Play Billing client (com.android.billingclient.api; the store's billing service can't be had here).
// It answers unpaid: it connects, offers each product asked for at one price, and every billing
// flow ends cancelled by the user (code 1). Only a test's own call to answerWith changes that:
// 0 buys (a purchase in state 1, not yet acknowledged), 7 answers already owned, any other code
// makes the service unavailable. Answers arrive after the call returns, on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    private static int answer = 1;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Purchase> purchases = new ArrayList<>();

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the store's answer from now on (see the top of this file). */
    public static void answerWith(int responseCode) {
        answer = responseCode;
    }

    private static int serviceCode() {
        return answer == 0 || answer == 1 || answer == 7 ? 0 : answer;
    }

    /**
     * The context is ignored here; the library's client uses it to reach the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        final BillingResult result = new BillingResult(serviceCode());
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(result);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult result = new BillingResult(serviceCode());
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            // Every id gets the same fixed price whatever its type, where the library returns the
            // store's listed details.
            details.add(new SkuDetails(sku, "$0.99"));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(result, result.getResponseCode() == 0 ? details : null);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(answer);
        List<Purchase> bought = null;
        if (answer == 0) {
            // Tokens are the product id, a colon and a per-client count, so the first purchase of
            // "pro" gets "pro:1"; the library's tokens are opaque strings.
            Purchase purchase = new Purchase(params.skuDetails.getSku() + ":" + (purchases.size() + 1));
            purchases.add(purchase);
            bought = Collections.singletonList(purchase);
        }
        final List<Purchase> updated = bought;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result, updated);
            }
        });
        return new BillingResult(serviceCode());
    }

    /**
     * Only tokens sold by this same client instance are found, and any other token answers 8; the
     * library checks the token with the store.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = 8;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = 0;
                Log.i("BillingClient", "acknowledged " + params.purchaseToken);
            }
        }
        final BillingResult result = new BillingResult(code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
