package smart.booster.antivirus.ads;

import android.view.View;

import com.google.android.gms.ads.formats.NativeContentAd;

import smart.booster.antivirus.util.Logger;

/**
 * Content-ad callback that marks the controller loaded and binds the ad.
 */
class AdDisplayController$5 implements NativeContentAd.OnContentAdLoadedListener {
    final AdDisplayController controller;

    AdDisplayController$5(AdDisplayController controller) {
        this.controller = controller;
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        // A null ad is ignored, leaving the load flags untouched.
        if (contentAd != null) {
            Logger.d("Advertisement", "admob advanced - content ad loaded");
            controller.host.onAdLoaded();
            controller.adLoaded = true;
            controller.admobAdLoaded = true;
            controller.lastAdLoadedTime = System.currentTimeMillis();
            controller.admobContainer.setVisibility(View.VISIBLE);
            controller.bindContentAd(contentAd);

            controller.host.onAdShow();
        }
    }
}
