// Stand-in for the Google Mobile Ads SDK (not served): loads nothing, reports no fill.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
