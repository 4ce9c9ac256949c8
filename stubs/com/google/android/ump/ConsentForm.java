// Stand-in for the User Messaging Platform (com.google.android.ump; not served here, ad services are not rebuilt): a form with no UI. Shown, it
// leaves the status OBTAINED and reports its dismissal after show returns.
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        // The status becomes OBTAINED without any user choice; in the library it follows the
        // user's answer.
        new ConsentInformation(activity).setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormDismissed(null);
            }
        });
    }
}
