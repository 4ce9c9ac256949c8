// Stand-in for Google Mobile Ads: the AdMob adapter class, whose name keys the "npa" network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
