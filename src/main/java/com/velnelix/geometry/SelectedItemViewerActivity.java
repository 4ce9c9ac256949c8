/*
 * Shows the formulas for the item chosen on the list screen. It takes main_id, sub_id and
 * sub_title from the starting intent and loads the matching rows from DatabaseHelper into a
 * FormulaAdapter. Unless the stored purchase status is 1, onCreate loads a banner and an
 * interstitial from one AdRequest. The interstitial is shown from onBackPressed on a schedule kept
 * in a static counter. A progress dialog covers the first two seconds; a delayed Handler post
 * closes it, and onDestroy closes it again. The options menu matches the list screen's.
 */
package com.velnelix.geometry;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

import helpers.AdTracker;
import helpers.DatabaseHelper;
import helpers.FormulaAdapter;

public class SelectedItemViewerActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the database result for the ids in the intent.
     */
    List formulas = new ArrayList();
    DatabaseHelper database;
    ListView formulaListView;
    /**
     * Created and shown in onCreate, so onDestroy finds it set.
     */
    ProgressDialog loadingDialog;
    /**
     * The adapter this viewer's onCreate built.
     */
    public BaseAdapter currentAdapter;
    String title;

    /**
     * Static, so the count is shared by every viewer opened in the process and survives each
     * finish. It drives the interstitial schedule in onBackPressed.
     */
    static int backPressCount;
    /**
     * Read once in onCreate. The later checks in onBackPressed and the menu call getPurchaseStatus
     * again.
     */
    int purchaseStatus;
    /**
     * Holds the loaded interstitial. It is null before loading completes, after a failed load and
     * after the ad is dismissed.
     */
    InterstitialAd interstitialAd;
    static boolean adDisplayed;
    boolean pending = false;

    /**
     * Looked up only when ads are on, so it stays null for purchasers.
     */
    AdView adView;


    /**
     * Same purchase_pref lookup as the list screen: 1 turns ads off, and any other value,
     * including the default 0, leaves them on.
     */
    public int getPurchaseStatus() {
        SharedPreferences prefs = getSharedPreferences(
                "purchase_pref", Context.MODE_PRIVATE);
        int stat = prefs.getInt("purchase_stat", 0);
        return stat;
    }



    /**
     * Expects interstitialAd to be non-null, which the caller checks. On dismissal the callback
     * clears the field and records event code 1.
     */
    public void showInterstitialAd() {
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                interstitialAd = null;
                AdTracker adTracker = new AdTracker();
                adTracker.recordEvent(1);
            }
        });
    }

    /**
     * Hides the banner when a load fails, so it takes no layout space, and shows it once an ad
     * loads.
     */
    public void initBannerListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdOpened() {
            }
        });
    }

    /**
     * Loading is asynchronous. interstitialAd stays null until onAdLoaded runs, so a back press
     * before then shows no ad.
     */
    public void loadInterstitialAd(AdRequest adRequest) {
        InterstitialAd.load(getApplicationContext(), "YOUR_INTERSTITIAL_AD_UNIT_ID",
                adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        super.onAdFailedToLoad(adError);
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        super.onAdLoaded(ad);
                        interstitialAd = ad;
                    }
                });
    }
    /**
     * Same store-opening logic as the list screen: the market: scheme first, the web page as the
     * fallback.
     */
    public void openPlayStore() {
        Uri uri;
        uri = Uri.parse("market://details?id=" + this.getPackageName());

        Intent goToMarket;
        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        goToMarket.addFlags(flags);
        try {
            startActivity(goToMarket);
        }
        catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + this.getPackageName())));
        }
    }



    /**
     * The Handler is bound to the calling thread's looper. Called from onCreate, the dismiss runs
     * on the main thread after delayMillis.
     */
    public void dismissAfterDelay(long delayMillis, final Dialog dialog) {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        dialog.dismiss();
                    }
                },
                delayMillis);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        // Raised on each back press before the ad check. Example: counts 1, 5, 9 and 13 get an ad,
        // while 2 to 4 and 6 to 8 do not.
        backPressCount++;
        if (getPurchaseStatus()!=1){
            // Interstitial on the first back press and on every fourth one after it
            if (backPressCount == 1 || (backPressCount - 1) % 4 == 0) {
                // Shows the ad only if a load has finished. A missed turn is not carried over, so
                // the next chance comes four presses later.
                if(interstitialAd!=null) {
                    interstitialAd.show(this);
                    showInterstitialAd();
                }
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // A screen finished or recreated within the delay closes its dialog here, so the window
        // does not leak and the later delayed dismiss finds it already closed.
        loadingDialog.dismiss();
        super.onDestroy();
    }


    /**
     * Ads are set up before the list is filled, so the banner and the interstitial start loading
     * while the database is read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_item_viewer);

        if (getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        purchaseStatus = getPurchaseStatus();

        if (purchaseStatus!=1){

            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            initBannerListener();

            loadInterstitialAd(adRequest);

        }

        formulaListView = findViewById(R.id.formula_view);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait while loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        // Always two seconds, whatever time the query takes.
        dismissAfterDelay(2000, loadingDialog);

        if (database==null) {
            database = new DatabaseHelper(this);
        }

        Intent intent = getIntent();
        // Both ids default to 0 when the extras are missing.
        int mainId = intent.getIntExtra("main_id", 0);
        int subId = intent.getIntExtra("sub_id", 0);
        String subtitle = intent.getStringExtra("sub_title");

        // The fromHtml overload that takes a flag exists only from API 24 (N), so older devices
        // use the one-argument form. The small tag shrinks the subtitle in the action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getSupportActionBar().setTitle(Html.fromHtml("<small>" + subtitle + "</small>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            getSupportActionBar().setTitle(Html.fromHtml("<small>" + subtitle + "</small>"));
        }

        // Rows come from the pair of ids chosen on the list screen. The subtitle is also handed to
        // the adapter.
        formulas = database.getFormulas(mainId, subId);
        currentAdapter = new FormulaAdapter(this, formulas, subtitle);
        formulaListView.setAdapter(currentAdapter);
        // Sets scroll friction to 41 times the system default, so flings stop after a much shorter
        // travel.
        formulaListView.setFriction(ViewConfiguration.getScrollFriction() * 41);

    }

    /**
     * Same menu choice as the list screen: menu_main for purchasers, menu_main1 for everyone else.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (getPurchaseStatus()==1) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
            return true;
        } else {
            getMenuInflater().inflate(R.menu.menu_main1, menu);
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up goes through onBackPressed, so it also counts toward the interstitial schedule.
        if (id == android.R.id.home){
            onBackPressed();
        }

        if (id == R.id.action_rate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SelectedItemViewerActivity.this);
            builder.setMessage("If you like this app, please give it 5 star rating. This will inspire us to give you more content.");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openPlayStore();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.setCancelable(false);
            builder.show();
        }

        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey this is a helpul app for mathematics. Install it at: https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

        if (id == R.id.action_more_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        // Feedback mail uses the same address and subject as the list screen.
        if (id == R.id.action_msg || id == R.id.action_feedback) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/email");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@developer.example" });
            i.putExtra(Intent.EXTRA_SUBJECT, "Geometry Formula Feedback");
            startActivity(Intent.createChooser(i, "Choose Email App:"));
        }

        // Opens the purchase screen. The banner loaded in onCreate is not removed here.
        if (id == R.id.rmv_ad || id == R.id.rmv_ad_visible) {
            startActivity(new Intent(SelectedItemViewerActivity.this, Activity_purchase.class));
        }

        return super.onOptionsItemSelected(item);
    }


}
