// Stand-in for the Facebook Audience Network SDK (not served): loads nothing, reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/** A native ad that never fills: its texts and images stay null. */
public class NativeAd implements Ad {
    private AdListener adListener;

    /** Media cache flags of loadAd. */
    public enum b_2 {
        d
    }

    public abstract static class Image {
        public abstract int getWidth();

        public abstract int getHeight();
    }

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Reports "no fill" to the listener set at this time, if any. */
    public void loadAd(b_2 cacheFlag) {
        if (adListener != null) {
            adListener.onError(this, new AdError("No fill"));
        }
    }

    public void unregisterView() {
    }

    public void registerViewForInteraction(View view) {
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdBody() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public Image getAdIcon() {
        return null;
    }

    public Image getAdCoverImage() {
        return null;
    }

    /** There is never an image to show, so the view is left as it is. */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }
}
