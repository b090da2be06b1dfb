// Stand-in for the Google Mobile Ads SDK (not served): loads nothing, reports no fill.
package com.google.android.gms.ads;

public final class AdSize {

    /** Width and height in dp; nothing is ever drawn at this size, so they are not kept. */
    public AdSize(int widthDp, int heightDp) {
    }
}
