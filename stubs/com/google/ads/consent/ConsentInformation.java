// Stand-in for the Consent SDK (com.google.ads.consent; not served here, ad services are not rebuilt): the user's consent status and
// region, kept in the app's preferences. Outside the EEA (the default) unless set with
// setDebugGeography; the request location is known only once an update has stored it, and reads
// as outside the EEA before. The status is UNKNOWN until setConsentStatus. Answers after the call
// returns.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void setDebugGeography(DebugGeography debugGeography) {
        prefs.edit().putString("geography", debugGeography.name()).commit();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return prefs.getBoolean("in_eea", false);
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        prefs.edit().putString("status", consentStatus.name()).commit();
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name()));
    }

    /**
     * The publisherIds are ignored and nothing is fetched; the EEA flag comes only from the stored
     * debug geography and the stored status is handed back unchanged, while the library asks the
     * consent server.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        prefs.edit().putBoolean("in_eea", DebugGeography.DEBUG_GEOGRAPHY_EEA.name()
                .equals(prefs.getString("geography", null))).commit();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }
}
