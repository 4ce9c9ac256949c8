// Stand-in for Google Mobile Ads.
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    /**
     * Only toString is kept here, as code and message; the library's error also has getters.
     */
    public AdError(int code, String message) {
        this.message = code + ": " + message;
    }

    @Override
    public String toString() {
        return message;
    }
}
