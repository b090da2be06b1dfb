/*
 * Result screen after cooling that shows the temperature drop from the "intent_data" extra, then
 * reveals a panel below the description holding either an ad or feature cards. The panel slides in
 * only once, guarded by the AtomicBoolean shown: whichever comes first, the ad's onAdShow or the
 * 1.5-second fallback, sets it and slides the panel in, and the later one then does nothing.
 * Clicking an ad either switches to the cards and flags refreshADwhenShow so onResume slides the
 * panel out and back in, or, with no cards, goes back after one second. EventBus registration in
 * initView and removal in onDestroy let FlagCount events close the screen.
 */
package smart.booster.antivirus.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.model.holder.FlagCount;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.FeatureFillView;

public class CoolerResultActivity extends BaseActivity{

    private Context context;
    private TextView titleText;
    private AdDisplayController mAdmobLoader;
    private View adView;
    private TextView descriptionText;
    /**
     * Temperature drop in degrees Celsius read from the intent; 0 shows the optimal text instead
     * of a number.
     */
    private long degreesDropped;

    /**
     * Number of cards prepared by FeatureFillView.prepareContent; when it is 0 the panel always
     * shows the ad view.
     */
    private int featureCount;
    /**
     * Id of the card the user last tapped, compared with FlagCount.count in onEventMainThread.
     */
    private int selectedFeature;
    /**
     * Set when an ad is clicked while cards exist; consumed and cleared by the next onResume.
     */
    private boolean refreshADwhenShow;

    /**
     * Set by the first of onAdShow or the fallback timer so the slide-in animation runs once.
     */
    private AtomicBoolean shown = new AtomicBoolean(false);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooler_result);
        initView();
        initData();
        scheduleCardFallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After returning from a clicked ad, slides the panel out and, once it is off screen, back
        // in with the cards; the flag is cleared so later resumes do nothing.
        if (refreshADwhenShow) {
            slideAdOut(true);
            refreshADwhenShow = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mAdmobLoader = null;
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void logActivity() {
        // Starts the timed analytics event that goBack ends with endTimedEvent.
        Analytics.logEvent("结果页停留时间", true);
    }

    private void initView() {
        context = this;
        degreesDropped = getIntent().getLongExtra("intent_data", 0L);

        adView = findViewById(R.id.ad_view);
        titleText = (TextView) findViewById(R.id.tv_result_title);
        descriptionText = (TextView) findViewById(R.id.tv_result_des);
        // Only a positive drop gets a number, e.g. 5 becomes "5℃"; 0 is replaced by the optimal
        // string with the description hidden, while a negative value leaves an empty title with
        // the description shown.
        titleText.setText(degreesDropped > 0 ? String.format(Locale.getDefault(), "%d", degreesDropped) + "\u2103" : "");
        if (degreesDropped == 0) {
            titleText.setText(ResourceUtil.getString(R.string.optimal_upper));
            descriptionText.setVisibility(View.GONE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(ResourceUtil.getString(R.string.cooler_result_reduce));
        }
        setPageTitle(R.string.result_page_cooler);

        mAdmobLoader = new AdDisplayController(new ResultAdView(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000", 2, "", false));
        // Refreshes the ad every 300000 ms, five minutes, and not on click.
        mAdmobLoader.setRefreshInterval(300000L);
        mAdmobLoader.setRefreshWhenClicked(false);
        mAdmobLoader.refreshAD();
        // Forwards taps on the ad container to the loader; its boolean result is ignored.
        findViewById(R.id.ad_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAdmobLoader.performClick()) {
                }
            }
        });
        FeatureFillView view_feature_fill = findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
        // prepareContent returns the number of cards it built; the listener records the tapped
        // card's id, forwards it as an extra to the started activity and finishes this one.
        featureCount = view_feature_fill.prepareContent(this, 16, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
            @Override
            public void onFeatureSelected(int featureId, Intent intent) {
                CoolerResultActivity.this.selectedFeature = featureId;
                intent.putExtra(FeatureFillView.EXTRA_FEATURE_ID, featureId);
                startActivity(intent);
                finish();
            }
        });
        // Guarded so a second call does not register this activity twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
    }

    private void goBack() {
        // Starts the back destination only when MainActivity is not in the foreground and
        // shouldBackToMain holds; in every case this screen finishes and the timed event ends.
        if (!MainActivity.isInForeground && shouldBackToMain()) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        finish();
        Analytics.endTimedEvent("结果页停留时间");
    }

    /**
     * Ad configuration whose callbacks drive the panel animations and the click handling of this
     * activity.
     */
    private class ResultAdView extends AdViewConfig {

        public ResultAdView(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            mAdmobLoader.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // The first ad shown slides the panel in showing the ad; if the fallback already ran,
            // the flag is set and the ad appears without a new slide-in.
            if (!shown.get()) {
                shown.set(true);
                slideAdIn(true);
            }
        }

        @Override
        public int getAdmobHeight() {
            // The AdMob view gets half the screen height, e.g. 960 px on a 1920 px screen.
            return ScreenUtil.getScreenHeight() / 2;
        }

        @Override
        public void onAdClicked(boolean isAdmob) {
            // With cards available, the cards are prepared and refreshADwhenShow makes onResume
            // replay the slide; with none, the screen leaves one second after the click.
            if (featureCount > 0) {
                refreshADwhenShow = true;
                FeatureFillView view_feature_fill = findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
                view_feature_fill.prepareAdView();
            } else {
                TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
                    @Override
                    public void run() {
                        goBack();
                    }
                });
            }
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }
    }

    // Falls back to the feature cards if no ad has been shown after 1.5 seconds.
    private void scheduleCardFallback() {
        TaskScheduler.scheduleTaskOnUiThread(1500, new Runnable() {
            @Override
            public void run() {
                // No ad has appeared, so slideAdIn(false) shows the cards, or the ad view when
                // featureCount is 0.
                if (!shown.get()) {
                    shown.set(true);
                    slideAdIn(false);
                    FeatureFillView view_feature_fill = findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
                    view_feature_fill.prepareAdView();
                }
            }
        });
    }

    // Slides the ad panel down off the screen; when slideBackIn is set it slides back in afterwards.
    private void slideAdOut(boolean slideBackIn) {
        // Animates translationY from the panel's top margin, the description's bottom plus 16dp,
        // to the screen height; e.g. bottom 400 px and 16dp at density 3 gives 448 to 1920.
        Animator animator = ValueAnimator.ofInt(findViewById(R.id.layout_des).getBottom() + ScreenUtil.dp2Px(16), ScreenUtil.getScreenHeight());
        animator.setDuration(1000);
        ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame makes the panel visible and applies the value through a zero-duration
                // view animation, so the translation follows the animator directly.
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When true, the panel slides back in once it is off screen.
                if (slideBackIn) {
                    slideAdIn(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // With the 100 ms start delay and 1000 ms duration, the slide back in begins about 1.1
        // seconds after this call.
        animator.setStartDelay(100);
        animator.start();
    }

    // Slides the panel up below the description, showing the ad or, if there are any, the feature cards.
    private void slideAdIn(boolean showAd) {
        RelativeLayout containerView = (RelativeLayout) findViewById(R.id.ad_view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
        // Places the panel 16dp below the description and sizes its content to the screen height
        // minus 112dp minus the description height; e.g. 1920 - 336 - 300 = 1284 px at density 3
        // with a 300 px description.
        layoutParams.topMargin = findViewById(R.id.layout_des).getBottom() + ScreenUtil.dp2Px(16);
        containerView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams contentLayoutParams = findViewById(R.id.view_ad).getLayoutParams();
        contentLayoutParams.height = ScreenUtil.getScreenHeight() - ScreenUtil.dp2Px(112) - findViewById(R.id.layout_des).getHeight();
        // Translation runs from the full screen height down to 0, so the panel rises from below
        // into its margin position.
        Animator animator = ValueAnimator.ofInt(ScreenUtil.getScreenHeight(), 0);
        animator.setDuration(1000);
        ((ValueAnimator) animator).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int value = (int) animation.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                FeatureFillView view_feature_fill = findViewById(FeatureFillView.class, R.id.view_feature_fill_view);
                // Decided when the animation starts: the ad view when showAd is set or no cards
                // exist, otherwise the cards, whose display is logged to analytics.
                if (showAd || featureCount == 0) {
                    findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                    view_feature_fill.setVisibility(View.GONE);
                } else {
                    view_feature_fill.setVisibility(View.VISIBLE);
                    findViewById(R.id.view_ad).setVisibility(View.GONE);
                    Analytics.logEvent("导量-降温页面结果页显示");
                    if (view_feature_fill.hasShowSmartLock()) {
                        Analytics.logEvent("显示SmartLock开启卡片");
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.setStartDelay(100);
        animator.start();
    }

    /**
     * Finishes only when the event count is nonzero, equals the selected card id, the activity is
     * not already finishing and flag is false; e.g. with selectedFeature 3, {count 3, flag false}
     * closes the screen and {3, true} does not.
     */
    public void onEventMainThread(FlagCount flagCount) {
        if (flagCount.count != 0) {
            if (selectedFeature == flagCount.count && !isFinishing()) {
                if (!flagCount.flag) {
                    finish();
                }
            }
        }
    }

}
