/*
 * Runs a one-screen memory boost. When the last boost is at least 30 minutes old, it spins a scan
 * icon, fetches the cleanable task list off the UI thread and starts a memory clean. It then plays
 * an animation in which package icons fly four at a time into a central circle while a progress
 * ring and a percent counter run to 100. The result screen appears only after both the progress
 * timer and the final icon flight have ended, which the allowResult and canShowResult flags track.
 * It shows a percentage from a band set by the number of cleanable items, slides an ad panel up,
 * and closes after three seconds unless an ad has been shown.
 */
package smart.booster.antivirus.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.CleanMonitor;
import smart.booster.antivirus.manager.InstalledAppsProvider;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.LongPressState;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.CircleProgressBar;

/**
 * Boost for home screen
 */
public class ShortcutActivity extends BaseActivity implements CleanMonitor.CleanListener {

    /**
     * Built in initAd and dropped in onDestroy; its ShortcutAd config reports ad display back
     * through adShown.
     */
    private AdDisplayController adManager;
    RelativeLayout scanLayout;
    ImageView scanIcon;
    RelativeLayout boostLayout;
    CircleProgressBar progressBar;
    TextView percentText;
    Animation rotateAnimation;

    /**
     * Collapses the task records' names so each package appears once in packageList.
     */
    HashSet<String> uniquePackages = new HashSet<>();
    /**
     * Ordered package names whose icons are played, filled from uniquePackages after the scan and
     * padded toward twelve in startBoostAnim; iconUpdateTask consumes it through iconIndex.
     */
    ArrayList<String> packageList = new ArrayList<>();
    ArrayList<TaskRecord> cleanableItems = new ArrayList<>();
    /**
     * Four slots keyed 0 to 3, one per flying icon view, created once the boost layout has
     * appeared.
     */
    SparseArray<IconSlot> iconSlots = new SparseArray<>();
    /**
     * Index in packageList of the next icon to assign; it only grows.
     */
    int iconIndex = 0;
    /**
     * Set once iconIndex has passed the end of packageList, telling the animator listener that the
     * next lone running flight is the last one.
     */
    AtomicBoolean animationsDone = new AtomicBoolean(false);

    /**
     * Set by ShortcutAd.onAdShow; while false, showResult arranges to close the screen after three
     * seconds.
     */
    private boolean adShown = false;
    /**
     * Time the scan rotation began, used to keep the scan phase on screen for at least two
     * seconds.
     */
    private long startTime;
    /**
     * Both flags must be true for showResult to proceed. They start true so the skip path in
     * onCreate shows the result at once. startBoostAnim clears both, the progress timer restores
     * canShowResult and the final icon flight restores allowResult, so whichever finishes second
     * shows the result.
     */
    private boolean canShowResult = true;
    private boolean allowResult = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Turkish locale gets its own layout, and the code below looks up the same view ids in
        // either one.
        int activityRes = R.layout.activity_shortcut;
        if (LocaleUtil.get().getLanguage().equals("tr"))
            activityRes = R.layout.activity_shortcut_tr;
        setContentView(activityRes);
        initViews();
        initAd();

        // 1,800,000 ms is 30 minutes. Within that window, showResult(false) shows the result at
        // once without refreshing the stored time, so repeated launches don't extend the window. A
        // missing value reads as 0, which always leads to a scan.
        long stopBoostTime = PrefsHelper.getLong("last_boost_time", 0L);
        // skip the boost if the last one was less than 30 minutes ago
        if (System.currentTimeMillis() - stopBoostTime < 1800000L) {
            showResult(false);
        } else {
            startScan();
        }
        // EventBus delivers posted events to onEventMainThread on the main thread once this is
        // registered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the fixed-rate icon task so it is no longer scheduled once the activity is gone.
        TaskScheduler.removeScheduledTask(iconUpdateTask);
        EventBus.getDefault().unregister(this);
        adManager = null;

    }

    /**
     * Finishes the screen when a LongPressState arrives whose longPressed is false.
     */
    public void onEventMainThread(LongPressState state){
        if(!state.longPressed) finish();
    }

    private void initAd() {
        // The decor view is the anchor handed to the ad config; ShortcutAd supplies this screen's
        // layouts.
        adManager = new AdDisplayController(
                new ShortcutAd(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000", 2, "", false));
        adManager.refreshAD();

    }

    private void initViews() {
        scanLayout = (RelativeLayout) findViewById(R.id.layout_scan);
        boostLayout = (RelativeLayout) findViewById(R.id.layout_boost);
        scanIcon = (ImageView) findViewById(R.id.iv_scan);
        progressBar = (CircleProgressBar) findViewById(R.id.cpb_boost_circle_bar);
        percentText = (TextView) findViewById(R.id.tv_boost_percent);
        percentText.setText(FormatUtils.formatLocaleInteger(0));
        findViewById(TextView.class, R.id.tv_percent_unit).setText("%");

        //set ad view margin
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.linAdView).getLayoutParams();
        // A top margin of a full screen height keeps the ad panel below the visible area until
        // slideAdView moves it up.
        layoutParams.topMargin = ScreenUtil.getScreenHeight();
        findViewById(R.id.linAdView).setLayoutParams(layoutParams);
    }

    private void startScan() {
        Logger.d("ShortcutActivity", "startScan");
        scanLayout.setVisibility(View.VISIBLE);
        boostLayout.setVisibility(View.INVISIBLE);

        // startRotation records startTime, so it must run before the background task measures
        // elapsed time.
        startRotation();
        //try getting canCleanList
        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                // Runs on a background thread via TaskScheduler.run, and the result is then posted
                // to the UI thread.
                final List<TaskRecord> cleanList = CleanMonitor.getInstance().getCanCleanList(true, true);
                // The delay tops the scan phase up to two seconds. If the fetch took 700 ms after
                // startRotation, the UI work waits 1300 ms; if it took over 2000 ms, the delay is
                // 0.
                TaskScheduler.scheduleTaskOnUiThread(Math.max(0L, 2000L - (System.currentTimeMillis() - startTime)), new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have been closed during the wait.
                        if (isFinishing()) return;
                        cleanableItems.addAll(cleanList);

                        for (TaskRecord taskRecord : cleanList) {
                            uniquePackages.add(taskRecord.name);
                        }
                        // Copying from the HashSet drops duplicate names but does not keep
                        // cleanList's order.
                        packageList.addAll(uniquePackages);

                        TaskScheduler.scheduleTaskOnUiThread(1000L, new Runnable() {
                            @Override
                            public void run() {
                                // Starts the clean a second after the list arrives, on a shallow
                                // copy of cleanableItems so the clean gets its own list object.
                                CleanMonitor.getInstance().doMemoryClean(ShortcutActivity.this, (ArrayList<TaskRecord>) cleanableItems.clone(), 50L);
                            }
                        });

                        hideDescription();

                    }
                });

            }
        });
    }

    private void startRotation() {
        rotateAnimation = AnimationUtils.loadAnimation(this,
                R.anim.boost_scan_rotate_animation);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        scanIcon.startAnimation(rotateAnimation);
        startTime = System.currentTimeMillis();
    }

    private void hideDescription() {
        findViewById(R.id.tv_desc).setVisibility(View.GONE);
        playFadeOut();
    }

    /**
     * Shrinks and fades the scan icon over 800 ms. Through a zero-delay post, the center layout
     * meanwhile grows and fades in over 1000 ms. When that ends, the icon slots are built and the
     * three boost animations start together.
     */
    private void playFadeOut() {
        AlphaAnimation alphaAnimationOut = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scaleAnimationOut = new ScaleAnimation(1.0f, 0f
                , 1.0f, 0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSetOut = new AnimationSet(true);
        animationSetOut.addAnimation(alphaAnimationOut);
        animationSetOut.addAnimation(scaleAnimationOut);
        animationSetOut.setFillAfter(true);
        animationSetOut.setDuration(800);

        TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1.0f);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f,
                        1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                AnimationSet animationSet = new AnimationSet(true);
                animationSet.addAnimation(alphaAnimation);
                animationSet.addAnimation(scaleAnimation);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(true);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Slot animators capture view positions when built, so they are created
                        // only here, after the boost layout has been made visible.
                        initIconSlots();
                        // Must come before the progress and percent starts because it pads
                        // packageList, and getBoostDuration reads its size.
                        startBoostAnim();
                        startProgressAnim();
                        startPercentCounter();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                boostLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.layout_anim_center).startAnimation(animationSet);
            }
        });
        scanIcon.clearAnimation();
        scanIcon.startAnimation(animationSetOut);
    }

    /**
     * Returns the center of layout_anim_center in its parent's coordinates using integer halves:
     * left 100 and right 501 give x 300.
     */
    private float[] getCenterPoint() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.layout_anim_center);
        int centerX = (container.getLeft() + container.getRight()) / 2;
        int centerY = (container.getTop() + container.getBottom()) / 2;
        return new float[]{centerX, centerY};
    }

    /**
     * Gives the x and y that put the view's center on that point; center x 300 and width 80 give x
     * 260. A null view gets 0, 0.
     */
    private float[] getOffsetToCenter(View view) {
        if (view == null) {
            return new float[]{0, 0};
        }
        float[] centerPoint = getCenterPoint();
        return new float[]{centerPoint[0] - view.getWidth() / 2
                , centerPoint[1] - view.getHeight() / 2};
    }

    /**
     * Runs every second from startBoostAnim until showResult or onDestroy removes it. Each tick
     * fills up to four slots with the next package icons, marks them ready and staggers their
     * flights. With 10 packages the ticks assign 4, 4 and 2 icons, and animationsDone is set on
     * the third tick. Later ticks assign nothing, so no slot is ready and nothing starts.
     */
    private Runnable iconUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Icons are set on views, so the work moves onto the UI thread.
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    synchronized (packageList) {
                        for (int i = 0; i < iconSlots.size() && iconIndex < packageList.size(); i++) {
                            String packageName = packageList.get(iconIndex);
                            IconSlot iconSlot = iconSlots.get(i);
                            iconSlot.icon.setImageDrawable(PackageUtil.getPackageIcon(packageName));
                            iconSlot.ready = true;
                            iconIndex++;
                        }
                    }
                    // Also true on the first tick when packageList is empty.
                    if (iconIndex >= packageList.size()) {
                        animationsDone.set(true);
                    }
                    startIconAnimations();
                }
            });
        }
    };

    /**
     * Counts the slots whose animator reports running and returns true only when exactly one does;
     * the listener uses this to spot the last flight.
     */
    private boolean isSingleAnimationRunning(){
        int animationCount = 0;
        synchronized (iconSlots) {
            for (int i = 0; i < iconSlots.size(); i++) {
                if (iconSlots.get(i).animator.isRunning()) {
                    animationCount++;
                }
            }
        }
        return animationCount == 1;
    }

    //<-------------------------------
    //animation related part
    //<-------------------------------

    private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Only after every package has been assigned, and while exactly one flight counts as
            // running, does this mark the last flight as finished and offer the result.
            if (animationsDone.get() && isSingleAnimationRunning()) {
                Logger.d("shortcut", "all played ....");
                allowResult = true;
                showResult(true);
            }
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    };

    /**
     * Moves the view from its current x and y to the center of layout_anim_center while fading it
     * to 0 and shrinking it to 0.2 scale, over 500 ms with acceleration. Start values are fixed
     * here, so each later start replays the flight from the original spot.
     */
    private AnimatorSet createFlyAnimator(View view) {
        float[] offsets = getOffsetToCenter(view);
        ObjectAnimator translationX = ObjectAnimator.ofFloat(view, "x"
                , view.getX(), offsets[0]);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(view, "y"
                , view.getY(), offsets[1]);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1f, 0.2f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0.2f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateInterpolator());
        animatorSet.play(translationX).with(translationY).with(alphaAnimator)
                .with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setDuration(500);
        animatorSet.addListener(animatorListener);

        return animatorSet;
    }

    /**
     * Pairs one icon view with its reusable flight animator. ready marks that a new icon was set
     * and its flight has not yet started.
     */
    class IconSlot {
        ImageView icon;
        AnimatorSet animator;
        boolean ready;
    }

    /**
     * Indexes 0 to 3 map to the four iv_object views.
     */
    private IconSlot createIconSlot(int index) {
        IconSlot iconSlot = new IconSlot();
        switch (index) {
            case 0:
                iconSlot.icon = (ImageView) findViewById(R.id.iv_object_0);
                break;
            case 1:
                iconSlot.icon = (ImageView) findViewById(R.id.iv_object_1);
                break;
            case 2:
                iconSlot.icon = (ImageView) findViewById(R.id.iv_object_2);
                break;
            case 3:
                iconSlot.icon = (ImageView) findViewById(R.id.iv_object_3);
                break;
        }
        iconSlot.animator = createFlyAnimator(iconSlot.icon);
        iconSlot.ready = false;

        return iconSlot;
    }

    /**
     * With four slots, each tick of iconUpdateTask shows at most four icons.
     */
    private void initIconSlots() {
        for (int i = 0; i < 4; i++) {
            iconSlots.put(i, createIconSlot(i));
        }
    }

    private void startBoostAnim() {
        Logger.d("ShortcutActivity", "startBoostAnim");
        // Three rounds of four slots, so up to twelve icons.
        int limit = 3 * 4;

        // When the scan found fewer than twelve packages, names not yet listed from
        // InstalledAppsProvider are appended until twelve are listed or that list runs out.
        if (packageList.size() < limit) {
            List<PackageInfo> runningPackages = InstalledAppsProvider.getInstance().getPackageInfoList(false);
            for (PackageInfo packageInfo : runningPackages) {
                if (!packageList.contains(packageInfo.packageName)) {
                    packageList.add(packageInfo.packageName);
                    if (packageList.size() >= limit) {
                        break;
                    }
                }
            }
        }
        scanLayout.setVisibility(View.INVISIBLE);
        boostLayout.setVisibility(View.VISIBLE);
        // Clearing both flags holds back showResult until the progress timer and the last icon
        // flight have both ended.
        canShowResult = false;
        allowResult = false;
        // The first run is immediate (delay 0), then one every 1000 ms.
        TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0L, 1000L, iconUpdateTask);

    }

    /**
     * Starts slot i after i × 200 ms, so 0, 200, 400 and 600 ms. Slots not filled on this tick
     * stay not ready and are skipped, and ready is cleared on start so a slot flies once per new
     * icon.
     */
    private void startIconAnimations() {

        for (int i = 0; i < iconSlots.size(); i++) {
            final IconSlot slot = iconSlots.get(i);
            TaskScheduler.scheduleTaskOnUiThread(i * 200, new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) return;
                    if (slot.ready) {
                        slot.icon.setVisibility(View.VISIBLE);
                        slot.animator.start();
                        slot.ready = false;
                    }
                }
            });
        }
    }
    //<-------------------------------
    //end of animation related part
    //<-------------------------------

    private long getBoostDuration() {
        // Integer division gives one second per full group of four, plus 500 ms: 12 packages give
        // 3500 ms, 7 give 1500 ms and 3 give 500 ms.
        long duration = 500 + packageList.size() / 4 * 1000;

        Logger.d("shortcut", "duration: " + duration);
        return duration;
    }

    /**
     * The ring and the percent counter share getBoostDuration, so both reach 100 together.
     */
    private void startProgressAnim() {
        progressBar.setProgressAnim(100);
        progressBar.setAnimationDuration(getBoostDuration());
        progressBar.startCustomAnimation();

        // canShowResult is restored as the progress finishes, but the result still waits if the
        // last icon flight has not ended.
        TaskScheduler.scheduleTaskOnUiThread(getBoostDuration(), new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                canShowResult = true;
                showResult(true);
            }
        });
    }

    private void startPercentCounter() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
        valueAnimator.setDuration(getBoostDuration());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                percentText.setText(FormatUtils.formatLocaleInteger(value));
            }
        });
        valueAnimator.start();
    }

    /**
     * saveTime is false only on the skip path, so the stored time records finished boosts only.
     */
    private void showResult(boolean saveTime){
        Logger.d("ShortcutActivity", "showResult");
        if (!allowResult) return;
        if (!canShowResult) return;
        if (saveTime)
            PrefsHelper.setLong("last_boost_time", System.currentTimeMillis());
        // No more icon ticks once the result shows.
        TaskScheduler.removeScheduledTask(iconUpdateTask);
        findViewById(R.id.linAdView).setVisibility(View.VISIBLE);
        boostLayout.setVisibility(View.INVISIBLE);
        final int percent = getBoostPercent();
        // With no cleanable items the percent is 0, and the best-performance text is shown
        // instead.
        if (percent > 0) {
            findViewById(TextView.class, R.id.tvAppOptimization).setText(
                    Html.fromHtml(String.format(ResourceUtil.getString(R.string.boost_memory), "" + percent + "%")));
        } else {
            findViewById(TextView.class, R.id.tvAppOptimization).setText(R.string.best_performance);
        }
        slideAdView();
        // The check is repeated when the timer fires because an ad may have shown during the three
        // seconds.
        if (!adShown)
            TaskScheduler.scheduleTaskOnUiThread(3000, new Runnable() {
                @Override
                public void run() {
                    if (!adShown)
                        finish();
                }
            });

    }

    /**
     * Picks a random percent in a band set by the cleanable item count. 0 items give 0, 1 to 3
     * give 2 to 6, 4 to 8 give 7 to 11, and 9 or more give 12 to 16, since nextInt(5) yields 0 to
     * 4.
     */
    private int getBoostPercent(){
        int percent;
        if (cleanableItems.size() == 0) {
            percent = 0;
        } else if (cleanableItems.size() < 4) {
            //random value between 2 and 6
            Random r = new Random();
            percent = r.nextInt(5) + 2;
        } else if (cleanableItems.size() < 9) {
            //random value between 7 and 11
            Random r = new Random();
            percent = r.nextInt(5) + 7;
        } else {
            //random value between 12 and 16
            Random r = new Random();
            percent = r.nextInt(5) + 12;
        }

        return percent;
    }

    /**
     * Moves the ad panel up from its off-screen margin by half of screen height plus 300 dp, over
     * one second. With a 1920 px screen and 300 dp as 900 px, that is 1410 px.
     */
    private void slideAdView(){
        int screenHeight = ScreenUtil.getScreenHeight();
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.linAdView), "translationY", 0f,
                -(screenHeight+ScreenUtil.dp2Px(300))/2);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * These clean callbacks do nothing here; the progress shown comes from timers, not from clean
     * events.
     */
    @Override
    public void onCleanStart() {

    }

    @Override
    public void onClean(String pkgName, long memorySize) {

    }

    @Override
    public void onCleanFinish() {

    }

    /**
     * Ad config for this screen. It picks the shortcut layouts for each ad kind, pads the media
     * view by 8 dp on each side, records ad display in adShown and closes the screen when an ad is
     * clicked.
     */
    private class ShortcutAd extends AdViewConfig {

        public ShortcutAd(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_for_shortcut;
        }

        @Override
        public int getAdmobViewRes(int type, boolean isAppInstall) {
            // App-install ads and content ads each get their own layout.
            return isAppInstall ? R.layout.layout_admob_advanced_app_install_ad_for_shortcut :
                    R.layout.layout_admob_advanced_content_ad_for_shortcut;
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
        public void onAdShow() {
            super.onAdShow();
            // Stops the pending three-second close from finishing the screen.
            adShown = true;
        }

        @Override
        public void onAdClicked(boolean isAdmob) {
            super.onAdClicked(isAdmob);
            finish();
        }
    }

}
