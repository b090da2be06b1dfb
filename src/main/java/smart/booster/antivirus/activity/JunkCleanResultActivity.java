/*
 * Shows the result of a junk clean, then slides either an ad panel or a feature suggestion panel
 * up from below. Whichever comes first, the ad's onAdShow or a 1.5 s fallback, sets adShown and
 * calls revealFeatureOrAd. A click on the ad with features available sets pendingReveal, and
 * onResume then slides the panel down and back up on the features; with no features the page
 * finishes after a second. The activity is registered with EventBus from initViews until
 * onDestroy, so a FlagCount event can close it.
 */
package smart.booster.antivirus.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.model.holder.FlagCount;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.FeatureFillView;

public class JunkCleanResultActivity extends BaseActivity {

    private AdDisplayController adManager;
    private Context context;
    /**
     * Bytes cleaned, read from the intent_data extra; 0 or less shows the best-status text instead
     * of a size.
     */
    private long cleanedBytes;
    /**
     * Set when the ad was clicked while features exist; it is consumed once in the next onResume.
     */
    private boolean pendingReveal;
    /**
     * Number of features FeatureFillView prepared; 0 makes the panel always show the ad.
     */
    private int featureCount;
    /**
     * Feature id the user picked, 0 until then; compared with FlagCount.count to decide whether to
     * close.
     */
    private int selectedFeature;
    /**
     * Guards the one-time reveal shared by the ad callback and the timed fallback.
     */
    private AtomicBoolean adShown = new AtomicBoolean(false);

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junk_clean_result);

        initViews();
        HotDotHelper.resetHotDotInfo(1);
        scheduleAdFallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingReveal) {
            // After returning from an ad click, the panel slides down, and the feature panel is
            // shown when the slide ends.
            slideAdOffscreen(true);
            pendingReveal = false;
        }
    }

    @Override
    public void onBackPressed() {
        finishPage();
    }

    @Override
    protected void logActivity() {
        // The second argument true starts a timed event, which finishPage ends.
        Analytics.logEvent("结果页停留时间", true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        adManager = null;
    }

    private void initViews() {
        context = this;
        cleanedBytes = getIntent().getLongExtra("intent_data", 0L);
        setPageTitle(R.string.result_page_junk_clean);
        if (cleanedBytes <= 0) {
            findViewById(TextView.class, R.id.tv_clean_result_status).setText(getResources().getString(R.string.junk_clean_result_status_best));
        } else {
            findViewById(TextView.class, R.id.tv_clean_result_status).setText(getResources().getString(R.string.cleaned) + ": " + FormatUtils
                    .formatFileSize(this, cleanedBytes, true, "0B"));
        }

        // A non-banner ad config with type 2; clicks do not reload it.
        adManager = new AdDisplayController(new ResultAdViewConfig(getWindow().getDecorView(), "", "ca-app-pub-00", 2, "", false));
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD();

        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_clean_result_title});
        // prepareContent returns the feature count, which later chooses between the ad and the
        // feature panel.
        featureCount = findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareContent(this, 1, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
            @Override
            public void onFeatureSelected(int featureId, Intent intent) {
                // Remembered so that a matching FlagCount event can finish the page; the chosen
                // activity also receives the id in its intent.
                selectedFeature = featureId;
                intent.putExtra(FeatureFillView.EXTRA_FEATURE_ID, featureId);
                startActivity(intent);
                finish();
            }
        });
        // EventBus throws on a second register, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void finishPage() {
        if (!MainActivity.isInForeground && shouldBackToMain()) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        this.finish();
        Analytics.endTimedEvent("结果页停留时间");
    }


    private void scheduleAdFallback() {
        // If no ad has shown within 1500 ms, the panel opens with revealFeatureOrAd(false), which
        // shows the features, or the ad view when featureCount is 0. The feature view also
        // prepares its own ad view.
        TaskScheduler.scheduleTaskOnUiThread(1500L, new Runnable() {
            @Override
            public void run() {
                if (!adShown.get()) {
                    adShown.set(true);
                    revealFeatureOrAd(false);
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
                }
            }
        });
    }

    private class ResultAdViewConfig extends AdViewConfig {

        public ResultAdViewConfig(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            adManager.forceRefreshAD(true);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            if (!adShown.get()) {
                adShown.set(true);
                revealFeatureOrAd(true);
            }
        }

        @Override
        public void onAdClicked(boolean isAdmob) {
            // With features, the next onResume moves the panel away and reopens it on the
            // features; without any, the page closes after 1000 ms.
            if (featureCount > 0) {
                pendingReveal = true;
                JunkCleanResultActivity.this.findViewById(FeatureFillView.class, R.id.view_feature_fill_view).prepareAdView();
            } else {
                TaskScheduler.scheduleTaskOnUiThread(1000L, new Runnable() {
                    @Override
                    public void run() {
                        finishPage();
                    }
                });
            }
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_big_result;
        }

        @Override
        public int getAdmobHeight() {
            // Half the screen height, for example 960 px on a 1920 px screen.
            return ScreenUtil.getScreenHeight() / 2;
        }
    }


    private void slideAdOffscreen(boolean showPanel) {
        // Runs from 16 dp below layout_des down to the screen height, moving the panel off the
        // bottom over one second after a 100 ms delay.
        final ValueAnimator animator = ValueAnimator.ofInt(findViewById(R.id.layout_des).getBottom() + ScreenUtil.dp2Px(16), ScreenUtil.getScreenHeight());
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int value = (Integer) animator.getAnimatedValue();
                // A zero-duration animate() applies each value at once, so the ValueAnimator alone
                // sets the pace.
                findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (showPanel) {
                    revealFeatureOrAd(false);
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

    private void revealFeatureOrAd(boolean pureAd) {
        RelativeLayout adView = (RelativeLayout) findViewById(R.id.ad_view);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        // The panel's top sits 16 dp below the description block.
        params.topMargin = findViewById(R.id.layout_des).getBottom() + ScreenUtil.dp2Px(16);
        adView.setLayoutParams(params);
        // The space left after 112 dp and the description block; for example, a 1920 px screen at
        // 3x density with a 400 px description gives 1920 - 336 - 400 = 1184 px.
        final int height = (ScreenUtil.getScreenHeight() - ScreenUtil.dp2Px(56 + 56) - findViewById(R.id.layout_des).getHeight());
        findViewById(R.id.view_ad).getLayoutParams().height = height;
        // Slides from the screen height to 0, bringing the panel up from below.
        ValueAnimator animator = ValueAnimator.ofInt(ScreenUtil.getScreenHeight(), 0);
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
                int value = (Integer) valueAnimator.getAnimatedValue();
                findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // The visible child is chosen at animation start so the right content moves into
                // view.
                if (pureAd || featureCount == 0) {
                    findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.GONE);
                } else {
                    findViewById(FeatureFillView.class, R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.view_ad).setVisibility(View.GONE);
                    Analytics.logEvent("导量-垃圾清理结果页显示");
                    //显示smartlock提示卡片
                    if (findViewById(FeatureFillView.class, R.id.view_feature_fill_view).hasShowSmartLock()) {
                        Analytics.logEvent("显示SmartLock开启卡片");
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

    public void onEventMainThread(final FlagCount flagCount) {
        // The count != 0 check keeps the initial selectedFeature of 0 from matching; a false flag
        // carrying the selected id finishes the page unless it is already finishing.
        if (flagCount.count != 0 && selectedFeature == flagCount.count) {
            if (!isFinishing() && !flagCount.flag) {
                finish();
            }
        }
    }
}
