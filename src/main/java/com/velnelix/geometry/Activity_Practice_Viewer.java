/*
 * Shows a sequence of practice items for one formula, one PracticeFragment at a time, with Next
 * and Previous moving a 1-based position between 1 and a count read from DatabaseHelper. onCreate
 * reads the category and formula ids from the launching Intent, loads the count, shows the first
 * item and wires the buttons. Each click updates position and the button states before
 * showFragment builds a fresh fragment from those fields. Unless the stored purchase flag is 1, a
 * banner and an interstitial are loaded up front, and onBackPressed may show the interstitial
 * using a counter kept in SelectedItemViewerActivity. The options menu leads to rating, sharing,
 * feedback and ad-removal screens.
 */
package com.velnelix.geometry;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import common.PracticeFragment;
import helpers.AdTracker;
import helpers.DatabaseHelper;

import java.util.ArrayList;
import java.util.List;

public class Activity_Practice_Viewer extends AppCompatActivity {

    Button nextButton, prevButton, closeButton;
    DatabaseHelper dbHelper;
    /**
     * purchaseStat is read once in onCreate; the value 1 skips all ad loading.
     */
    int mainCatId, subCatId, formulaId, totalCount, purchaseStat;
    String formula;
    List list;
    /**
     * After onCreate this is the 1-based index of the item on screen, and it is passed to the
     * fragment as count.
     */
    int position = 0;
    /**
     * Null until the load callback delivers an ad, and set back to null on load failure or after
     * dismissal, so onBackPressed checks it before showing.
     */
    InterstitialAd interstitialAd;
    AdView adView;
    Typeface typeface;

    /**
     * Reads the flag that Activity_purchase.savePurchaseStat writes to the purchase_pref file; it
     * returns 0 when nothing was saved, so ads stay on by default.
     */
    public int getPurchaseStat() {
        return getSharedPreferences("purchase_pref", MODE_PRIVATE).getInt("purchase_stat", 0);
    }


    /**
     * Only dismissal has an effect: it drops the ad, since an interstitial is shown once, and
     * records event 1 through AdTracker.
     */
    public void setInterstitialCallback() {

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
     * Builds a new PracticeFragment from the current fields, so position must be updated before
     * the call. cond picks the slide direction, and any other value, such as the 0 passed from
     * onCreate, replaces the fragment without animation.
     */
    public void showFragment(int cond) {
        Bundle bundle = new Bundle();
        bundle.putInt("main_cat_id", mainCatId);
        bundle.putInt("sub_cat_id", subCatId);
        bundle.putInt("count", position);
        bundle.putString("formula", formula);
        bundle.putInt("formula_id", formulaId);
        bundle.putInt("t_pr_count", totalCount);
        Fragment fragment = new PracticeFragment();
        fragment.setArguments(bundle);

        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();


        if (cond == R.id.next_btn) {
            fm.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (cond == R.id.prev_btn) {
            fm.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        }


        fm.replace(R.id.fragmentContainer, fragment);


        // commit schedules the replacement on the fragment manager rather than running it
        // immediately.
        fm.commit();
    }


    /**
     * Keeps the banner hidden when loading fails and shows it once an ad arrives; all other events
     * are ignored.
     */
    public void initAdListener() {

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adView.setVisibility(View.GONE);


            }

            @Override
            public void onAdClicked() {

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
     * Requests one interstitial. The field is filled only in the success callback, so a back press
     * before the ad arrives finds it null and shows nothing.
     */
    public void loadInterstitial(AdRequest adRequest) {

        InterstitialAd.load(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        interstitialAd = null;

                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        handleLoadedAd(ad);
                    }

                    public void handleLoadedAd(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // Qualified with the outer class because the parameter shadows the
                        // activity field.
                        Activity_Practice_Viewer.this.interstitialAd = interstitialAd;
                    }
                }
        );

    }


    /**
     * Moving forward always makes Previous usable again. With totalCount 3, clicks take position
     * from 1 to 2, then to 3, where 3 >= 3 disables Next.
     */
    public void setNextListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                prevButton.setEnabled(true);
                prevButton.setTextColor(Color.parseColor("#FFFFFF"));
                prevButton.setBackground(ContextCompat.getDrawable(Activity_Practice_Viewer.this, R.drawable.alert_next_prev_selector));

                if (++position >= totalCount) {
                    nextButton.setEnabled(false);

                    nextButton.setTextColor(Color.parseColor("#9E9E9E"));
                    nextButton.setBackground(ContextCompat.getDrawable(Activity_Practice_Viewer.this, R.drawable.button_disable_selector));
                }

                showFragment(R.id.next_btn);

            }
        });
    }

    /**
     * Mirrors Next. With totalCount 3 and position 3, clicks go to 2, then to 1, where 1 <= 1
     * disables Previous again.
     */
    public void setPrevListener() {
        prevButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                nextButton.setEnabled(true);
                nextButton.setTextColor(Color.parseColor("#FFFFFF"));
                nextButton.setBackground(ContextCompat.getDrawable(Activity_Practice_Viewer.this, R.drawable.alert_next_prev_selector));


                if (--position <= 1) {
                    prevButton.setEnabled(false);

                    prevButton.setTextColor(Color.parseColor("#9E9E9E"));
                    prevButton.setBackground(ContextCompat.getDrawable(Activity_Practice_Viewer.this, R.drawable.button_disable_selector));
                }
                showFragment(R.id.prev_btn);

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_practice_viewer);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }


        // Cached so that onBackPressed uses the same value that decided whether ads were loaded.
        purchaseStat = getPurchaseStat();

        if (purchaseStat != 1) {
            adView = findViewById(R.id.adView);
            AdRequest adRequest =
                    new AdRequest.Builder()
                            .build();
            adView.loadAd(adRequest);
            initAdListener();
            // The banner and the interstitial share the same request.
            loadInterstitial(adRequest);
        }


        // The private-use characters in the button labels below only render with this font.
        typeface = Typeface.createFromAsset(getAssets(), "font/fontawesome.ttf");
        nextButton = findViewById(R.id.next_btn);
        prevButton = findViewById(R.id.prev_btn);

        nextButton.setTypeface(typeface);
        prevButton.setTypeface(typeface);

        nextButton.setText("Next  " + "\uf105");
        prevButton.setText("\uf104" + "  Previous");

        // The first item is shown first, so there is nothing to go back to yet.
        prevButton.setEnabled(false);

        Intent intent = getIntent();

        mainCatId = intent.getIntExtra("main_cat_id", 0);
        subCatId = intent.getIntExtra("sub_cat_id", 0);
        formula = intent.getStringExtra("formula");
        formulaId = intent.getIntExtra("formula_id", 0);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }

        if (dbHelper != null) {
            totalCount = dbHelper.getPracticeCount(mainCatId, subCatId, formulaId);

        }

        // The title shows the total, for example Practice(12).
        getSupportActionBar().setTitle("Practice(" + totalCount + ")");

        list = new ArrayList();
        // Moves position from 0 to 1 before the first fragment is built, so items are numbered
        // from 1.
        position++;
        showFragment(0);

        closeButton = findViewById(R.id.pu_close_btn);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        // With a single item both buttons are hidden and no click listeners are attached.
        if (totalCount == 1) {

            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);

        } else {
            setNextListener();
            setPrevListener();
        }

    }


    /**
     * Chooses between two menu resources using the stored flag, which is read fresh here rather
     * than taken from purchaseStat.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (getPurchaseStat() == 1) {
            getMenuInflater().inflate(R.menu.menu_main, menu);
        } else {
            getMenuInflater().inflate(R.menu.menu_main1, menu);
        }

        return true;
    }


    /**
     * NO_HISTORY keeps the opened screen off the history stack once it is left, and NEW_DOCUMENT
     * with MULTIPLE_TASK opens it in a separate task.
     */
    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // No store app installed: open the store page in a browser instead
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Each item id is tested in its own if and none returns early, so every path ends in the
     * superclass call and returns its result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int id = item.getItemId();


        // The up arrow behaves like the back key, including the possible interstitial.
        if (id == android.R.id.home) {

            onBackPressed();
        }

        if (id == R.id.action_rate) {


            AlertDialog.Builder alertDialogue = new AlertDialog.Builder(this);


            alertDialogue.setMessage("If you like this app, please give it 5 star rating. This will inspire us to give you more content.");
            alertDialogue.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    openPlayStore();
                }
            });

            alertDialogue.setNegativeButton("Cancel", (DialogInterface dialog, int which) -> {

                dialog.cancel();
            });

            // The dialog can only be closed through one of its two buttons.
            alertDialogue.setCancelable(false);
            alertDialogue.show();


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
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }


        // Two menu ids open the same feedback email chooser.
        if (id == R.id.action_msg || id == R.id.action_feedback) {
            Intent email = new Intent(Intent.ACTION_SEND);
            email.setType("text/email");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Geometry Formula Feedback");
            startActivity(Intent.createChooser(email, "Choose Email App:"));
        }

        // The ad-removal entries from either menu resource both open the purchase screen.
        if (id == R.id.rmv_ad || id == R.id.rmv_ad_visible) {

            Intent intent = new Intent(this, Activity_purchase.class);
            startActivity(intent);

        }


        return super.onOptionsItemSelected(item);

    }


    /**
     * Counts back presses across activities in static SelectedItemViewerActivity fields. A count
     * of 1 shows the interstitial, counts 2 to 4 skip it, and 5 gives (5-1)%4 == 0, so it shows
     * again.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        SelectedItemViewerActivity.backPressCount++;
        SelectedItemViewerActivity.adDisplayed = true;

        if (purchaseStat != 1) {
            // Interstitial on the first back press, then on every fourth one
            if (SelectedItemViewerActivity.backPressCount == 1 || (SelectedItemViewerActivity.backPressCount - 1) % 4 == 0) {
                if (interstitialAd != null) {
                    interstitialAd.show(this);
                    setInterstitialCallback();
                }

            }

        }

        finish();
    }
}
