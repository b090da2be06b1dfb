/*
 * Shows a result screen where a panel slides up from the bottom holding either an ad or a set of
 * feature cards. onCreate builds the views, starts ad loading and schedules a 1.5 second fallback.
 * Whichever of the ad-shown callback or the fallback runs first sets adShown and calls showAdView,
 * so the first reveal happens once. Clicking the ad either queues a replay of the panel in card
 * mode for the next onResume, or leaves the screen after a second. FlagCount events from EventBus
 * can finish the screen when they match the card the user picked.
 */
package smart.booster.antivirus.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.model.holder.FlagCount;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.FeatureFillView;

public class SecurityResultAdActivity extends BaseActivity {
	private View adView;
	private AdDisplayController adManager;
	/**
	 * Value returned by prepareContent; zero keeps showAdView on the ad slot and makes an ad click
	 * exit the screen.
	 */
	private int featureCount;
	/**
	 * Set by an ad click when cards exist; onResume consumes it once to replay the panel in card
	 * mode.
	 */
	private boolean shouldAnimateOnResume;
	/**
	 * Id of the tapped feature card, compared with FlagCount.count; stays 0 until a card is
	 * tapped.
	 */
	private int selectedFeature;
	/**
	 * Checked and set by both the fallback task and onAdShow, so only the first of them calls
	 * showAdView.
	 */
	private AtomicBoolean adShown = new AtomicBoolean(false);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_ad_result);
		initViews();
		HotDotHelper.resetHotDotInfo(16);
		// Scheduled after initViews so featureCount is already known when the task fires.
		scheduleAdFallback();
	}

	@Override
	protected void logActivity() {
		// The same event name is ended in exitToMain, so the timing spans the stay until the user
		// backs out.
		Analytics.logEvent("结果页停留时间", true);
	}

	@Override
	public void onBackPressed() {
		// Back goes through exitToMain so the main screen can be reopened and the timed event
		// closed.
		exitToMain();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shouldAnimateOnResume) {
			// Slides the panel down off screen, then showAdView(false) brings it back up with the
			// cards, since featureCount is above zero here.
			hideAdView(true);
			shouldAnimateOnResume = false;
		}
	}

	private void initViews() {
		setPageTitle(R.string.result_page_security);

		adView = findViewById(R.id.ad_view);

		adManager = new AdDisplayController(new AdResultView(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000",
				2, "", false));
		adManager.setRefreshWhenClicked(false);
		adManager.refreshAD();

		FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_secure});

		// The listener passes the card id as an extra to the feature's activity and finishes this
		// screen.
		featureCount = ((FeatureFillView) findViewById(R.id.view_feature_fill_view))
				.prepareContent(this, shouldBackToMain(), new FeatureFillView.FeatureSelectListener() {
					@Override
					public void onFeatureSelected(int selectedFeatureId, Intent intent) {
						selectedFeature = selectedFeatureId;
						intent.putExtra(FeatureFillView.EXTRA_FEATURE_ID, selectedFeatureId);
						startActivity(intent);
						finish();
					}
				});
		// The guard avoids registering twice; onDestroy unregisters with the same check.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	private void exitToMain() {
		// Reopens the back destination only when MainActivity is not in the foreground and
		// shouldBackToMain allows it.
		if (!MainActivity.isInForeground && shouldBackToMain()) {
			startActivity(HotDotHelper.getBackDestIntent(this));
		}
		finish();
		Analytics.endTimedEvent("结果页停留时间");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		adManager = null;
	}

	// If no ad has been shown after the delay, show the feature cards instead
	private void scheduleAdFallback() {
		TaskScheduler.scheduleTaskOnUiThread(1500, new Runnable() {
			@Override
			public void run() {
				if (!adShown.get()) {
					adShown.set(true);
					// false asks for card mode, though with featureCount 0 the ad slot is still
					// shown.
					showAdView(false);
					((FeatureFillView) findViewById(R.id.view_feature_fill_view)).prepareAdView();
				}
			}
		});
	}

	private void hideAdView(final boolean showAdViewAfter) {
		ValueAnimator valueAnimator = ValueAnimator
				.ofInt((ScreenUtil.dp2Px(16) + findViewById(R.id.layout_des).getBottom()), ScreenUtil.getScreenHeight());
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				findViewById(R.id.ad_view).setVisibility(View.VISIBLE);
				int value = (Integer) animation.getAnimatedValue();
				// A zero duration applies each animated value at once, so the ValueAnimator alone
				// sets the pace.
				findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();

			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (showAdViewAfter) {
					showAdView(false);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		valueAnimator.setStartDelay(100);
		valueAnimator.start();
	}

	private void showAdView(final boolean fromAdmob) {
		RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.ad_view);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
		// The top margin parks the panel 16 dp under layout_des; translationY then offsets it from
		// there.
		params.topMargin = ScreenUtil.dp2Px(16) + findViewById(R.id.layout_des).getBottom();
		relativeLayout.setLayoutParams(params);
		// The ad slot fills the rest of the screen: at density 3, 1920 - 336 - 400 gives 1184 px
		// for a 400 px layout_des.
		findViewById(R.id.view_ad).getLayoutParams().height = ScreenUtil.getScreenHeight() - ScreenUtil.dp2Px(112)
				- findViewById(R.id.layout_des).getHeight();

		// Running from the screen height to 0 slides the panel up into its margin position.
		ValueAnimator valueAnimator = ValueAnimator.ofInt(ScreenUtil.getScreenHeight(), 0);
		valueAnimator.setDuration(1000);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				findViewById(R.id.ad_view).setVisibility(View.VISIBLE);

				int value = (Integer) animation.getAnimatedValue();
				findViewById(R.id.ad_view).animate().translationY(value).setDuration(0).start();

			}
		});
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				// Content is picked at animation start so the right view is visible while sliding
				// in; cards need both a non-ad call and featureCount above zero.
				if (!fromAdmob && featureCount != 0) {
					findViewById(R.id.view_feature_fill_view).setVisibility(View.VISIBLE);
					findViewById(R.id.view_ad).setVisibility(View.GONE);
					Analytics.logEvent("导量-安全扫描结果页显示");
					if(((FeatureFillView)findViewById(R.id.view_feature_fill_view)).hasShowSmartLock()) {
						Analytics.logEvent("显示SmartLock开启卡片");
					}
				} else {
					findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
					findViewById(R.id.view_feature_fill_view).setVisibility(View.GONE);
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
		valueAnimator.setStartDelay(100);
		valueAnimator.start();
	}

	public void onEventMainThread(FlagCount flagCount) {
		// Only acts once a card is selected and the event's count equals its id; flag true keeps
		// the screen, false finishes it.
		if (flagCount.count != 0 && selectedFeature == flagCount.count) {
			if (isFinishing()) {
				return;
			}
			if (flagCount.flag) {
				return;
			} else {
				finish();
				return;
			}
		}
	}

	private class AdResultView extends AdViewConfig {
		public AdResultView(View anchorView, String fbKey, String admobKey, int admobType, String extraTag,
				boolean banner) {
			super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
		}

		@Override
		public int getFbViewRes() {
			return R.layout.layout_facebook_ad_big_result;
		}

		@Override
		public int getAdmobHeight() {
			return ScreenUtil.getScreenHeight() / 2;
		}

		@Override
		public void onAdClicked(boolean isAdmob) {
			if (featureCount > 0) {
				shouldAnimateOnResume = true;
				((FeatureFillView) findViewById(R.id.view_feature_fill_view)).prepareAdView();
			} else {
				// Without cards, waits one second and then leaves through exitToMain.
				TaskScheduler.scheduleTaskOnUiThread(1000, new Runnable() {
					@Override
					public void run() {
						exitToMain();
					}
				});
			}
		}

		@Override
		public void onRefreshClicked() {
			adManager.forceRefreshAD(true);
		}

		@Override
		public void onAdShow() {
			super.onAdShow();
			// Pairs with the check in scheduleAdFallback, so a late ad after the fallback does not
			// re-run the reveal.
			if (!adShown.get()) {
				adShown.set(true);
				showAdView(true);
			}
		}
	}
}
