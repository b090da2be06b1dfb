// Stand-in for the Google Mobile Ads SDK (not served): loads nothing, reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

/** An empty frame, like AdView: no ad is ever loaded into it. */
public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
