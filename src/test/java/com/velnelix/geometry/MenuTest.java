/*
 * Tests the rate prompt and the options menu found on every screen. The prompt counter is
 * app_open_count in rate_dlg_pref: each start raises it, and the dialog comes on the third start.
 * The value 10000 stops it for good, while remind later puts it back to 2 so the next start shows
 * it again. The dialog needs an active network.
 */
package com.velnelix.geometry;

import static com.velnelix.geometry.AppFlow.nextStarted;
import static com.velnelix.geometry.AppFlow.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private static int openCount() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("rate_dlg_pref", 0).getInt("app_open_count", 0);
    }

    /**
     * Opens the screen three times. The dialog registry is cleared before the third open, so the
     * returned dialog, or null, comes from that start alone.
     */
    private static Dialog rateDialogOnThirdStart(Class<? extends Activity> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        AppFlow.open(screen, intent);
        AppFlow.open(screen, intent);
        ShadowDialog.reset();
        AppFlow.open(screen, intent);
        return ShadowDialog.getLatestDialog();
    }

    private static void setOpenCount(int count) {
        RuntimeEnvironment.getApplication().getSharedPreferences("rate_dlg_pref", 0).edit().putInt("app_open_count", count).commit();
    }

    @Test
    public void rateDialogComesOnTheThirdStartAndRemindLaterBringsItBack() {
        Dialog dialog = rateDialogOnThirdStart(MainActivity.class);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.rate_alt_remind_later).performClick();
        // Remind later sets the count back to 2, so the following start reaches 3 and shows the
        // dialog again.
        assertEquals(2, openCount());

        ShadowDialog.reset();
        MainActivity main = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_alt_yes).performClick();
        // Yes stops all future prompts and opens the store's market link for this package.
        assertEquals(10000, openCount());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.velnelix.geometry"), store.getData());

        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        // A start after 10000 shows no dialog and leaves the count unchanged.
        assertEquals(10000, openCount());
    }

    @Test
    public void rateDialogNoAndAlreadyRatedStopItTheBackKeyKeepsTheCount() {
        rateDialogOnThirdStart(MainActivity.class).onBackPressed();
        // Dismissing with the back key leaves the count at 3, the value set by the third start.
        assertEquals(3, openCount());

        for (int button : new int[]{R.id.rate_alt_no, R.id.rate_alt_already_rated}) {
            // With the count at 2, the next start is the third, so the dialog shows again for each
            // button tried.
            setOpenCount(2);
            ShadowDialog.reset();
            start();
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
            assertEquals(10000, openCount());
        }
    }

    @Test
    public void rateDialogNeedsANetwork() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, no dialog appears even on the third start.
        assertNull(rateDialogOnThirdStart(MainActivity.class));
    }

    @Test
    public void otherVersionsListHasTheSameRatePrompt() {
        rateDialogOnThirdStart(MainActivity_ItemList.class).findViewById(R.id.rate_alt_remind_later).performClick();
        // MainActivity_ItemList uses the same preference file, so remind later and no act on the
        // same counter.
        assertEquals(2, openCount());

        ShadowDialog.reset();
        AppFlow.open(MainActivity_ItemList.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_ItemList.class));
        ShadowDialog.getLatestDialog().findViewById(R.id.rate_alt_no).performClick();
        assertEquals(10000, openCount());
    }

    @Test
    public void everyScreensMenuOpensRateShareMoreAppsFeedbackAndRemoveAds() {
        // Covers five screens: main list, category, practice, item list and item viewer. The item
        // viewer is given the extras it reads.
        Activity[] screens = {start(), AppFlow.openCategory(0), AppFlow.openPractice(0, 0),
                AppFlow.open(MainActivity_ItemList.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity_ItemList.class)),
                AppFlow.open(SelectedItemViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelectedItemViewerActivity.class)
                        .putExtra("main_id", 2).putExtra("sub_id", 1).putExtra("sub_title", "Triangle"))};
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.action_rate);
            // The rate menu item shows an AlertDialog; its positive button opens a market: link.
            AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(((TextView) rate.findViewById(android.R.id.message)).getText().toString().startsWith("If you like this app"));
            rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppFlow.idle();
            assertEquals("market", shadowOf(screen).getNextStartedActivity().getData().getScheme());

            shadowOf(screen).clickMenuItem(R.id.action_share);
            Intent share = shadowOf(screen).getNextStartedActivity();
            assertEquals("text/plain", share.getType());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.velnelix.geometry"));

            shadowOf(screen).clickMenuItem(R.id.action_more_apps);
            assertEquals("/store/apps/developer", shadowOf(screen).getNextStartedActivity().getData().getPath());

            shadowOf(screen).clickMenuItem(R.id.action_msg);
            // The started intent wraps the email intent in EXTRA_INTENT, as a chooser does.
            Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("Geometry Formula Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

            shadowOf(screen).clickMenuItem(R.id.rmv_ad_visible);
            assertEquals(Activity_purchase.class.getName(), nextStarted(screen));

            shadowOf(screen).clickMenuItem(android.R.id.home);
            // Home finishes the screen.
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void rateOpensTheWebStoreWhenNoAppTakesMarketLinks() {
        MainActivity main = start();
        // With checkActivities on, startActivity throws when no activity resolves the intent. The
        // market link therefore fails, and only the registered browser can take the http link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.velnelix.geometry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

        main.openPlayStore();

        // openPlayStore falls back to the web store address for this package.
        assertEquals(web, shadowOf(main).getNextStartedActivity().getData());
    }
}
