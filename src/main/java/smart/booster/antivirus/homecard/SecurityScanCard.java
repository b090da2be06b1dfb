/*
 * Runs the home-page security card. It builds a scrollable card body inside a MainPageScrollView.
 * The status turns yellow with a count when stored unhandled security problems exist and green
 * otherwise, and an app-locker section is filled from an asynchronously delivered list of
 * suggested apps. Tile clicks go through onClickExtraButton first, then onClick, which builds an
 * intent and starts the activity 200 ms later on the UI thread. The scroll and visibility
 * callbacks share fullyShown and adShown to decide when to request an ad and when to run or cancel
 * the ring animation. doInit must run before pageOnResume, onScroll or becomeVisible touch the
 * views or adManager.
 */
package smart.booster.antivirus.homecard;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import smart.booster.antivirus.R;
import smart.booster.antivirus.activity.BatterySaveActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.activity.ChildLockerActivity;
import smart.booster.antivirus.activity.JunkCleanActivity;
import smart.booster.antivirus.activity.SecurityScanActivity;
import smart.booster.antivirus.activity.SecurityScanResultActivity;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.AppListProvider;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.manager.ServerConfigManager;
import smart.booster.antivirus.model.dao.LockerAppDao;
import smart.booster.antivirus.model.dao.SecurityProblemDao;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.DisplayUtils;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.NetworkUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.ToastUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.ui.page.BasePage;
import smart.booster.antivirus.view.MainPageScrollView;

public class SecurityScanCard extends BasePage implements View.OnClickListener, MainPageScrollView.ScrollListener {
	/**
	 * Null until initAd runs, so onScroll and becomeVisible depend on doInit having completed.
	 */
	private AdDisplayController adManager;
	/**
	 * Snapshot of SecurityProblemDao's unhandled problems; its size picks the yellow or green
	 * status and decides whether a status click opens a new scan or the result screen.
	 */
	private ArrayList<SecurityProblemInfo> unHandleProblems = new ArrayList<SecurityProblemInfo>();
	/**
	 * Suggested packages from the last loadLockerApps callback, handed to ChildLockerActivity;
	 * stays empty until the first callback arrives.
	 */
	private ArrayList<String> lockerAppPackages = new ArrayList<>();
	private Animation circleAnimation;
	private ImageView securityBgView;
	private MainPageScrollView scrollView;
	private ViewGroup cardRoot;
	/**
	 * adShown is set only by SecurityCardAd.onAdShow and is never reset here; fullyShown becomes
	 * true after a finished direction-4 scroll and false after a finished direction-3 scroll.
	 */
	private boolean adShown, fullyShown;
	private View adRootView;
	
	private void initViews() {
		scrollView = findViewById(MainPageScrollView.class, R.id.view_suction_card_view);
		scrollView.setListener(this);
		cardRoot = (ViewGroup) LayoutInflater.from(ApplicationEx.getInstance()).inflate(R.layout.layout_security_card_root, null);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) (cardRoot.findViewById(R.id.layout_stub)).getLayoutParams();
		// The cast requires the stub's parent to be a LinearLayout; any other parent type makes
		// this throw ClassCastException.
		params.height = DisplayUtils.cardStubHeight;
		cardRoot.findViewById(R.id.layout_stub).setLayoutParams(params);
		adRootView = cardRoot.findViewById(R.id.layout_ad_root);
		((LinearLayout) cardRoot.findViewById(R.id.layout_card_wrapper)).setMinimumHeight(DisplayUtils.cardMinHeight);
		scrollView.prepareContent(activityRef.get(), cardRoot);
		scrollView.setShadowBrotherView(findViewById(R.id.shadow_brother_view));
		// Both stub keys map to the same full-scan tile, so either stub resolves to
		// layout_security_scan.
		scrollView.bindStubAction(new HashMap<Integer, View>() {
			{
				put(R.id.tv_security_status_stub, findViewById(R.id.layout_security_scan));
				put(R.id.layout_security_scan_stub, findViewById(R.id.layout_security_scan));
			}
		});
		// Appends rather than replaces; the list starts empty here, and pageOnResume clears it
		// before each reload.
		unHandleProblems.addAll(SecurityProblemDao.getUnHandleProblem());
		FontHelper.setFontTypeTransation(getView(), new int[]{R.id.tv_security_status});
		startCircleAnimation();
		initCooler();
		initClickCooler();
	}


	public void initCooler() {
		Random random = new Random(System.currentTimeMillis());
		// nextInt(10) yields 0 to 9, so the shown drop is 5 to 14 degrees; for example, a draw of
		// 3 shows 8.
		int coolDownDegrees = random.nextInt(10) + 5;
		TextView tvFeatureFillCoolerDes = (TextView) cardRoot.findViewById(R.id.tv_feature_fill_cooler_des);
		// The number is passed as a String, so the format placeholder must accept one (a %d would
		// throw IllegalFormatConversionException); Html.fromHtml then renders any markup in the
		// resource.
		tvFeatureFillCoolerDes.setText(Html.fromHtml(String.format(ResourceUtil.getString(R.string.feature_fill_cooler_des), coolDownDegrees + "")));
	}

	public void initClickCooler() {
		cardRoot.findViewById(R.id.tv_cpu_cooler).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationEx.getInstance().onClickCooler(activityRef.get());
			}
		});
	}


	@Override
	public void onClick(View v) {
		// Shortcut tiles are handled first and end the click here; every other id falls through to
		// the switch, and unmatched ids do nothing.
		if (onClickExtraButton(v)) {
			return;
		}
		switch (v.getId()) {
			case R.id.layout_network_scan: { //wifi扫描
				// Without a connection only a toast is shown and no activity starts.
				if (!NetworkUtils.isConnected(activityRef.get())) {
					ToastUtil.showToast(R.string.scan_need_network_tips, Toast.LENGTH_LONG);
					return;
				}
				// The intent is built now but started 200 ms later, and activityRef.get() is read
				// again when the delayed task runs.
				final Intent intent = IntentUtil.createActivityStartIntentWithFrom(activityRef.get(), SecurityScanActivity.class,"安全扫描-WIFI");
				// Each scan tile differs only in this scan_type value (1, 4 or 32) and its from
				// label.
				intent.putExtra("scan_type", 1);
				TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
					@Override
					public void run() {
						activityRef.get().startActivity(intent);
					}
				});
			}
			break;
			case R.id.layout_virus_scan: { //病毒扫描
				final Intent intent = IntentUtil.createActivityStartIntentWithFrom(activityRef.get(), SecurityScanActivity.class,"安全扫描-病毒");
				intent.putExtra("scan_type", 4);
				TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
					@Override
					public void run() {
						activityRef.get().startActivity(intent);
					}
				});
			}
			break;
			case R.id.layout_spite_scan: {   //恶意扫描
				final Intent intent = IntentUtil.createActivityStartIntentWithFrom(activityRef.get(), SecurityScanActivity.class, "安全扫描-恶意");
				intent.putExtra("scan_type", 32);
				TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
					@Override
					public void run() {
						activityRef.get().startActivity(intent);
					}
				});
			}
			break;
			case R.id.tv_security_status:
			case R.id.layout_security_scan: {  // 安全全盘扫描
				// With no problems, a full scan starts without any scan_type extra; otherwise the
				// stored problems go straight to the result screen.
				if (unHandleProblems.size() == 0) {
					final Intent intent = IntentUtil.createActivityStartIntentWithFrom(activityRef.get(), SecurityScanActivity.class, "安全扫描-全盘");
					TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
						@Override
						public void run() {
							activityRef.get().startActivity(intent);
						}
					});
				} else {
					final Intent intent = IntentUtil.createActivityStartIntent(activityRef.get(), SecurityScanResultActivity.class);
					// An ArrayList binds to the Serializable overload of putExtra, so every
					// SecurityProblemInfo element must be serializable when the intent is
					// marshalled.
					intent.putExtra("unHandle_problem", unHandleProblems);
					intent.putExtra("parent_type", "安全扫描-全盘");
					TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
						@Override
						public void run() {
							activityRef.get().startActivity(intent);
						}
					});
				}
			}
			break;
			case R.id.layout_card_locker: { // 应用锁
				final Intent intent = IntentUtil.createActivityStartIntentWithFrom(activityRef.get(), ChildLockerActivity.class, "应用锁-从主页卡片进入");
				// The same flag feeds both extras: true only when no app is locked yet.
				boolean noLockedApps = LockerAppDao.getLockerAppList().size() == 0;
				intent.putExtra("comeFromlockerCard", noLockedApps);
				intent.putExtra("main_cardview_open_guide_dialog", noLockedApps);
				// May pass an empty list if the asynchronous locker query has not answered yet.
				intent.putStringArrayListExtra("showImportAppList", lockerAppPackages);
				TaskScheduler.scheduleTaskOnUiThread(200, new Runnable() {
					@Override
					public void run() {
						activityRef.get().startActivity(intent);
					}
				});
			}
			break;
		}
	}

	public boolean onClickExtraButton(View v) {
		// Logs every click id, including ones that end up handled by onClick.
		Log.d("lol", "onClickExtraButton " + v.getId());
		switch (v.getId()) {
			// These tiles start at once, with a plain intent and no from label, unlike the 200 ms
			// delayed starts in onClick.
			case R.id.layout_main_cleaner: {
				Intent intent = new Intent(activityRef.get(), JunkCleanActivity.class);
				activityRef.get().startActivity(intent);
				return true;
			}
			case R.id.layout_main_boost: {
				Intent intent = new Intent(activityRef.get(), ShortcutActivity.class);
				activityRef.get().startActivity(intent);
				return true;
			}

			case R.id.layout_main_battery: {
				Intent intent = new Intent(activityRef.get(), BatterySaveActivity.class);
				activityRef.get().startActivity(intent);
				return true;
			}

			default:
				return false;
		}
	}

	/**
	 * Only forwards to BasePage; all view work happens in doInit.
	 */
	public SecurityScanCard(Activity activity, int layoutResId, boolean lazyInit) {
		super(activity, layoutResId, lazyInit);
	}

	@Override
	protected void doInit() {
		// The order matters: initViews inflates cardRoot, assigns scrollView and loads the
		// problem list, and refreshSecurityStatus reads all three.
		initViews();
		initAd();
		bindClickListeners();
		refreshSecurityStatus();
	}

	private void initAd() {
		SecurityCardAd securityCardAd = new SecurityCardAd(getView(), "", "ca-app-pub-0000000000000000/0000000000", 2, "", false);
		// Clicking the ad triggers a fresh ad load because refresh-when-clicked is enabled.
		adManager = new AdDisplayController(securityCardAd);
		adManager.setRefreshWhenClicked(true);
	}
	
	private void bindClickListeners() {
		// tv_cpu_cooler is not in this list; initClickCooler gives it its own listener.
		bindClicks(new int[]{R.id.layout_network_scan, R.id.layout_virus_scan, R.id.layout_spite_scan,
				R.id. layout_security_scan, R.id.layout_card_locker,
				R.id.tv_security_status,R.id.layout_main_battery,R.id.layout_main_boost,R.id.layout_main_cleaner}, this);
	}

	private void refreshSecurityStatus() {
		if (unHandleProblems.size() > 0) {
			// With three unhandled problems, for example, the count 3 is formatted into
			// un_deal_danger_tips and the card turns yellow.
			String security_tips = String.format(ResourceUtil.getString(R.string.un_deal_danger_tips), unHandleProblems.size());
			findViewById(TextView.class, R.id.tv_security_status).setText(security_tips);
			findViewById(TextView.class, R.id.tv_security_status).setBackgroundResource(R.drawable.btn_yellow_selector_round100dp);
			findViewById(ImageView.class, R.id.iv_security_bg).setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_security_bg_yellow));
			findViewById(ImageView.class, R.id.iv_security_center).setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_security_center_yellow));
		} else {
			findViewById(TextView.class, R.id.tv_security_status).setText(R.string.security_scan);
			findViewById(TextView.class, R.id.tv_security_status).setBackgroundResource(R.drawable.btn_green_selector_round100dp);
			findViewById(ImageView.class, R.id.iv_security_bg).setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_security_bg));
			findViewById(ImageView.class, R.id.iv_security_center).setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_security_center));
		}
		
		((TextView) scrollView.getStubView(R.id.tv_security_status_stub)).setText(findViewById(TextView.class, R.id.tv_security_status).getText());
		// The hot dot shows only when the stored value equals 16; with the default of 0 it stays
		// hidden.
		findViewById(R.id.tv_hotDot_security).setVisibility(PrefsHelper.getInt("last_hot_dot_feature", 0) == 16 ? View.VISIBLE : View.GONE);
		// Reruns on every resume, so the locker section follows changes made in other screens.
		loadLockerApps();
	}
	
	private void startCircleAnimation() {
		// The view and animation are looked up once; if the view is not found, the lookup is
		// retried on the next call and nothing animates.
		if (securityBgView == null) {
			securityBgView = findViewById(ImageView.class, R.id.iv_security_bg);
			circleAnimation = AnimationUtils.loadAnimation(activityRef.get(), R.anim.security_circle_animation);
		}
		if (securityBgView != null && circleAnimation != null) {
			securityBgView.startAnimation(circleAnimation);
		}
	}
	
	private void stopCircleAnimation() {
		// Before the first start circleAnimation is null, so stopping is a no-op.
		if (circleAnimation != null) {
			circleAnimation.cancel();
		}
	}

	@Override
	public void becomeVisible() {
		super.becomeVisible();
		// Fully shown, the card refreshes its ad. Otherwise it restarts the ring animation, which
		// onScroll stops in direction 4.
		if(fullyShown) {
			adManager.refreshAD();
		}
		if(!fullyShown) {
			startCircleAnimation();
		}
	}

	@Override
	public void becomeInVisible() {
		super.becomeInVisible();
		// Cancels the ring so it does not keep animating while the page is hidden.
		stopCircleAnimation();
	}

	@Override
	public void pageOnResume() {
		super.pageOnResume();
		// Before doInit, the views and scrollView are unset, so a resume only refreshes data once
		// init has run.
		if (!didInit()) {
			return;
		}
		// Clearing first keeps repeated resumes from duplicating problems and inflating the count.
		unHandleProblems.clear();
		unHandleProblems.addAll(SecurityProblemDao.getUnHandleProblem());
		refreshSecurityStatus();
	}

	private void loadLockerApps() {
		AppListProvider.getInstance().getShouldAppLockerList(true, new AppListProvider.ResultListener() {
			@Override
			public void OnResultListener(Object resultList) {
				// Assumes the provider delivers a List of package-name strings; any other type
				// fails this cast.
				List<String> shouldLockerApps = (List<String>) resultList;
				List<String> lockerApps = LockerAppDao.getLockerAppList();
				LinearLayout layout_card_locker_apps = (LinearLayout) scrollView.findViewById(R.id.layout_card_locker_apps);
				// Earlier icons are removed so repeated refreshes do not stack rows of icons.
				layout_card_locker_apps.removeAllViews();
				lockerAppPackages.clear();
				lockerAppPackages.addAll(shouldLockerApps);
				// When any app is already locked, the suggestion icons are skipped and only the
				// localized locked count is shown.
				if(lockerApps.size() != 0) {
					scrollView.findViewById(R.id.tv_locker_card_check).setVisibility(View.GONE);
					String locker_card_des = ResourceUtil.getString(R.string.locker_card_des_none);
					scrollView.findViewById(TextView.class, R.id.tv_locker_card_des).setText(Html.fromHtml(String.format(locker_card_des, FormatUtils.formatLocaleInteger(lockerApps.size()))));
				} else {
					scrollView.findViewById(R.id.tv_locker_card_check).setVisibility(View.VISIBLE);
					// Suggestions get feature_fill_locker_des; an empty suggestion list falls back
					// to locker_tip with no icons.
					String locker_des = shouldLockerApps.size() != 0 ? ResourceUtil.getString(R.string.feature_fill_locker_des) : ResourceUtil.getString(R.string.locker_tip);
					
					scrollView.findViewById(TextView.class, R.id.tv_locker_card_des).setText(locker_des);
					
					// with more than four apps, three icons are shown followed by a "more" icon
					int maxApps = shouldLockerApps.size() > 4 ? 3 : shouldLockerApps.size();
					for (int i = 0; i < maxApps; i++) {
						ImageView img = new ImageView(ApplicationEx.getInstance());
						img.setImageBitmap(PackageUtil.getPackageBitmapIcon(shouldLockerApps .get(i)));
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2Px(40), ScreenUtil.dp2Px(40));
						params.rightMargin = ScreenUtil.dp2Px(16);
						params.gravity = Gravity.BOTTOM;
						img.setLayoutParams(params);
						layout_card_locker_apps.addView(img);
					}
					// Traced: six suggestions give maxApps 3 plus this more icon, four views in
					// all; exactly four suggestions give four app icons and no more icon.
					if(shouldLockerApps.size() > 4) {
						ImageView img = new ImageView(ApplicationEx.getInstance());
						img.setBackgroundResource(R.drawable.ico_more);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtil.dp2Px(40), ScreenUtil.dp2Px(40));
						params.rightMargin = ScreenUtil.dp2Px(16);
						params.gravity = Gravity.BOTTOM;
						img.setLayoutParams(params);
						layout_card_locker_apps.addView(img);
					}
				}
			}
		});
	}

	@Override
	public void onScroll(int scrollY, int scrollDirection, boolean scrollFinished) {
		// The ad is requested only while scrollDirection is 4, the scroll exceeds 5 dp, no ad has
		// shown yet and the server flag allows it. Once onAdShow sets adShown, scrolling no longer
		// requests ads.
		if(4 == scrollDirection && scrollY > ScreenUtil.dp2Px(5) && !adShown && ServerConfigManager.getInstance().isMainSecurityAdEnable()) {
			// Once an ad has shown, this is skipped, but becomeVisible still refreshes the ad
			// while the card is fully shown.
			adManager.refreshAD();
		}
		if (4 == scrollDirection && scrollFinished) {
			// The analytics event fires only on the change from not fully shown, not on every
			// finished upward scroll.
			if(!fullyShown) {
				Analytics.logEvent("安全主页上滑");
			}
			fullyShown = true;
			// The ring stops while the card is fully shown and restarts after a finished
			// direction-3 scroll.
			stopCircleAnimation();
		} else if(3 == scrollDirection && scrollFinished) {
			fullyShown = false;
			startCircleAnimation();
		}
	}

	private class SecurityCardAd extends AdViewConfig {
		/**
		 * Supplies fixed layout and spacing to the shared ad config: 8 dp side margins and 24 dp
		 * media padding.
		 */
		public SecurityCardAd(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
			super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
		}

		@Override
		public int getFbViewRes() {
			return R.layout.layout_facebook_ad_big_boost_result;
		}

		@Override
		public int getAdViewMarginLeft() {
			return ScreenUtil.dp2Px(8);
		}

		@Override
		public int getAdViewMarginRight() {
			return ScreenUtil.dp2Px(8);
		}

		@Override
		public int getMediaViewPaddingLeft() {
			return ScreenUtil.dp2Px(24);
		}

		@Override
		public int getMediaViewPaddingRight() {
			return ScreenUtil.dp2Px(24);
		}

		@Override
		public void onAdShow() {
			super.onAdShow();
			// Writes the outer card's field, which permanently stops onScroll from requesting
			// further ads.
			adShown = true;
		}
	}
}
