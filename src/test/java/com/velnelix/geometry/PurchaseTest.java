/*
 * Tests the purchase screen with a billing client whose answer code is set by answerWith before
 * the screen opens. The assertions show what each code leads to: 1 ends as cancelled, 0 completes
 * and acknowledges the purchase, 7 restores an owned purchase, and 3 reports a store problem. A
 * completed or restored purchase writes purchase_stat 1 to purchase_pref.
 */
package com.velnelix.geometry;

import static com.velnelix.geometry.AppFlow.idle;
import static com.velnelix.geometry.AppFlow.nextStarted;
import static com.velnelix.geometry.AppFlow.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import com.android.billingclient.api.BillingClient;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.DebugGeography;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void storeAnswersUnpaidAgain() {
        // The answer code persists between tests in one process, so it is set back to 1 after each
        // test.
        BillingClient.answerWith(1);
    }

    private static Activity_purchase openPurchase() {
        MainActivity main = start();
        shadowOf(main).clickMenuItem(R.id.rmv_ad);
        return AppFlow.follow(main, Activity_purchase.class);
    }

    private static int purchaseStat() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("purchase_pref", 0).getInt("purchase_stat", 0);
    }

    @Test
    public void buyingWithTheUnpaidStoreEndsCancelled() {
        Activity_purchase purchase = openPurchase();
        // Before any click, the button shows the price label.
        assertEquals("Remove Ad($0.99)", purchase.buyButton.getText().toString());

        purchase.buyButton.performClick();
        idle();

        assertEquals("Ad remove unsuccessful. You cancelled.", purchase.statusText.getText().toString());
        // A cancelled purchase leaves purchase_stat at its default of 0.
        assertEquals(0, purchaseStat());
    }

    @Test
    public void aPurchaseRemovesAdsAndRestartsTheApp() {
        BillingClient.answerWith(0);
        Activity_purchase purchase = openPurchase();

        purchase.buyButton.performClick();
        idle();

        assertEquals(1, purchaseStat());
        assertEquals("Your Ad Remove is successful. Enjoy ad free!", purchase.statusText.getText().toString());
        assertEquals("LET'S GO!", purchase.cancelButton.getText().toString());
        assertEquals(View.GONE, purchase.buyButton.getVisibility());
        // The purchase is acknowledged exactly once, logged with its product id.
        assertEquals(Arrays.asList("acknowledged com.geometry.remove_ad:1"), AppFlow.logs("BillingClient"));

        ConsentInformation.getInstance(purchase).setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        purchase.cancelButton.performClick();
        // The LET'S GO button restarts the app at MainActivity.
        Intent restart = shadowOf(purchase).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // Purchased: no consent form (which would open the purchase screen), no remove-ads items.
        MainActivity main = AppFlow.open(MainActivity.class, restart);
        assertNull(nextStarted(main));
        PopupMenu menu = new PopupMenu(main, main.listView);
        // The menu is inflated into a PopupMenu's menu so it can be inspected without a toolbar.
        // With rmv_ad dropped, action_feedback sits at index 3.
        main.onCreateOptionsMenu(menu.getMenu());
        assertNull(menu.getMenu().findItem(R.id.rmv_ad));
        assertEquals(R.id.action_feedback, menu.getMenu().getItem(3).getItemId());
    }

    @Test
    public void anAlreadyOwnedPurchaseIsRestored() {
        BillingClient.answerWith(7);
        Activity_purchase purchase = openPurchase();

        purchase.buyButton.performClick();
        idle();

        assertEquals(1, purchaseStat());
        assertEquals("You already removed ad. It is restored automatically. Enjoy ad free!",
                purchase.statusText.getText().toString());
    }

    @Test
    public void anUnavailableStoreIsReportedAndBuyRetries() {
        BillingClient.answerWith(3);
        Activity_purchase purchase = openPurchase();
        // The failure is reported as soon as the screen opens, before any click.
        assertEquals("Something was wrong! You can check your internet connection and try again.",
                purchase.statusText.getText().toString());

        // Switching back to code 1 lets buy reach the store again, and the button returns to its
        // price label.
        BillingClient.answerWith(1);
        purchase.buyButton.performClick();
        idle();

        assertEquals("Remove Ad($0.99)", purchase.buyButton.getText().toString());
    }
}
