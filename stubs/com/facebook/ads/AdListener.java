// Stand-in for the Facebook Audience Network SDK (not served): loads nothing, reports no fill.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
