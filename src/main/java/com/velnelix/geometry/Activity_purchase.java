/*
 * Sells a single in-app product that removes ads, and records success as purchase_stat 1 in the
 * purchase_pref preferences that other screens read. onCreate adds the product id to skuList and
 * starts a BillingClient connection; once setup succeeds, querySkuDetails fetches the details and
 * shows the price on the buy button. A buy click launches the billing flow when details are
 * loaded, or queries again and launches from the reply only if an earlier query failed and set
 * purchasePending. Results arrive in onPurchasesUpdated, which saves the flag, acknowledges new
 * purchases and updates the buttons; leaving with the flag set relaunches the app.
 */
package com.velnelix.geometry;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class Activity_purchase extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * The product id that is queried and matched against the returned details.
     */
    String removeAdSku = "com.geometry.remove_ad";
    private final String skuKey = "com.geometry.remove_ad";
    SkuDetails skuDetails;
    Button buyButton, cancelButton;
    TextView statusText;

    List skuList = new ArrayList();

    /**
     * Becomes true only after a failed details query, so the next successful query goes straight
     * into the billing flow.
     */
    boolean purchasePending = false;

    private BillingClient billingClient;

    /**
     * Uses the last details stored by querySkuDetails; the outcome arrives in onPurchasesUpdated,
     * not here.
     */
    private void launchBillingFlow() {

        BillingFlowParams flowParams =
                BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

        billingClient.launchBillingFlow(this, flowParams);
    }


    /**
     * commit writes synchronously, so the flag is stored before restartApp or another screen reads
     * it.
     */
    public void savePurchaseStat(int stat) {
        SharedPreferences sharedPref = getSharedPreferences("purchase_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("purchase_stat", stat);
        editor.commit();
    }


    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List purchases) {
        int responseCode = billingResult.getResponseCode();


        // Response codes: 0 = OK, 7 = item already owned, 1 = user cancelled
        if (purchases != null && responseCode == 0) {

            // The list is raw, so each element is cast to Purchase.
            for (Object purchase : purchases) {
                handlePurchase((Purchase) purchase);


            }
        } else if (responseCode == 7) {

            // An already-owned item sets the flag without a new purchase and shows the same
            // finished state as a successful purchase.
            savePurchaseStat(1);
            cancelButton.setText("LET'S GO!");
            buyButton.setVisibility(View.GONE);
            statusText.setText("You already removed ad. It is restored automatically. Enjoy ad free!");


        } else if (responseCode == 1) {

            statusText.setText("Ad remove unsuccessful. You cancelled.");
        }

    }

    /**
     * Only the purchased state unlocks; other states leave the flag and the screen untouched. The
     * flag is saved before acknowledging, and the acknowledge callback repeats the same save and
     * UI changes.
     */
    void handlePurchase(Purchase purchase) {
        // 1 = purchased
        if (purchase.getPurchaseState() == 1) {

            savePurchaseStat(1);

            statusText.setText("Your Ad Remove is successful. Enjoy ad free!");
            cancelButton.setText("LET'S GO!");
            buyButton.setVisibility(View.GONE);

            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                        savePurchaseStat(1);
                        statusText.setText("Your Ad Remove is successful. Enjoy ad free!");
                        cancelButton.setText("LET'S GO!");
                        buyButton.setVisibility(View.GONE);


                    }
                });


            }


        }
    }


    /**
     * Starts the launcher activity again with CLEAR_TOP and NEW_TASK, so activities that read the
     * flag in onCreate are created anew.
     */
    public void restartApp() {
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
    }

    public int getPurchaseStat() {
        return getSharedPreferences("purchase_pref", MODE_PRIVATE).getInt("purchase_stat", 0);
    }

    /**
     * Asynchronous. The reply may replace skuDetails and relabel the buy button as Remove Ad(
     * followed by the store's price string.
     */
    void querySkuDetails() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("inapp");

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List skuDetailsList) {
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {

                    for (Object detail : skuDetailsList) {
                        SkuDetails skuDetails = (SkuDetails) detail;

                        if (skuDetails.getSku().equals(removeAdSku)) {
                            Activity_purchase.this.skuDetails = skuDetails;
                            buyButton.setText("Remove Ad(" + skuDetails.getPrice() + ")");
                        }
                    }

                    if (purchasePending) {
                        launchBillingFlow();
                    }

                } else {

                    statusText.setText("Something was wrong! You can check your internet connection and try again.");
                    purchasePending = true;
                }
            }
        });
    }


    /**
     * Builds a new client on every call. A lost connection calls this method again from
     * onBillingServiceDisconnected, which replaces billingClient.
     */
    void startBillingConnection() {

        billingClient =
                BillingClient.newBuilder(this)
                        .enablePendingPurchases()
                        .setListener(this)
                        .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int billingResponseCode = billingResult.getResponseCode();
                if (billingResponseCode == 0) {
                    querySkuDetails();

                } else {

                    statusText.setText("Something was wrong! You can check your internet connection and try again.");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Activity_purchase.this.startBillingConnection();

            }
        });
    }

    public void setCancelListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The status text is set before either branch, so a failed query later overwrites it with the
     * error message.
     */
    void setBuyListener() {
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusText.setText("Please wait. Processing...");
                if (skuDetails != null) {
                    launchBillingFlow();
                } else if (skuDetails == null) {
                    querySkuDetails();
                }
            }
        });
    }


    /**
     * With the flag set the app is relaunched; otherwise the screen simply closes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        int purchaseStat = getPurchaseStat();

        if (purchaseStat == 1) {

            restartApp();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);


        buyButton = findViewById(R.id.buy_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        statusText = findViewById(R.id.stat_text);
        skuList.add(removeAdSku);
        startBillingConnection();
        setBuyListener();
        setCancelListener();

    }

    /**
     * Reconnects only when no client exists; onCreate normally creates one first.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (billingClient == null) {
            startBillingConnection();
        }
    }


}
