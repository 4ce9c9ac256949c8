/*
 * Robolectric tests of banner and interstitial behaviour, driven through AppFlow. Each check reads
 * the messages logged under the tags Ads and AdTracker. Consent is set through the consent SDK's
 * debug geography and stored status before a screen opens. Purchase state is set through
 * purchase_pref.
 */
package com.velnelix.geometry;

import static com.velnelix.geometry.AppFlow.idle;
import static com.velnelix.geometry.AppFlow.logs;
import static com.velnelix.geometry.AppFlow.nextStarted;
import static com.velnelix.geometry.AppFlow.openCategory;
import static com.velnelix.geometry.AppFlow.openPractice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() {
        // backPressCount is static, so it survives between tests in one process. Resetting it
        // keeps each test's back-press sequence starting from 0.
        SelectedItemViewerActivity.backPressCount = 0;
    }

    /**
     * Forces the EEA path and stores the status as an answer already given, so screens opened
     * afterwards act on that stored choice.
     */
    private void inEea(ConsentStatus status) {
        ConsentInformation.getInstance(app).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        ConsentInformation.getInstance(app).setConsentStatus(status);
    }

    @Test
    public void outsideTheEeaTheBannerLoadsPersonalizedAndBackShowsTheInterstitial() {
        SelectedSubCatViewer viewer = openCategory(0);
        assertEquals(View.VISIBLE, viewer.adView.getVisibility());
        // Outside the EEA the single banner request carries no AdMob extras bundle.
        assertEquals(Arrays.asList("banner request, AdMob extras null"), logs("Ads"));

        viewer.onBackPressed();
        idle();
        // The banner request is message 0, so the interstitial is the next Ads message. After
        // showing, the viewer's interstitialAd is expected to be null.
        assertEquals("interstitial shown", logs("Ads").get(1));
        assertNull(viewer.interstitialAd);
    }

    @Test
    public void inTheEeaTheStoredChoicePicksTheAdMode() {
        inEea(ConsentStatus.NON_PERSONALIZED);
        openCategory(0);
        assertEquals(Arrays.asList("banner request, AdMob extras Bundle[{npa=1}]"), logs("Ads"));
    }

    @Test
    public void inTheEeaAnUnknownStatusOpensTheFormWhichWithoutAChoiceOpensThePurchaseScreen() {
        inEea(ConsentStatus.UNKNOWN);
        MainActivity main = AppFlow.start();
        // With status UNKNOWN, the form gives no choice here, so the app opens the purchase screen
        // instead of loading ads. This happens at launch and again on the category screen.
        assertEquals(Activity_purchase.class.getName(), nextStarted(main));

        main.listView.performItemClick(null, 0, 0);
        SelectedSubCatViewer viewer = AppFlow.follow(main, SelectedSubCatViewer.class);
        assertEquals(Activity_purchase.class.getName(), nextStarted(viewer));
        assertNull(viewer.adView);
    }

    @Test
    public void changeAdPreferenceOpensTheFormWhoseChoiceLoadsAdsOrElseOpensThePurchaseScreen() {
        MainActivity main = AppFlow.start();
        shadowOf(main).clickMenuItem(R.id.change_ad_pref);
        idle();
        // Outside the EEA the form again gives no choice, so the menu item ends on the purchase
        // screen.
        assertEquals(Activity_purchase.class.getName(), nextStarted(main));

        SelectedSubCatViewer viewer = openCategory(3);
        inEea(ConsentStatus.NON_PERSONALIZED);
        shadowOf(viewer).clickMenuItem(R.id.change_ad_pref);
        idle();
        // After switching to the EEA with NON_PERSONALIZED stored, the same menu item reloads the
        // banner. That request is the second Ads message, after the one logged when the screen
        // opened.
        assertEquals("banner request, AdMob extras Bundle[{npa=1}]", logs("Ads").get(1));
    }

    @Test
    public void withoutANetworkTheBannerIsGoneAndNoInterstitialLoads() {
        // Clearing the active network makes every network check report offline before the screen
        // is built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity_Practice_Viewer practice = openPractice(1, 0);
        assertEquals(View.GONE, practice.adView.getVisibility());

        practice.onBackPressed();
        idle();
        // No AdTracker message means no interstitial was dismissed on back.
        assertEquals(Collections.emptyList(), logs("AdTracker"));
    }

    @Test
    public void practiceAndItemViewersShowTheInterstitialOnTheFirstAndEveryFourthBack() {
        int shown = 0;
        // Five back presses from fresh practice screens. "First and every fourth" means presses 1
        // and 5, giving 2 shows and two "event 1" messages.
        for (int back = 1; back <= 5; back++) {
            Activity_Practice_Viewer practice = openPractice(0, 1);
            assertEquals(View.VISIBLE, practice.adView.getVisibility());
            practice.onBackPressed();
            idle();
            // A null interstitialAd after back counts as a shown ad.
            shown += practice.interstitialAd == null ? 1 : 0;
        }
        assertEquals(Arrays.asList("event 1", "event 1"), logs("AdTracker"));
        assertEquals(2, shown);

        SelectedItemViewerActivity viewer = AppFlow.open(SelectedItemViewerActivity.class,
                new Intent(app, SelectedItemViewerActivity.class).putExtra("main_id", 2).putExtra("sub_id", 4));
        assertEquals(View.VISIBLE, viewer.adView.getVisibility());
        viewer.onBackPressed();
        idle();
        // This first back from the item viewer adds no event.
        assertEquals(Arrays.asList("event 1", "event 1"), logs("AdTracker"));
        // Setting the static counter to 8 makes the next item-viewer back show an interstitial,
        // logging a third event.
        SelectedItemViewerActivity.backPressCount = 8;
        viewer = AppFlow.open(SelectedItemViewerActivity.class, new Intent(app, SelectedItemViewerActivity.class));
        viewer.onBackPressed();
        idle();
        assertEquals(3, logs("AdTracker").size());
    }

    @Test
    public void purchasedUsersGetNoConsentAndNoAds() {
        // purchase_stat 1 marks the app as bought. It is written before any screen opens, so the
        // first check already sees it.
        app.getSharedPreferences("purchase_pref", 0).edit().putInt("purchase_stat", 1).commit();
        inEea(ConsentStatus.UNKNOWN);

        SelectedSubCatViewer viewer = openCategory(0);
        viewer.onBackPressed();
        idle();

        assertNull(viewer.adView);
        // Even with UNKNOWN consent in the EEA, no form, banner or interstitial runs, so nothing
        // is logged under Ads.
        assertEquals(Collections.emptyList(), logs("Ads"));
    }

    @Test
    public void otherVersionsListShowsTheUmpFormWhileConsentIsRequired() {
        // The assertion reads the UMP SDK's consent information, a separate store from the one
        // inEea sets, and expects OBTAINED after the item list opens.
        inEea(ConsentStatus.UNKNOWN);
        AppFlow.open(MainActivity_ItemList.class, new Intent(app, MainActivity_ItemList.class));

        assertEquals(com.google.android.ump.ConsentInformation.ConsentStatus.OBTAINED,
                UserMessagingPlatform.getConsentInformation(app).getConsentStatus());
    }
}
