// Stand-in for the Consent SDK (com.google.ads.consent; not served here, ad services are not rebuilt).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    /**
     * Never called by the ConsentInformation here.
     */
    void onFailedToUpdateConsentInfo(String reason);
}
