// Stand-in for the Consent SDK (com.google.ads.consent; not served here, ad services are not rebuilt): a form with no UI. Shown, it
// opens and closes at once with the status the user holds (setConsentStatus; none: UNKNOWN).
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public class ConsentForm {

    private final Context context;
    private final ConsentFormListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConsentForm(Context context, ConsentFormListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormLoaded();
            }
        });
    }

    /**
     * Here show works without load and reports the stored status with adFree false, while the
     * library's form reports the user's choice.
     */
    public void show() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentFormOpened();
                listener.onConsentFormClosed(ConsentInformation.getInstance(context).getConsentStatus(), false);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private ConsentFormListener listener;

        /**
         * The privacy policy URL is ignored here; the library shows it in the form.
         */
        public Builder(Context context, URL privacyPolicyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * These options change nothing here; the library offers them as choices in the form.
         */
        public Builder withPersonalizedAdsOption() {
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            return this;
        }

        public Builder withAdFreeOption() {
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(context, listener);
        }
    }
}
