package smart.booster.antivirus.ads;

import com.google.android.gms.ads.AdListener;

import java.util.HashMap;
import java.util.Map;

import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.monitor.Analytics;

/**
 * Listener for AdMob advanced ads.
 */
class AdDisplayController$6 extends AdListener {
    final AdDisplayController controller;

    AdDisplayController$6(AdDisplayController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdLoaded() {
    }

    /**
     * Failures are only logged.
     */
    @Override
    public void onAdFailedToLoad(int i) {
        Logger.d("Advertisement", "admob advanced load fail: " + i);
    }

    /**
     * Opening the ad counts as a click.
     */
    @Override
    public void onAdOpened() {
        controller.host.onAdClicked(controller.admobActive);
        if (controller.host.shouldLogClickTime()) {
            Map<String, String> param = new HashMap<>();
            param.put("key", "" + (System.currentTimeMillis() - controller.lastAdLoadedTime));
            Analytics.logEvent("结果页广告被点击的时长", param);
        }
    }
}
