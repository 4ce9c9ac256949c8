// Stand-in for the Consent SDK (com.google.ads.consent; not served here, ad services are not rebuilt): where the stand-in places the user.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED, DEBUG_GEOGRAPHY_EEA, DEBUG_GEOGRAPHY_NOT_EEA
}
