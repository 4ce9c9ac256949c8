/*
 * Writes each event number to the info log under the tag AdTracker, where the ad tests read it
 * back.
 */
package helpers;

import android.util.Log;

/**
 * Records ad-related events in the app's log: 0 when a list item is opened, 1 when an
 * interstitial is dismissed.
 */
public class AdTracker {

    public void recordEvent(int event) {
        Log.i("AdTracker", "event " + event);
    }
}
