/*
 * Builds a vertical column of tappable text cards on a result screen. Each card suggests another
 * feature and hands that feature's start intent back to the caller. prepareContent stores the
 * activity, the feature shown now, the back-to-main flag and the listener. fillCards then rebuilds
 * every card from scratch, and prepareAdView repeats that rebuild later with the same stored
 * state. A feature card builds its intent only when tapped, while the SmartLock card sets a
 * preference itself and removes its own card.
 */
package smart.booster.antivirus.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.booster.antivirus.R;
import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.CoolerActivity;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.homecard.BoostCardPage;
import smart.booster.antivirus.homecard.JunkCleanCard;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.BatteryUtils;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.ScreenUtil;

/**
 * Result-page cards that offer the other features: one card for each feature that is not optimal
 * now, plus a SmartLock card while the quick-charging screen is off. Feature ids: 1 junk clean,
 * 2 boost, 8 battery save, 16 cooler, 32 Wi-Fi scan, 64 security scan.
 */
public class FeatureFillView extends LinearLayout {
    /**
     * Intent extra with the id of the feature an activity was opened for.
     */
    public static final String EXTRA_FEATURE_ID = "feature_id";

    /**
     * The view never starts the activity itself; it passes the feature id and a ready intent, and
     * the implementer decides how to start it.
     */
    public interface FeatureSelectListener {
        void onFeatureSelected(int featureId, Intent intent);
    }

    /**
     * Stays null until prepareContent runs, which is what prepareAdView checks before rebuilding.
     */
    private Activity activity;
    private int currentFeature;
    private boolean backToMain;
    private FeatureSelectListener listener;
    /**
     * Reset at each rebuild and set when the SmartLock card is added; tapping that card removes
     * the card but leaves this flag true.
     */
    private boolean smartLockShown = false;

    public FeatureFillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * The current feature comes from the activity's intent; security when it has none.
     */
    public int prepareContent(Activity activity, boolean backToMain, FeatureSelectListener listener) {
        // With no extra the default 64 applies, and fillCards then leaves out the security card.
        return prepareContent(activity, activity.getIntent().getIntExtra(EXTRA_FEATURE_ID, 64), backToMain, listener);
    }

    /**
     * Returns the number of cards.
     */
    public int prepareContent(Activity activity, int currentFeature, boolean backToMain, FeatureSelectListener listener) {
        this.activity = activity;
        this.currentFeature = currentFeature;
        this.backToMain = backToMain;
        this.listener = listener;
        // The result is the child count after the rebuild, so 0 means no card was added.
        return fillCards();
    }

    /**
     * Called before the cards come into view in place of the ad: rebuilds them, since a feature
     * may have been used in the meantime.
     */
    public void prepareAdView() {
        // Without a prior prepareContent the activity and listener are still null, so the rebuild
        // is skipped.
        if (activity != null) {
            fillCards();
        }
    }

    public boolean hasShowSmartLock() {
        return smartLockShown;
    }

    private int fillCards() {
        // Each rebuild starts from an empty column, so repeated calls never duplicate cards.
        removeAllViews();
        smartLockShown = false;

        if (currentFeature != 1 && !JunkCleanCard.isOptimal()) {
            addFeatureCard(1, R.string.page_junk_clean, R.drawable.ico_notify_cleaner, JunkCleanActivity.class);
        }
        // 1800000 ms is 30 minutes, so a boost stored at 10:00 brings the card back from 10:30;
        // with no stored time the default 0 makes the gap large enough to show it.
        if (currentFeature != 2 && System.currentTimeMillis() - PrefsHelper.getLong("last_boost_time", 0) >= 1800000L) {
            addFeatureCard(2, R.string.boost_page, R.drawable.ico_notify_boost, ShortcutActivity.class);
        }
        if (currentFeature != 8 && !BoostCardPage.isOptimalForBatterySave()) {
            addFeatureCard(8, R.string.page_battery_save, R.drawable.ico_notify_battery, BatterySaveActivity.class);
        }
        if (currentFeature != 16 && !BoostCardPage.isOptimalForCpuCooler()) {
            addFeatureCard(16, R.string.toolbar_cpu, R.drawable.ico_notify_temperature, CoolerActivity.class);
        }
        // Both 32 and 64 hide this card, and the card itself carries id 64; it appears only when
        // the stored last-scan time is not today.
        if (currentFeature != 32 && currentFeature != 64 && !DateUtil.isToday(PrefsHelper.getLong("last_security_scan", 0))) {
            addFeatureCard(64, R.string.page_security_scan, R.drawable.ico_notify_security, SecurityScanActivity.class);
        }
        // Unlike the feature cards, this one depends only on the preference and not on
        // currentFeature.
        if (!PrefsHelper.getBoolean("quick_charging_enable", false)) {
            final TextView card = addCard(R.string.feature_fill_smart_lock, R.drawable.ico_notify_battery);
            card.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsHelper.setBoolean("quick_charging_enable", true);
                    Analytics.logEvent("SmartLock开启-结果页");
                    // Only this card is removed; the other cards stay in place.
                    removeView(card);
                }
            });
            smartLockShown = true;
        }
        // The column holds only the cards added above, so this equals the card count.
        return getChildCount();
    }

    private void addFeatureCard(final int featureId, int titleRes, int iconRes, final Class activityClass) {
        addCard(titleRes, iconRes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source label joins a fixed prefix with the feature id, so the cooler card's
                // label ends in 16.
                Intent intent = IntentUtil.createActivityStartIntentWithFrom(activity, activityClass, "结果页-" + featureId);
                intent.putExtra("back_to_main", backToMain);
                // Only the cooler card carries the device temperature, read at the moment of the
                // tap.
                if (featureId == 16) {
                    intent.putExtra("org_temperature", BatteryUtils.getDeviceTemperature(activity));
                }
                // The listener set by prepareContent is used here, so it has to be non-null before
                // any card is tapped.
                listener.onFeatureSelected(featureId, intent);
            }
        });
    }

    private TextView addCard(int titleRes, int iconRes) {
        TextView card = new TextView(getContext());
        card.setText(titleRes);
        card.setGravity(Gravity.CENTER_VERTICAL);
        card.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        // A 16 dp gap between icon and text and 16 dp padding on every side are converted to
        // pixels for the current density.
        card.setCompoundDrawablePadding(ScreenUtil.dp2Px(16));
        card.setPadding(ScreenUtil.dp2Px(16), ScreenUtil.dp2Px(16), ScreenUtil.dp2Px(16), ScreenUtil.dp2Px(16));
        // Each card fills the width and is as tall as its text plus padding.
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return card;
    }
}
