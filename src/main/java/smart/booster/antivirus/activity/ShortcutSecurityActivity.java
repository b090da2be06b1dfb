/*
 * Runs a short security scan screen. onCreate binds views, sets up an ad and starts a ScanSession
 * whose listener callbacks record each CheckResult, drive a percentage counter and decide whether
 * danger was found. While the session runs, an icon rotates and a grid fills with icons of
 * installed non-system, non-whitelisted apps, five at a time, each full row sliding up before the
 * next starts. When the session's last action ends, the scan views hide and either a safe panel or
 * a danger panel slides up from the bottom of the screen. The danger panel's view button passes
 * all results to a result activity, while the safe panel closes itself after a few seconds unless
 * an ad has shown.
 */
package smart.booster.antivirus.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.whitelist.InstalledPackageFilter;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.InstalledAppsProvider;
import smart.booster.antivirus.model.holder.LongPressState;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.scan.ScanSession;
import smart.booster.antivirus.scan.ScanAction;
import smart.booster.antivirus.view.FeatureFillView;
import smart.booster.antivirus.view.MyGridView;
import smart.booster.antivirus.view.ViewCache;

public class ShortcutSecurityActivity extends BaseActivity {

	/**
	 * Set once an ad reports it was shown; showSafeResult checks it twice, so the screen stays
	 * open while an ad is visible.
	 */
	private boolean adShown = false;
	// 公用属性
	private SparseArray<CheckResult> scanResults = new SparseArray<>();
	private AdDisplayController adManager;
	private ScanSession scanManager;
	
	private Animation rotateAnimation;
	/**
	 * Percentage currently shown; percentTask raises it by one on each tick.
	 */
	private int displayedPercent = 0;
	/**
	 * Ceiling the counter may pause at during the last action: a random 90 to 98 at start, raised
	 * to 100 when the last action ends.
	 */
	private int targetPercent = 0;
	
	/**
	 * Becomes true once handleScanResult reports a problem; after that later results are no longer
	 * examined, and showResult uses it to pick the danger panel.
	 */
	private boolean dangerFound;
	/**
	 * Steps left for percentTask; each tick uses one, and the task removes itself when the count
	 * drops below zero.
	 */
	private int pendingPercent;
	/**
	 * Apps whose icons cycle through the scan grid, filled by loadInstalledApps.
	 */
	private List<PackageInfo> installedApps = new ArrayList<>();
	/**
	 * Icons in the current grid row, at most five; cleared after each row slides up.
	 */
	private List<Drawable> scannedIcons = new ArrayList<>();
	/**
	 * Next position in installedApps, wrapping to 0 after the last app so the icons loop for as
	 * long as scanning lasts.
	 */
	private int iconIndex = 0;
	/**
	 * Gates rescheduling of iconScanTask; set true when icon loading starts and false when the
	 * scan animations stop.
	 */
	private AtomicBoolean scanning = new AtomicBoolean(false);
	/**
	 * Package names taken from virus results, shown by VirusListAdapter in the danger grid.
	 */
	private List<String> dangerPackages = new ArrayList<>();

	// Advances the displayed percentage by one step until the pending steps are used up
	Runnable percentTask = new Runnable() {
		@Override
		public void run() {
			// Each run uses up one step, on the UI thread where the checks set the steps; the task
			// removes itself once the steps run out.
			TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					pendingPercent--;
					if (pendingPercent < 0) {
						TaskScheduler.removeScheduledTask(ShortcutSecurityActivity.this.percentTask);
					} else {
						displayedPercent++;
						boolean lastAction = scanManager.isLastAction();
						// Stops early at targetPercent only during the last action, until its
						// end sets the target to 100.
						if (displayedPercent == targetPercent & lastAction) {
							displayedPercent = targetPercent;
							TaskScheduler.removeScheduledTask(ShortcutSecurityActivity.this.percentTask);
						}
						String text = String.format(getString(R.string.format_percent),
								FormatUtils.formatLocaleInteger(displayedPercent));
						percentText.setText(text);
					}
				}
			});
		}
	};

	// Slides a full row of scanned icons up out of view, then starts filling a new row
	Runnable iconSlideUpTask = new Runnable() {
		@Override
		public void run() {
			// Only a full row of five slides away; with fewer icons the task does nothing.
			if (scannedIcons.size() == 5) {
				Collection<Animator> animators = new ArrayList<>();
				AnimatorSet set = new AnimatorSet();
				for (int i = 0; i < scanAdapter.getCount(); i++) {
					View child = scanAppsGrid.getChildAt(i);
					if (child != null) {
						// Moves each child up by its own height plus 50 pixels so it ends above
						// its row; positions without a child view are skipped.
						ObjectAnimator animator = ObjectAnimator.ofFloat(child, "y",
								new float[]{child.getY(), child.getY() - child.getHeight() - 50.0F});
						animator.setDuration(300L);
						animators.add(animator);
					}
				}
				set.playTogether(animators);
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						// Emptying the list only after the slide keeps the icons visible while
						// they move; the next row starts 300 ms later, and only while scanning is
						// still set.
						scannedIcons.clear();
						scanAdapter.notifyDataSetChanged();
						if (scanning.get()) {
							TaskScheduler.schedule(300L, ShortcutSecurityActivity.this.iconScanTask);
						}
					}

					@Override
					public void onAnimationCancel(Animator animator) {
					}

					@Override
					public void onAnimationRepeat(Animator animator) {
					}
				});
				set.setStartDelay(300L);
				set.start();
			}
		}
	};

	// Adds the next installed app icon to the scan grid, one at a time
	Runnable iconScanTask = new Runnable() {
		@Override
		public void run() {
			TaskScheduler.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// With no eligible apps the task returns without rescheduling, so the grid
					// stays empty.
					if (installedApps.isEmpty()) {
						return;
					}
					PackageInfo info = installedApps.get(iconIndex % installedApps.size());
					scannedIcons.add(PackageUtil.getPackageIcon(info.packageName));
					scanAdapter.notifyDataSetChanged();
					// Wraps the index, e.g. with 7 apps, index 6 shows the last app and the next
					// pass starts again at 0.
					iconIndex = (iconIndex + 1) % installedApps.size();
					// Below five icons the next one follows in 200 ms; the fifth hands over to
					// iconSlideUpTask, which restarts this task after the slide.
					if (scannedIcons.size() < 5) {
						if (scanning.get()) {
							TaskScheduler.schedule(200L, ShortcutSecurityActivity.this.iconScanTask);
						}
					} else if (scannedIcons.size() == 5) {
						TaskScheduler.runOnUiThread(iconSlideUpTask);
					}
				}
			});
		}
	};

	private void initAd() {
		this.adManager = new AdDisplayController(new ShortcutAdView(getWindow()
				.getDecorView(), "", "ca-app-pub-XXXXXXXXXXXXXXXX",
				2, "",
				false));
		this.adManager.refreshAD();
	}

	private void bindViews() {
		scanLayout = ((LinearLayout) findViewById(R.id.layout_scan));
		scanIcon = ((ImageView) findViewById(R.id.iv_scan));
		percentText = ((TextView) findViewById(R.id.tv_percent));
		safeLayout = ((LinearLayout) findViewById(R.id.layout_result_safe));
		dangerLayout = ((LinearLayout) findViewById(R.id.layout_result_danger));
		scannedIcons.clear();
		scanAppsGrid = ((MyGridView) findViewById(R.id.gv_scan_apps));
		scanAdapter = new ScanIconAdapter();
		scanAppsGrid.setAdapter(scanAdapter);
		dangerGrid = ((MyGridView) findViewById(R.id.grid_danger_apps));
		virusAdapter = new VirusListAdapter();
		dangerGrid.setAdapter(virusAdapter);
		findViewById(R.id.tv_danger_view).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collects every stored result in ascending key order and marks the scan
						// dangerous if any result carries a non-empty list, whatever its check
						// type.
						ArrayList<CheckResult> results = new ArrayList<>();
						boolean isDangerous = false;
						for (int i = 0; i < scanResults.size(); i++) {
							CheckResult checkResult = scanResults.valueAt(i);
							results.add(checkResult);
							if (checkResult.resultData != null) {
								if (((List) checkResult.resultData).size() > 0) {
									isDangerous = true;
								}
							}
						}

						openResultActivity(isDangerous, results);
					}
				});

		FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{
				R.id.tv_safe_desc, R.id.tv_danger_title, R.id.tv_danger_view,
				R.id.tv_virus_found, R.id.tv_percent, R.id.tv_virus_scanning});

	}

	/**
	 * Returns false as written, so onCreate takes the scan path.
	 */
	private boolean hasPreviousResult() {
		return false;
	}

	private void openResultActivity(boolean isDangerous,
			ArrayList<CheckResult> results) {
		
		// A dangerous scan opens SecurityScanResultActivity, otherwise SecurityResultAdActivity;
		// the launching intent's parent_type extra is forwarded unchanged.
		final Intent intent = IntentUtil.createActivityStartIntent(this,
				isDangerous ? SecurityScanResultActivity.class
						: SecurityResultAdActivity.class);
		String parentType = getIntent().getStringExtra("parent_type");
		intent.putExtra("scan_result", results);
		intent.putExtra("parent_type", parentType);
		intent.putExtra(FeatureFillView.EXTRA_FEATURE_ID, 64);

		intent.putExtra("back_to_main", shouldBackToMain());

		resultLaunched = true;
		// The start and finish wait 500 ms and are skipped if the activity is already finishing,
		// for instance after a long-press release or ad click closed it.
		TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
			@Override
			public void run() {
				if (!ShortcutSecurityActivity.this.isFinishing()) {
					ShortcutSecurityActivity.this.startActivity(intent);
					ShortcutSecurityActivity.this.finish();
				}
			}
		});

	}

	private void showSafeResult() {
		this.safeLayout.setVisibility(View.VISIBLE);
		// The panel is made visible but transparent so it is laid out and has a height before
		// animateSafeLayout reads it 500 ms later.
		this.safeLayout.setAlpha(0.0F);
		TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
			@Override
			public void run() {
				safeLayout.setAlpha(1.0F);
				animateSafeLayout();

				// Auto-close is scheduled only if no ad has shown yet, and checked again after 3
				// s, so an ad that appears in between keeps the screen open.
				if (!adShown) {
					TaskScheduler.scheduleTaskOnUiThread(3000L, new Runnable() {
						@Override
						public void run() {
							if (!adShown) {
								ShortcutSecurityActivity.this.finish();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Unlike the safe panel, this one has no auto-close; it stays until the view button, a
	 * long-press event or an ad click ends the screen.
	 */
	private void showDangerResult() {
		this.dangerLayout.setVisibility(View.VISIBLE);
		this.dangerLayout.setAlpha(0.0F);
		TaskScheduler.scheduleTaskOnUiThread(500L, new Runnable() {
			@Override
			public void run() {
				dangerLayout.setAlpha(1.0F);
				animateDangerLayout();
			}
		});

	}

	/**
	 * isScanned is not read; the panel shown depends only on dangerFound.
	 */
	private void showResult(boolean isScanned) {
		stopScanAnimations();
		this.scanLayout.setVisibility(View.GONE);
		if (this.dangerFound) {
			showDangerResult();
		} else {
			showSafeResult();
		}
	}

	private void startRotateAnimation() {
		this.rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.security_scan_rotate_animation);
		this.rotateAnimation.setInterpolator(new LinearInterpolator());
		this.scanIcon.startAnimation(this.rotateAnimation);
	}

	private void stopRotateAnimation() {
		this.scanIcon.clearAnimation();
	}

	/**
	 * Skips system apps and packages in InstalledPackageFilter.decodedPackages, then sets scanning
	 * before the first icon task is queued 1 s later, so that task's scanning checks pass.
	 */
	private void loadInstalledApps() {
		List<PackageInfo> packageInfoList = InstalledAppsProvider
				.getInstance().getPackageInfoList(false);
		List<String> appWhiteList = InstalledPackageFilter.decodedPackages;
		for (PackageInfo info : packageInfoList) {
			if (!PackageUtil.isSystemApp(info.packageName)
					&& !appWhiteList.contains(info.packageName)) {
				installedApps.add(info);
			}
		}
		scanning.set(true);
		// start
		TaskScheduler.schedule(1000L, iconScanTask);
	}

	private void stopScanning() {
		this.scanning.set(false);
	}

	private void startScan() {
		startRotateAnimation();

		loadInstalledApps();
	}

	private void animateSafeLayout() {
		float imgY;
		float screenHeight = ScreenUtil.getScreenHeight();
		float height = this.safeLayout.getHeight();
		// Before layout getHeight returns 0, so 300 dp is used instead; the panel slides from the
		// bottom edge to the vertical center, e.g. a 1920-px screen and 600-px panel give y = 960
		// - 300 = 660.
		if (height == 0.0D)
			height = ScreenUtil.dp2Px(300);
		imgY = (screenHeight / 2.0F) - (height / 2.0F);
		ObjectAnimator animator = ObjectAnimator.ofFloat(this.safeLayout, "y",
				new float[]{screenHeight, imgY});
		animator.setDuration(1000L);
		animator.start();
	}

	private void animateDangerLayout() {
		float screenHeight = ScreenUtil.getScreenHeight();
		this.dangerLayout.getLayoutParams();
		float height = this.dangerLayout.getHeight();
		// Same centering as the safe panel, with 176 dp used while the height is still 0.
		if (height == 0.0D)
			height = ScreenUtil.dp2Px(176);
		float imgY = (screenHeight / 2.0F) - (height / 2.0F);
		ObjectAnimator animator = ObjectAnimator.ofFloat(this.dangerLayout,
				"y", new float[]{screenHeight, imgY});
		animator.setDuration(1000L);
		animator.start();
	}

	private void stopScanAnimations() {
		stopRotateAnimation();
		stopScanning();
	}

	private void startScanFlow() {
		// Casting 90 + 9 × a value in [0, 1) to int gives 90 to 98, so the counter halts a few
		// points short of 100 until the last action ends.
		this.targetPercent = ((int) (90.0D + 9.0D * Math.random()));
		// Any earlier session is cancelled so only one listener feeds the counters.
		if (this.scanManager != null)
			this.scanManager.cancel();
		this.scanManager = new ScanSession(new ScanAction.ScanListener() {
			@Override
			public void onError(final CheckResult cResult) {
				ShortcutSecurityActivity.this.scanResults.put(
						cResult.checkType.getType(), cResult);
				TaskScheduler.scheduleTaskOnUiThread(0L, new Runnable() {
					@Override
					public void run() {

						if (!dangerFound) {
							// handleScanResult returns false on a problem, so the negation records
							// danger; once true, later results are not checked here.
							dangerFound = !handleScanResult(cResult);
						}

						if (scanManager.isLastAction()) {
							targetPercent = 100;
							// The remaining steps are spread over about 1000 ms, e.g. 93 shown
							// leaves 7 steps at 1000 / 7 = 142 ms each; zero is raised to 1 so the
							// division never divides by zero.
							pendingPercent = 100 - displayedPercent;
							if (pendingPercent == 0) {
								pendingPercent = 1;
							}
							updatePercentage(1000 / pendingPercent);
							// On an error the result panel appears at once, while the counter may
							// still be running.
							showResult(true);
						}
						scanManager.runNextAction();

					}
				});
			}

			@Override
			public void onScanActionFinish(final CheckResult cResult) {
				ShortcutSecurityActivity.this.scanResults.put(
						cResult.checkType.getType(), cResult);
				TaskScheduler.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!dangerFound) {
							dangerFound = !ShortcutSecurityActivity.this
									.handleScanResult(cResult);
						}
						if (scanManager.isLastAction()) {
							targetPercent = 100;
							pendingPercent = 100 - displayedPercent;
							if (pendingPercent == 0) {
								pendingPercent = 1;
							}
							updatePercentage(1000 / pendingPercent);
							// On a normal finish the panel waits 1200 ms, past the roughly 1000 ms
							// the counter needs to reach 100.
							TaskScheduler.scheduleTaskOnUiThread(1200L,
									new Runnable() {
										@Override
										public void run() {
											showResult(true);
										}
									});
						}
						scanManager.runNextAction();
					}
				});
			}

			@Override
			public void onScanActionStart(CheckResult cResult) {

				scanResults.put(cResult.checkType.getType(), cResult);
				// Spreads the steps up to the session's reported percentage over the check's
				// checkTime, e.g. 50 reported, 25 shown and checkTime 2000 give 25 steps at 80 ms;
				// when they are equal nothing is rescheduled, which also avoids dividing by zero.
				pendingPercent = (scanManager.getPercentage() - displayedPercent);
				if (pendingPercent != 0) {
					updatePercentage(cResult.checkTime / pendingPercent);
				}
			}

			@Override
			public void onScanActionUpdated(CheckResult cResult) {
				scanResults.put(cResult.checkType.getType(), cResult);
			}

		}, 4);
		// The session is initialised and started first, then the rotating icon and the app icon
		// loop begin alongside it.
		this.scanManager.init();
		this.scanManager.start();
		startScan();

	}

	/**
	 * Removing the task before rescheduling keeps a single fixed-rate percentTask running;
	 * interval is the milliseconds between steps, and exceptions are only printed.
	 */
	public void updatePercentage(long interval) {
		try {
			TaskScheduler.removeScheduledTask(percentTask);
			TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0L,
					interval, percentTask);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when a virus check lists at least one problem, after adding each package to
	 * dangerPackages and refreshing the danger grid; a null or empty virus list returns true, and
	 * any other check type is logged and also returns true.
	 */
	private boolean handleScanResult(CheckResult result) {
		switch (result.checkType) {
			case ACTION_VIRUS:
				if (result.resultData != null) {
					if (((List) result.resultData).size() > 0) {
						for (SecurityProblemInfo info : (List<SecurityProblemInfo>) result.resultData) {
							dangerPackages.add(info.packageName);
						}
						virusAdapter.notifyDataSetChanged();
						return false;
					}
				}
				break;

			default :
				Logger.error(new Exception("unhandled Action Result"
						+ result.checkType));
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut_security);
		// Views are bound before the ad and the scan start, since the scan callbacks and tasks
		// write to them.
		bindViews();
		initAd();
		if (hasPreviousResult()) {
			showResult(false);
		} else {
			startScanFlow();
		}
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the session and clears scanning so the icon tasks stop rescheduling, then
		// unregisters the EventBus subscription made in onCreate.
		if (this.scanManager != null)
			this.scanManager.cancel();
		stopScanAnimations();

		EventBus.getDefault().unregister(this);
		this.adManager = null;
	}

	/**
	 * A LongPressState event delivered on the main thread closes the screen when longPressed is
	 * false.
	 */
	public void onEventMainThread(LongPressState event) {
		if (!event.longPressed)
			finish();
	}

	// Views and Adapters------------------
	LinearLayout safeLayout;
	LinearLayout dangerLayout;
	ImageView scanIcon;
	private ScanIconAdapter scanAdapter;
	LinearLayout scanLayout;
	private VirusListAdapter virusAdapter;
	TextView percentText;
	private MyGridView dangerGrid;
	private MyGridView scanAppsGrid;
	private boolean resultLaunched = false;

	/**
	 * Shows the current row of scanned icons from scannedIcons.
	 */
	private class ScanIconAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return scannedIcons.size();
		}

		@Override
		public Object getItem(int position) {
			return scannedIcons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_shortcut_app_grid_item, null);
			}
			Drawable icon = scannedIcons.get(position);
			ImageView imageView = ViewCache.get(convertView, R.id.iv_image);
			imageView.setImageDrawable(icon);

			// The last position holds the icon just added, so it scales from 0 to full size over
			// 500 ms while earlier icons stay as they are.
			if (position == getCount() - 1) {
				ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(convertView,
						"scaleX", new float[]{0, 1f});
				ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(convertView,
						"scaleY", new float[]{0, 1f});

				AnimatorSet scaleInAnim = new AnimatorSet();
				scaleInAnim.setDuration(500);
				scaleInAnim.play(scaleXAnim).with(scaleYAnim);
				scaleInAnim.start();
			}
			return convertView;
		}

	}

	/**
	 * Backs the danger grid; each bind looks up the icon by package name.
	 */
	private class VirusListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dangerPackages.size();
		}

		@Override
		public Object getItem(int position) {
			return dangerPackages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.layout_shortcut_app_grid_item, null);
			}
			String pkgName = dangerPackages.get(position);
			Drawable icon = PackageUtil.getPackageIcon(pkgName);
			((ImageView) ViewCache.get(convertView, R.id.iv_image))
					.setImageDrawable(icon);

			return convertView;
		}

	}

	/**
	 * Supplies shortcut-specific ad layouts and 8 dp media padding to AdViewConfig.
	 */
	private class ShortcutAdView extends AdViewConfig {

		public ShortcutAdView(View anchorView, String fbKey,
				String admobKey, int admobType, String extraTag,
				boolean banner) {
			super(anchorView, fbKey, admobKey, admobType,
					extraTag, banner);
		}

		@Override
		public int getAdmobViewRes(int type, boolean isAppInstall) {
			return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_for_shortcut
					: R.layout.layout_admob_advanced_content_ad_for_shortcut;
		}

		@Override
		public int getFbViewRes() {
			return R.layout.layout_facebook_ad_for_shortcut;
		}

		@Override
		public int getMediaViewPaddingLeft() {
			return ScreenUtil.dp2Px(8);
		}

		@Override
		public int getMediaViewPaddingRight() {
			return ScreenUtil.dp2Px(8);
		}

		@Override
		public void onAdClicked(boolean isAdmob) {
			super.onAdClicked(isAdmob);
			// Clicking an ad closes this screen after the base handling runs.
			finish();
		}

		@Override
		public void onAdShow() {
			super.onAdShow();
			// Marks the ad as shown, which stops the safe panel's pending auto-close.
			adShown = true;

		}

	}
}
