/*
 * Shows the geometry topic list as the app's main list screen and runs the start-up work around
 * it. onCreate first checks the stored purchase status: unless it is 1, it starts the consent flow
 * and the ads SDK. It then recopies the bundled database when the stored version number differs
 * from databaseVersion, opens the database and fills the ListView through loadItems. Last, it
 * updates the launch counter that drives the rating prompt. Small SharedPreferences files keep the
 * state that lasts between launches: the copy flag, the database version, the launch count and the
 * purchase status. Tapping a row starts SelectedItemViewerActivity with that row's title and id
 * plus mainId.
 */
package com.velnelix.geometry;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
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

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;

import helpers.AdTracker;
import helpers.DatabaseHelper;
import helpers.ItemAdapter;
import helpers.ListItem;

public class MainActivity_ItemList extends AppCompatActivity {

    /**
     * Rows currently shown, as ListItem objects. loadItems replaces this list and the adapter
     * together, so a ListView position indexes the same entry here.
     */
    List items;
    DatabaseHelper database;
    ItemAdapter adapter;
    ListView listView;
    /**
     * Category id passed both to the ItemAdapter and, as the main_id extra, to the viewer.
     * onCreate fixes it at 2.
     */
    int mainId;

    /**
     * Expected version of the bundled database. When it differs from the number stored under
     * db_version, onCreate clears the copy flag so the assets are copied again. For example, a
     * stored 10 against 11 forces one recopy, after which 11 is stored and later launches skip the
     * copy.
     */
    int databaseVersion = 11;
    boolean alreadyCopied;

    /**
     * Starts the Mobile Ads SDK. The completion callback is empty, so nothing here waits for
     * initialization to finish.
     */
    private void initMobileAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * True whenever the system reports any active network; it does not test whether that network
     * reaches the internet. Used only to hold back the rating prompt when offline.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        //Check if we have an active network or not.
        return connectivityManager.getActiveNetworkInfo() != null;
    }


    //Consent Form for AdMob

    private ConsentForm consentForm;
    /**
     * Set by requestConsentInfo before any form is loaded and read by the load and dismiss
     * callbacks, so loadConsentForm depends on requestConsentInfo having run first.
     */
    private ConsentInformation consentInformation;

    /**
     * Loads the consent form and shows it only while the status is REQUIRED. Each dismissal calls
     * this method again, so the form keeps returning until the status is no longer REQUIRED. From
     * then on the loaded form is kept but not shown.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm loadedConsentForm) {
                consentForm = loadedConsentForm;
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(MainActivity_ItemList.this, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            consentInformation.getConsentStatus();
                            loadConsentForm();
                        }
                    });
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError formError) {


            }
        });

    }


    /**
     * Opens this app's store page through the market: scheme. If no app handles that scheme, it
     * falls back to the web address in a browser.
     */
    public void openPlayStore() {
        Uri uri;
        uri = Uri.parse("market://details?id=" + this.getPackageName());

        Intent goToMarket;
        goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store page out of the history once the user leaves it.
        // MULTIPLE_TASK with NEW_DOCUMENT opens it in its own task.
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
     * commit writes synchronously, so the flag is stored before onCreate goes on to open the
     * database.
     */
    public void saveAlreadyCopied(Boolean alreadyCopied) {
        SharedPreferences preferences = getSharedPreferences("database_copy", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("already_copied", alreadyCopied);
        editor.commit();
    }

    public void saveDbVersion(int versionNo) {
        SharedPreferences preferences = getSharedPreferences("db_version", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("version_no", versionNo);
        editor.commit();
    }


    /**
     * Stores the launch counter read by incrementAppOpenCount and maybeShowRateDialog. The value
     * 10000 switches the rating prompt off.
     */
    public void saveAppOpenCount(int appOpenCount) {
        SharedPreferences prefs = this.getSharedPreferences(
                "rate_dlg_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("app_open_count", appOpenCount);
        editor.commit();
    }

    View.OnClickListener rateClickListener;

    /**
     * Custom rating dialog with four buttons sharing one listener. Touching outside does not close
     * it, so a tap outside leaves it open until a button is picked.
     */
    public void showRateDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_dlg_rate_app);

        Button btnYes = dialog.findViewById(R.id.rate_alt_yes);
        Button btnRemindLater = dialog.findViewById(R.id.rate_alt_remind_later);
        Button btnNo = dialog.findViewById(R.id.rate_alt_no);
        Button btnAlreadyRated = dialog.findViewById(R.id.rate_alt_already_rated);

        rateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 10000 stops the rating prompt for good
                switch (v.getId()) {
                    case R.id.rate_alt_yes:
                        saveAppOpenCount(10000);
                        openPlayStore();
                        dialog.dismiss();
                        break;
                    // Setting the count to 2 means the next launch raises it to 3, which passes
                    // the greater-than-2 test in maybeShowRateDialog. The prompt therefore returns
                    // on the next launch that has a network.
                    case R.id.rate_alt_remind_later:
                        saveAppOpenCount(2);
                        dialog.dismiss();
                        break;
                    case R.id.rate_alt_no:
                        saveAppOpenCount(10000);
                        dialog.dismiss();
                        break;

                    case R.id.rate_alt_already_rated:
                        saveAppOpenCount(10000);
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        btnYes.setOnClickListener(rateClickListener);
        btnRemindLater.setOnClickListener(rateClickListener);
        btnNo.setOnClickListener(rateClickListener);
        btnAlreadyRated.setOnClickListener(rateClickListener);

        dialog.show();
    }

    /**
     * Runs the search against the database and rebuilds the adapter on each call, so the items
     * field, the adapter and the list all hold the same result.
     */
    public void loadItems(String search) {
        items = database.queryItems(search);
        adapter = new ItemAdapter(this, items, mainId);
        listView.setAdapter(adapter);
    }


    /**
     * The 10000 check keeps the "stop asking" value from being raised further. Example: a fresh
     * install reads 0 and stores 1 on its first launch.
     */
    public void incrementAppOpenCount() {
        int counter = getAppOpenCount();
        if (counter == 10000)
            return;
        ++counter;
        saveAppOpenCount(counter);
    }

    /**
     * onCreate calls this after incrementAppOpenCount, so the check sees the already raised count.
     * Launches 1 and 2 store 1 and 2 and show nothing; launch 3 stores 3 and shows the dialog if a
     * network is active. The count keeps rising on later launches, so the dialog reappears on each
     * one until a button sets the count to 10000 or 2.
     */
    public void maybeShowRateDialog() {
        int counter = getAppOpenCount();
        if (counter == 10000)
            return;
        if (counter > 2 && isNetworkAvailable()) {
            showRateDialog();
        }
    }

    /**
     * Any exception is printed and swallowed, so onCreate carries on, and already_copied is saved
     * only after a successful copy.
     */
    public void copyDatabase(){
        try {
            database.copyFromAssets();
            saveAlreadyCopied(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the consent SDK for the current consent status, with the user not marked as under the
     * age of consent. On success, and only if a form is available, it continues into
     * loadConsentForm.
     */
    public void requestConsentInfo() {
        ConsentRequestParameters debugRequest = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false).build();

        this.consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(this, debugRequest,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadConsentForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {

                    }
                });
    }

    /**
     * Defaults to false, so a fresh install with no stored flag copies the database.
     */
    public boolean isAlreadyCopied() {
        SharedPreferences preferences = getSharedPreferences("database_copy", Context.MODE_PRIVATE);
        return preferences.getBoolean("already_copied", false);
    }

    /**
     * Defaults to 0, which never equals databaseVersion, so the first launch resets the copy flag
     * and stores the version.
     */
    public int getSavedDbVersion() {
        SharedPreferences preferences = getSharedPreferences("db_version", Context.MODE_PRIVATE);
        return preferences.getInt("version_no", 0);
    }

    /**
     * 1 means ads were bought away. Any other value, including the default 0 when nothing is
     * stored, keeps ads on.
     */
    public int getPurchaseStatus() {
        SharedPreferences prefs = getSharedPreferences(
                "purchase_pref", Context.MODE_PRIVATE);
        int stat = prefs.getInt("purchase_stat", 0);
        return stat;
    }

    public int getAppOpenCount() {
        SharedPreferences prefs = this.getSharedPreferences(
                "rate_dlg_pref", Context.MODE_PRIVATE);
        return prefs.getInt("app_open_count", 0);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Order matters here. The database helper must exist before the version check and the copy,
     * the copy must run before openDatabase, and the ListView must be found before loadItems sets
     * its adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_list_viewer);

        int adPurchased = getPurchaseStatus();
        if (adPurchased != 1) {
            requestConsentInfo();   // Consent form for ads
            initMobileAds();        // AdMob initialization
        }

        if (database==null) {
            database = new DatabaseHelper(this);
        }

        // A changed version clears the copy flag and records the new number in the same step, so
        // the recopy is triggered once per version change.
        if(getSavedDbVersion() != databaseVersion) {
            saveAlreadyCopied(false);
            saveDbVersion(databaseVersion);
        }

        alreadyCopied = isAlreadyCopied();
        // The copy happens before openDatabase and sets the flag only when it succeeds, so the copy
        // runs once per database version and a failed one is retried on the next launch.
        if (!alreadyCopied) {
            copyDatabase();
            database.markCopyDone();
        }

        if (database != null) {
            database.openDatabase();
        }

        Intent intent = getIntent();
        String title = intent.getStringExtra("cat_title");
        mainId = 2;

        getSupportActionBar().setTitle("Geometry Formula & Practice");

        listView = findViewById(R.id.sub_list_view);

        if (database == null) {
            database = new DatabaseHelper(this);
        }
        items = new ArrayList();
        loadItems("geometry");

        listView.setOnItemClickListener(itemClickListener);
        // Runs on each creation of this activity, so every start of this screen counts as a
        // launch.
        incrementAppOpenCount();
        maybeShowRateDialog();

    }

    /**
     * Users with purchase status 1 get menu_main and everyone else gets menu_main1. Both branches
     * return true, so the menu is shown in either case.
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

    /**
     * Each id is tested by a separate if rather than else-if, and the method always ends by
     * passing the item to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            onBackPressed();
        }

        // Asks first and opens the store only on Continue. Because the dialog is not cancelable,
        // back and outside touches do not close it; only its buttons do.
        if (id == R.id.action_rate) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity_ItemList.this);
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
            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey this is a helpul app for Geometry. Install it at: https://play.google.com/store/apps/details?id=" + getPackageName());
            sendIntent.setType("text/plain");
            startActivity(sendIntent);
        }

        if (id == R.id.action_more_apps) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
        }

        // Both menu ids send the same email intent. The chooser lets the user pick the mail app.
        if (id == R.id.action_msg || id == R.id.action_feedback) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/email");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@developer.example" });
            i.putExtra(Intent.EXTRA_SUBJECT, "Geometry Formula Feedback");
            startActivity(Intent.createChooser(i, "Choose Email App:"));
        }

        // Both remove-ads entries open the purchase screen.
        if (id == R.id.rmv_ad || id == R.id.rmv_ad_visible) {
            startActivity(new Intent(MainActivity_ItemList.this, Activity_purchase.class));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Reads the tapped row by position from items. This matches the adapter's rows because
     * loadItems builds both from the same list.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String subTitle = ((ListItem)items.get(position)).getTitle();
            int subId = ((ListItem)items.get(position)).getId();

            AdTracker adTracker = new AdTracker();
            // Records event code 0 on each row tap. The viewer records code 1 when an interstitial
            // is dismissed.
            adTracker.recordEvent(0);

            // The extra keys sub_title, sub_id and main_id are the ones SelectedItemViewerActivity
            // reads in its onCreate.
            Intent intent = new Intent(MainActivity_ItemList.this, SelectedItemViewerActivity.class);
            intent.putExtra("sub_title", subTitle);
            intent.putExtra("sub_id", subId);

            intent.putExtra("main_id", mainId);
            startActivity(intent);
            // Slide animation for entering the viewer. The viewer uses the reverse pair when going
            // back.
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    };



}
