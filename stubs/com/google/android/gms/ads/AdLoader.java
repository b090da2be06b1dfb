// Stand-in for the Google Mobile Ads SDK (not served): loads nothing, reports no fill.
package com.google.android.gms.ads;

public final class AdLoader {

    /** Nothing is loaded, so no native ad is ever delivered. */
    public void loadAd(AdRequest adRequest) {
    }
}
