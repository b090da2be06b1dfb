// Stand-in for the Google Mobile Ads SDK (not served): loads nothing, reports no fill.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** Layout root for a content ad; with no ad ever loaded, the asset views are not tracked. */
public class NativeContentAdView extends FrameLayout {

    public NativeContentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setLogoView(View view) {
    }

    public void setImageView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
