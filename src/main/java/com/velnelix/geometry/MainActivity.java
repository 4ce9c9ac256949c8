/*
 * Shows the list of geometry categories read from a bundled database and opens a detail screen for
 * the tapped row, passing its title, its id and a fixed main id. On each start onCreate compares a
 * stored database version with dbVersion to decide whether the asset database must be copied
 * again, then opens the database, fills the list, counts the start and may offer a rating dialog.
 * Unless the stored purchase status is 1, it asks the consent library for the user's status. That
 * status either starts the ads SDK or shows a consent form, whose ad-free choice leads to the
 * purchase screen. Small SharedPreferences files hold the copy flag, the database version, the
 * purchase status and the open count.
 */
package com.velnelix.geometry;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import helpers.DatabaseHelper;
import helpers.ItemAdapter;
import helpers.ListItem;

public class MainActivity extends AppCompatActivity {

    /**
     * Created in onCreate if still null, and used there to copy, open and query the database.
     */
    DatabaseHelper dbHelper;
    ListView listView;
    /**
     * Rows shown in the list, replaced by loadCategories; itemClickListener reads it by position,
     * so it must be the same list the adapter holds.
     */
    List<ListItem> categories;
    /**
     * Set to 2 in onCreate before the list is loaded, then passed to the adapter and to the detail
     * screen as main_id.
     */
    int mainId;
    ItemAdapter categoryAdapter;

    /**
     * Version the bundled database is expected to have. onCreate compares it with the stored
     * version_no, and any difference, for example a stored 8 against 9, clears the copy flag so
     * the asset is copied again on that start.
     */
    int dbVersion = 9;

    boolean databaseCopied;
    /**
     * Kept in a field because onConsentFormLoaded must show the form that showConsentForm built.
     */
    ConsentForm consentForm;

    /**
     * Replaced each time showRateDialog runs; a single instance serves all four buttons of that
     * dialog.
     */
    View.OnClickListener rateClickListener;


    /**
     * Opens SelectedSubCatViewer for the tapped row. The position indexes categories, the same
     * list given to the adapter, so the title and id sent belong to the row that was shown.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            String title = categories.get(i).getTitle();
            int sub_id = categories.get(i).getId();

            Intent intent = new Intent(MainActivity.this, SelectedSubCatViewer.class);
            intent.putExtra("sub_title", title);
            intent.putExtra("sub_id", sub_id);
            intent.putExtra("main_id", mainId);

            MainActivity.this.startActivity(intent);

            // Applied right after startActivity, so the new screen slides in from the right and
            // this one slides out to the left.
            MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

        }
    };

    /**
     * Builds the consent form with personalized, non-personalized and ad-free choices; the form
     * appears only once loading finishes, through onConsentFormLoaded.
     */
    private void showConsentForm() {
        URL privacyUrl = null;

        try {
            // If the URL cannot be parsed, the trace is printed and the builder receives null.
            privacyUrl = new URL("https://privacy.example/home");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl);

        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {

                // Either ad choice starts the ads SDK; any other status, such as the ad-free
                // choice, opens the purchase screen instead.
                if (consentStatus.equals(ConsentStatus.PERSONALIZED)) {
                    initAds(true);
                } else if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                    initAds(false);
                } else {
                    Intent intent = new Intent(MainActivity.this, Activity_purchase.class);
                    MainActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onConsentFormError(String s) {

            }

            @Override
            public void onConsentFormLoaded() {
                // consentForm is assigned before load() is called below, so it is already set when
                // this callback runs.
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
     * Asks the consent library for the stored status of the listed publisher ids. The failure
     * callback does nothing, so in that case the ads SDK is started only if the user later opens
     * the form through the change_ad_pref menu item.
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

                // The region is read after the update has stored it. Outside the EU, ads always
                // start personalized, whatever status comes back.
                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    // UNKNOWN means no choice is stored yet, so the form is shown; a stored choice
                    // starts the SDK directly.
                    switch (consentStatus) {
                        case PERSONALIZED:
                            initAds(true);
                            break;
                        case NON_PERSONALIZED:
                            initAds(false);
                            break;
                        case UNKNOWN:
                            showConsentForm();
                            break;
                    }
                } else {
                    initAds(true);
                }

            }
        });
    }

    /**
     * Only starts the ads SDK, with an empty completion callback; no ad is requested on this
     * screen.
     */
    private void initAds(boolean isPersonalized) {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    /**
     * True when the system reports any active network, without checking that it is connected; in
     * this class it only decides whether the rate dialog may appear.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null;
    }

    public void showRateDialogIfDue() {

        // onCreate increments the counter just before this call, so the first two starts read 1
        // and 2, and the third reads 3, the first value that shows the dialog when a network is
        // present.
        int app_open_count = getAppOpenCount();

        // 10000 marks that the rate dialog should never be shown again
        if (app_open_count == 10000) {
            return;
        }

        if (app_open_count > 2 && isNetworkAvailable()) {
            showRateDialog();
        }
    }

    /**
     * Any exception from copyFromAssets is printed and swallowed, so onCreate carries on to
     * markCopyDone and openDatabase.
     */
    public void copyDatabase() {
        try {
            dbHelper.copyFromAssets();
            setDatabaseCopied(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads false until setDatabaseCopied(true) has stored the flag; the default covers a first
     * install.
     */
    public boolean isDatabaseCopied() {
        SharedPreferences sharedPreferences = getSharedPreferences("database_copy", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("already_copied", false);
    }

    /**
     * Returns 0 when nothing is stored, which differs from dbVersion (9), so a first start resets
     * the copy flag.
     */
    public int getDbVersion() {
        SharedPreferences sharedPreferences = getSharedPreferences("db_version", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("version_no", 0);
    }

    /**
     * 1 means purchased: onCreate then skips the consent request and onCreateOptionsMenu picks
     * menu_main. A missing value reads as 0, the unpurchased case.
     */
    public int getPurchaseStatus() {
        SharedPreferences sharedPreferences = getSharedPreferences("purchase_pref", Context.MODE_PRIVATE);
        int stat = sharedPreferences.getInt("purchase_stat", 0);
        return stat;
    }

    /**
     * Number of starts counted so far, or 10000 once the user has answered the rate dialog for
     * good; reads 0 on the first run.
     */
    public int getAppOpenCount() {
        SharedPreferences sp = getSharedPreferences("rate_dlg_pref", Context.MODE_PRIVATE);
        return sp.getInt("app_open_count", 0);
    }

    /**
     * Tries the market: URI first; if no activity can handle it, the same listing is opened over
     * http instead.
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

    public void setDatabaseCopied(Boolean stat) {
        SharedPreferences sharedPreferences = getSharedPreferences("database_copy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("already_copied", stat);
        // commit() writes synchronously, so onCreate reads the new value back a few lines later.
        editor.commit();
    }

    public void setDbVersion(int version) {
        SharedPreferences sharedPreferences = getSharedPreferences("db_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("version_no", version);
        editor.commit();
    }

    /**
     * Written by incrementAppOpenCount and by the rate dialog buttons; storing 10000 stops both
     * counting and prompting.
     */
    public void setAppOpenCount(int app_open_count) {
        SharedPreferences sp = getSharedPreferences("rate_dlg_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("app_open_count", app_open_count);
        editor.commit();
    }

    /**
     * Shows the custom rating dialog. A touch outside does not close it, so the user normally
     * picks one of the four buttons, each of which stores a new open count and dismisses the
     * dialog.
     */
    public void showRateDialog() {
        final Dialog rate_dlg = new Dialog(this);

        rate_dlg.setCanceledOnTouchOutside(false);
        rate_dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rate_dlg.setContentView(R.layout.alert_dlg_rate_app);

        Button btnYes = rate_dlg.findViewById(R.id.rate_alt_yes);
        Button btnRemindLater = rate_dlg.findViewById(R.id.rate_alt_remind_later);
        Button btnNo = rate_dlg.findViewById(R.id.rate_alt_no);
        Button btnAlreadyRated = rate_dlg.findViewById(R.id.rate_alt_already_rated);

        rateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rate_alt_yes:
                        // Yes, No and Already rated all store 10000, the value that ends counting
                        // and prompting.
                        MainActivity.this.setAppOpenCount(10000);
                        openPlayStore();
                        break;
                    case R.id.rate_alt_remind_later:
                        // Remind later stores 2: the next start increments it to 3, which again
                        // exceeds 2, so the dialog returns on that start if a network is active.
                        MainActivity.this.setAppOpenCount(2);
                        break;
                    case R.id.rate_alt_no:
                        MainActivity.this.setAppOpenCount(10000);
                        break;
                    case R.id.rate_alt_already_rated:
                        MainActivity.this.setAppOpenCount(10000);
                        break;
                    default:
                        // A click from any other view leaves the dialog open.
                        return;
                }
                rate_dlg.dismiss();
            }
        };

        btnYes.setOnClickListener(rateClickListener);
        btnRemindLater.setOnClickListener(rateClickListener);
        btnNo.setOnClickListener(rateClickListener);
        btnAlreadyRated.setOnClickListener(rateClickListener);

        rate_dlg.show();
    }

    /**
     * Replaces categories with the rows the helper returns for the given title and rebuilds the
     * adapter, so the click listener indexes the new list. listView, dbHelper and mainId must
     * already be set.
     */
    public void loadCategories(String title) {
        categories = dbHelper.queryItems(title);
        categoryAdapter = new ItemAdapter(MainActivity.this, categories, mainId);
        listView.setAdapter(categoryAdapter);
    }


    /**
     * Counts one start, except that 10000 is left alone, so the marker is not pushed past the
     * value the checks compare against.
     */
    public void incrementAppOpenCount() {
        int app_open_count = this.getAppOpenCount();
        if (app_open_count != 10000) {
            app_open_count++;
            setAppOpenCount(app_open_count);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_list);

        // A purchase status of 1 skips the consent request, so the ads SDK is not started.
        if (getPurchaseStatus() == 1) {

        } else {
            requestConsentInfo();
        }


        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }

        // Must run before isDatabaseCopied is read, so that a version change resets the flag in
        // time for this start's copy check.
        if (getDbVersion() != dbVersion) {
            setDatabaseCopied(false);
            setDbVersion(dbVersion);
        }

        databaseCopied = isDatabaseCopied();

        // copyDatabase sets the flag only when the copy succeeded, so a failed copy is tried again
        // on the next start. After a success no further copy happens until dbVersion changes again.
        if (!databaseCopied) {
            copyDatabase();
            dbHelper.markCopyDone();
        }

        if (dbHelper != null) {
            // The database is opened only after the copy check and any copy have run.
            dbHelper.openDatabase();
        }


        String title = getIntent().getStringExtra("cat_title");

        // Must be set before loadCategories, which passes it to the adapter.
        mainId = 2;

        getSupportActionBar().setTitle("Geometry Formula & Practice");

        listView = findViewById(R.id.sub_list_view);

        if (dbHelper == null) {
            dbHelper = new DatabaseHelper(this);
        }

        categories = new ArrayList<>();

        loadCategories("geometry");

        listView.setOnItemClickListener(itemClickListener);


        // The count is raised before the due check, so the check already includes this start.
        incrementAppOpenCount();
        showRateDialogIfDue();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        if (getPurchaseStatus() == 1) {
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

        // The checks are separate ifs, and each id matches at most one of them; every click still
        // reaches super at the end.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        if (id == R.id.action_rate) {
            // A non-cancelable prompt, so only Continue, which opens the store listing, or Cancel
            // closes it.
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
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey this is a helpul app for Geometry. Install it at: https://play.google.com/store/apps/details?id=" + getPackageName());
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
        // Two menu ids share the feedback action; a chooser lets the user pick the mail app.
        if (id == R.id.action_msg || id == R.id.action_feedback) {
            Intent nativeEmailSender = new Intent(Intent.ACTION_SEND);
            nativeEmailSender.setType("text/email");
            nativeEmailSender.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mathapp.example"});
            nativeEmailSender.putExtra(Intent.EXTRA_SUBJECT, "Geometry Formula Feedback");
            startActivity(Intent.createChooser(nativeEmailSender, "Choose Email App:"));
        }

        if (id == R.id.rmv_ad || id == R.id.rmv_ad_visible) {
            Intent intent = new Intent(this, Activity_purchase.class);
            startActivity(intent);
        }


        // Lets the user change the consent choice at any time by showing the form again.
        if (id == R.id.change_ad_pref) {
            showConsentForm();
        }

        return super.onOptionsItemSelected(item);
    }
}
