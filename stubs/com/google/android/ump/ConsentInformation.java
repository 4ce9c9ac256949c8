// Stand-in for the User Messaging Platform (com.google.android.ump; not served here, ad services are not rebuilt): the consent status, kept in the
// app's preferences. An update makes it REQUIRED for a user in the EEA (as the Consent SDK
// stand-in's debug geography places the user) until a shown form leaves it OBTAINED, NOT_REQUIRED
// elsewhere.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final SharedPreferences prefs;

    ConsentInformation(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("ump_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * The params are ignored and failureListener is never called, while the library reports
     * request failures through it.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        if (getConsentStatus() != ConsentStatus.OBTAINED) {
            boolean eea = "DEBUG_GEOGRAPHY_EEA".equals(activity.getSharedPreferences("consent_stand_in",
                    Context.MODE_PRIVATE).getString("geography", null));
            setConsentStatus(eea ? ConsentStatus.REQUIRED : ConsentStatus.NOT_REQUIRED);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                successListener.onConsentInfoUpdateSuccess();
            }
        });
    }

    public int getConsentStatus() {
        return prefs.getInt("status", ConsentStatus.UNKNOWN);
    }

    /**
     * Always true here; the library answers whether a form is configured for the app.
     */
    public boolean isConsentFormAvailable() {
        return true;
    }

    void setConsentStatus(int status) {
        prefs.edit().putInt("status", status).commit();
    }
}
