/*
 * Lists the formulas stored for the main id and sub id passed in the starting intent, with the sub
 * title shown small in the action bar. While the screen starts, a non-cancelable progress dialog
 * stays up for a fixed two seconds. Unless the purchase status is 1, the consent status is
 * requested, and the chosen personalization decides how a single ad request is built. That request
 * loads both the banner and an interstitial kept in a field. Pressing back finishes the screen
 * and, when an interstitial has loaded, shows it.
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
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import helpers.DatabaseHelper;
import helpers.FormulaAdapter;
import helpers.ListItem;

public class SelectedSubCatViewer extends AppCompatActivity {

    ListView listView;
    AdView adView;
    DatabaseHelper dbHelper;
    int purchaseStatus;

    /**
     * Replaced in onCreate by the rows for the ids received.
     */
    List<ListItem> formulas = new ArrayList<>();
    /**
     * Overwritten by each onCreate.
     */
    public BaseAdapter currentAdapter;
    /**
     * Kept in a field so onDestroy can close it.
     */
    ProgressDialog loadingDialog;
    String title;
    ConsentForm consentForm;
    /**
     * Null until a load succeeds, and set back to null on a failed load and after the ad is
     * dismissed; onBackPressed shows an ad only while this holds one.
     */
    InterstitialAd interstitialAd;

    /**
     * Builds the consent form and shows it once it has loaded. On close, the two ad choices load
     * ads with or without personalization; any other status opens the purchase screen.
     */
    private void showConsentForm() {
        URL privacyUrl = null;

        try {
            privacyUrl = new URL("https://privacy.example/home");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);

        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {

                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    loadAds(true);
                } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                    loadAds(false);
                } else {
                    Intent intent = new Intent(SelectedSubCatViewer.this, Activity_purchase.class);
                    SelectedSubCatViewer.this.startActivity(intent);
                }
            }

            @Override
            public void onConsentFormError(String s) {

            }

            @Override
            public void onConsentFormLoaded() {
                // consentForm is assigned before load() runs, so it is already set here.
                consentForm.show();
            }

            @Override
            public void onConsentFormOpened() {

            }
        });

        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        builder.withAdFreeOption();

        consentForm = builder.build();

        consentForm.load();
    }

    /**
     * Ads load only from the success callback. If the update fails, this screen shows no ads
     * unless the user later picks change_ad_pref.
     */
    private void requestConsentInfo() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        String[] publisherIds = {"pub-XXXXXXXXXXXXXXXX"};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onFailedToUpdateConsentInfo(String s) {

            }

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // Inside the EEA or an unknown region the stored choice decides; UNKNOWN means
                // none is stored yet, so the form is shown first.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    switch (consentStatus) {
                        case PERSONALIZED:
                            loadAds(true);
                            break;
                        case NON_PERSONALIZED:
                            loadAds(false);
                            break;
                        case UNKNOWN:
                            showConsentForm();
                            break;
                    }
                } else {
                    loadAds(true);
                }
            }
        });
    }

    /**
     * Builds one request and uses it for both the banner and the interstitial, so both get the
     * same personalization setting.
     */
    private void loadAds(boolean isPersonalized) {

        AdRequest adRequest;

        if (isPersonalized) {
            adRequest = new AdRequest.Builder().build();
        } else {
            // Non-personalized requests carry the npa extra set to "1" for the AdMob adapter;
            // personalized ones are plain requests.
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            adRequest = adRequestBuilder.build();
        }

        adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        setBannerListener();

        String interstitialId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
        // Loaded with the application context; the result arrives later in one of the callbacks
        // below, and only then is interstitialAd filled.
        InterstitialAd.load(getApplicationContext(), interstitialId, adRequest, new InterstitialAdLoadCallback() {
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
     * 1 means purchased; any other value, including 0 when nothing is stored, keeps ads on.
     */
    public int getPurchaseStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("purchase_pref", Context.MODE_PRIVATE);
        int stat = sharedPreferences.getInt("purchase_stat", 0);
        return stat;
    }

    /**
     * Registers the callback that clears interstitialAd once the ad is dismissed. interstitialAd
     * must not be null, so onBackPressed calls this only after its null check.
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
            }
        });

    }

    /**
     * Shows the banner on a successful load and sets it to GONE on failure, so a failed ad takes
     * no space in the layout.
     */
    public void setBannerListener() {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdOpened() {

            }

        });
    }

    /**
     * Tries the market: URI first; if no activity can handle it, the http listing is opened
     * instead.
     */
    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Dismisses the given dialog after ms milliseconds on the calling thread's looper, which is
     * the main thread when onCreate calls it. The delay is fixed and not tied to when the list
     * finishes loading.
     */
    public void dismissAfterDelay(long ms, final Dialog loadingDialog) {
        Handler handler = new Handler();

        final Runnable r = new Runnable() {
            public void run() {
                loadingDialog.dismiss();
            }
        };

        handler.postDelayed(r, ms);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // The slide transition is set right after finish(), so closing plays the reverse of the
        // opening animation.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        // Only unpurchased users see the interstitial, and only if one finished loading before
        // back was pressed; otherwise the screen simply closes.
        if (getPurchaseStatus() != 1) {
            if (interstitialAd != null) {
                interstitialAd.show(SelectedSubCatViewer.this);
                showInterstitialAd();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A screen finished or recreated within the delay closes its dialog here, so the window
        // does not leak and the later delayed dismiss finds it already closed.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_sub_cat_viewer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Read once here; onCreateOptionsMenu and onBackPressed read the preference again instead
        // of using this field.
        purchaseStatus = getPurchaseStatus();

        if (purchaseStatus == 1) {

        } else {
            requestConsentInfo();
        }

        listView = findViewById(R.id.formula_view);
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait while loading...");
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        // 2000 ms: the dialog stays up two seconds, however long the query below takes.
        dismissAfterDelay(2000, loadingDialog);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }

        // Missing extras read as 0, and the formula query receives that value as is.
        int m_id = getIntent().getIntExtra("main_id", 0);
        int s_id = getIntent().getIntExtra("sub_id", 0);

        title = getIntent().getStringExtra("sub_title");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The title is wrapped in <small> so it renders smaller. API 24 and later take the
            // flag argument; older versions use the one-argument form.
            getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            getSupportActionBar().setTitle(Html.fromHtml("<small>" + title + "</small>"));
        }

        formulas = dbHelper.getFormulas(m_id, s_id);
        // The adapter also receives the sub title, alongside the rows.
        currentAdapter = new FormulaAdapter(this, formulas, this.title);

        listView.setAdapter(currentAdapter);

        // 41 times the platform's default friction makes a fling slow down and stop much sooner.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 41);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getPurchaseStatus() == 1) {
            // Purchased users get menu_main and everyone else menu_main1.
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main1, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Up in the action bar behaves like back, including the interstitial check.
            onBackPressed();
        }

        // A non-cancelable prompt: Continue opens the store listing and Cancel closes it.
        if (id == R.id.action_rate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("If you like this app, please give it 5 star rating. This will inspire us to give you more content.");
            builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    openPlayStore();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.cancel();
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
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Developer"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }
        if (id == R.id.action_msg || id == R.id.action_feedback) {
            Intent nativeEmailSender = new Intent(Intent.ACTION_SEND);
            nativeEmailSender.setType("text/email");
            nativeEmailSender.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mathapp.example"});
            nativeEmailSender.putExtra(Intent.EXTRA_SUBJECT, "Geometry Formula Feedback");
            startActivity(Intent.createChooser(nativeEmailSender, "Choose Email App:"));
        }

        // Both remove-ads ids open the purchase screen.
        if (id == R.id.rmv_ad || id == R.id.rmv_ad_visible) {
            Intent intent = new Intent(this, Activity_purchase.class);
            startActivity(intent);
        }

        if (id == R.id.change_ad_pref) {
            // Shows the consent form again; its result reloads ads with the new setting or opens
            // the purchase screen.
            showConsentForm();
        }

        return super.onOptionsItemSelected(item);
    }
}
