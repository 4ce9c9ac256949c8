// Stand-in for Google Mobile Ads: a banner view that shows nothing. A load succeeds while some network is active and
// fails with a network error otherwise, reported to the listener after loadAd returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.google.ads.mediation.admob.AdMobAdapter;

public class AdView extends View {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No ad size or unit id is checked here, while the library's loadAd throws
     * IllegalStateException when either is missing; only an active network decides success.
     */
    public void loadAd(AdRequest adRequest) {
        Log.i("Ads", "banner request, AdMob extras " + adRequest.getNetworkExtrasBundle(AdMobAdapter.class));
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        final LoadAdError error = cm.getActiveNetworkInfo() != null ? null : new LoadAdError(2, "Network error");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (error == null) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }
}
