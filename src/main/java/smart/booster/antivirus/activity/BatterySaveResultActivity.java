/*
 * Shows the result screen after a battery-saving run: a headline value taken from the launching
 * intent, a list of feature cards and a loaded ad share one panel that slides up from the bottom.
 * Whichever comes first, the ad's show callback or a 1.5 s timer, claims the adShown flag and
 * reveals the panel once. The ad callback shows the ad and the timer shows the feature cards.
 * Clicking the ad with cards present defers work to onResume, which slides the ad away and then
 * shows the cards; with no cards the screen finishes after one second. EventBus FlagCount events
 * can close the screen once the chosen feature reports back.
 */
package smart.booster.antivirus.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.batterystats.core.BatteryUtils;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.model.holder.FlagCount;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.FeatureFillView;

public class BatterySaveResultActivity extends BaseActivity {

    private TextView valueText;

    private long batteryTime;
    private TextView extendByText;

    /**
     * Feature id chosen in the feature list; onEventMainThread compares it with incoming FlagCount
     * counts.
     */
    private int selectedFeature;

    /**
     * Set when the ad is clicked while feature cards exist, so that onResume, on return from the
     * ad, can swap the ad for the cards.
     */
    private boolean pendingAdReveal;

    private AdDisplayController adController;
    /**
     * Shared by onAdShow and the delayed reveal task so that only the first of them runs
     * showResultPanel.
     */
    private AtomicBoolean adShown = new AtomicBoolean(false);

    /**
     * Number of cards placed by FeatureFillView; zero makes the panel fall back to the ad and
     * makes an ad click end the screen.
     */
    private int featureCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_result);
        initViews();
        initAdController();
        scheduleFeatureReveal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after one use, so later resumes leave the panel alone.
        if (pendingAdReveal) {
            slideAdOffscreen(true);
            pendingAdReveal = false;
        }
    }

    private void initViews() {
        setPageTitle(R.string.result_page_battery_save);
        valueText = (TextView) findViewById(R.id.tv_extend_value);
        extendByText = (TextView) findViewById(R.id.tv_extend_by);

        // A missing extra also reads as 0, which selects the promotion text instead of a minute
        // value.
        batteryTime = getIntent().getLongExtra("intent_data", 0);
        if (batteryTime == 0) {
            extendByText.setVisibility(View.GONE);
            valueText.setText(R.string.battery_result_good_promotion);
        } else {
            // The long is cast to int before the call, so values above Integer.MAX_VALUE wrap.
            int val = BatteryUtils.availBatteryTime(this, (int) batteryTime);
            // Shown value is scaled down and padded with a small random bonus of 2-4 minutes
            int finalVal = val / 10 + (int)(Math.random() * 3 + 2);
            valueText.setText(FormatUtils.formatLocaleInteger(finalVal) + ResourceUtil.getString(R.string.minute));
        }

        FeatureFillView featureFillView = findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
        // The returned card count is kept and decides later whether the ad or the cards are shown.
        featureCount = featureFillView.prepareContent(this, 8, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
            @Override
            public void onFeatureSelected(int featureId, Intent intent) {
                selectedFeature = featureId;
                intent.putExtra(FeatureFillView.EXTRA_FEATURE_ID, featureId);
                // The id is stored before leaving so that a later FlagCount event can be matched
                // to it, and the activity finishes right after starting the feature.
                startActivity(intent);
                finish();
            }
        });
        // The guard stops a second registration; the matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(BatterySaveResultActivity.this))
            EventBus.getDefault().register(BatterySaveResultActivity.this);
    }

    private void initAdController() {
        View decorView = getWindow().getDecorView();
        // The decor view serves as the ad anchor, so the controller can look up views across the
        // whole window.
        ResultAdViewConfig config = new ResultAdViewConfig(decorView, "", "ca-app-pub-0000000000000000", 2, "", false);
        adController = new AdDisplayController(config);
        adController.setRefreshWhenClicked(false);
        adController.refreshAD();
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    /**
     * The back target is started only when MainActivity is not already in front and
     * shouldBackToMain allows it, which avoids stacking a second main screen.
     */
    public void onFinish() {
        if (!MainActivity.isInForeground && shouldBackToMain()) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        finish();
        // Ends the timed event that logActivity starts under the same name.
        Analytics.endTimedEvent("\u7ed3\u679c\u9875\u505c\u7559\u65f6\u95f4");
    }

    @Override
    protected void logActivity() {
        // Passing true starts this event as timed, and onFinish closes it.
        Analytics.logEvent("\u7ed3\u679c\u9875\u505c\u7559\u65f6\u95f4", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(BatterySaveResultActivity.this))
            EventBus.getDefault().unregister(BatterySaveResultActivity.this);
        // Dropping the controller reference lets it be collected with the activity.
        adController = null;
    }

    private class ResultAdViewConfig extends AdViewConfig {

        public ResultAdViewConfig(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            adController.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // Passing true makes the panel show the ad view rather than the feature cards.
            if (!adShown.get()) {
                adShown.set(true);
                showResultPanel(true);
            }
        }

        @Override
        public int getAdmobHeight() {
            // The AdMob view is sized to half the screen height.
            return ScreenUtil.getScreenHeight() / 2;
        }

        @Override
        public void onAdClicked(boolean isAdmob) {
            if (featureCount > 0) {
                pendingAdReveal = true;
                // Only the cards are readied here, and pendingAdReveal defers the swap to
                // onResume.
                findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
            } else {
                // With no cards to show instead, the screen closes one second after the ad click.
                TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                    @Override
                    public void run() {
                        onFinish();
                    }
                });
            }
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }
    }

    private void scheduleFeatureReveal() {
        // Fallback for when no ad appears within 1500 ms; it reveals the cards and readies the ad
        // view.
        TaskScheduler.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                if (!adShown.get()) {
                    adShown.set(true);
                    showResultPanel(false);
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
                }
            }
        });
    }

    private void slideAdOffscreen(boolean showPanel) {
        // The ad slides from its resting top position, just below layout_des plus 16 dp, down to
        // the screen height, which takes it out of view.
        int topMargin = findViewById(R.id.layout_des).getBottom() + ScreenUtil.dp2Px(16);
        ValueAnimator animator = ValueAnimator.ofInt(topMargin, ScreenUtil.getScreenHeight());
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int animatedValue = (int) animation.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(animatedValue).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only after the ad is out of view does showResultPanel(false) bring the panel
                // back with the cards.
                if (showPanel) {
                    showResultPanel(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    private void showResultPanel(final boolean isAdmob) {
        RelativeLayout adView = (RelativeLayout) findViewById(R.id.ad_view);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        // Worked example: a layout_des bottom of 400 px and 16 dp at density 2 (32 px) put the
        // panel top at 432 px.
        int topMargin = findViewById(R.id.layout_des).getBottom() + ScreenUtil.dp2Px(16);
        lp.topMargin = topMargin;
        adView.setLayoutParams(lp);
        // Worked example: screen height 1920, 112 dp at density 2 (224 px) and layout_des height
        // 300 give an ad area of 1396 px.
        int height = ScreenUtil.getScreenHeight() - ScreenUtil.dp2Px(112) - findViewById(R.id.layout_des).getHeight();
        findViewById(R.id.view_ad).getLayoutParams().height = height;

        // Translation runs from a full screen height to 0, so the panel slides up into its resting
        // position.
        ValueAnimator animator = ValueAnimator.ofInt(ScreenUtil.getScreenHeight(), 0);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int animatedValue = (int) animation.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(animatedValue).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // isAdmob is true only from onAdShow, so the timer path and the path after the ad
                // slides away both show the cards, unless no cards exist.
                if (isAdmob || featureCount == 0) {
                    findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.GONE);
                } else {
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_ad).setVisibility(View.GONE);
                    Analytics.logEvent("\u5bfc\u91cf-\u7701\u7535\u7ed3\u679c\u9875\u663e\u793a");
                    FeatureFillView featureFillView = findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
                    if (featureFillView.hasShowSmartLock()) {
                        Analytics.logEvent("\u663e\u793aSmartLock\u5f00\u542f\u5361\u7247");
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    /**
     * EventBus delivers this on the main thread because of the onEventMainThread naming.
     */
    public void onEventMainThread(FlagCount flagCount) {
        int count = flagCount.count;
        // A count of 0 never matches, a finishing activity is skipped, and a set flag suppresses
        // the close.
        if (count != 0 && selectedFeature == count && !isFinishing() && !flagCount.flag) {
            finish();
        }
    }
}
