// Stand-in for the Facebook Audience Network SDK (not served): loads nothing, reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** The ad-choices badge; draws nothing. */
public class AdChoicesView extends View {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
