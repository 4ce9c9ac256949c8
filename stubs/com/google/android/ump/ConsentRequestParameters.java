// Stand-in for the User Messaging Platform (com.google.android.ump; not served here, ad services are not rebuilt).
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        /**
         * Ignores the flag, unlike UMP, which sends it.
         */
        public Builder setTagForUnderAgeOfConsent(boolean underAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
