// Stand-in for the Google Mobile Ads SDK (not served): loads nothing, reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

/** Never loads, so it is never shown. */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
