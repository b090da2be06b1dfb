/*
 * Runs a multi-step security scan on screen and hands its results to a follow-up screen. onCreate
 * builds the views, starts a looping scan sound and an interstitial ad load, then starts a
 * ScanSession half a second later. The session's listener callbacks store each CheckResult in
 * scanItems, keyed by check type, and the inner adapter draws them as list rows. While checks run,
 * pendingPercent holds how many steps percentUpdater still has to add to the on-screen counter,
 * and each check start or finish reschedules it. After the last check, showResult saves scan times
 * and opens a result screen, with a fade-and-scale animation first when nothing was found;
 * onFinish then stops the sound, cancels the scan and closes the activity unless readyToFinish is
 * false.
 */
package smart.booster.antivirus.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.scan.ScanAction;
import smart.booster.antivirus.scan.ScanSession;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.model.holder.FlagCount;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.model.pojo.SecurityProblemInfo;
import smart.booster.antivirus.view.FeatureFillView;
import smart.booster.antivirus.view.ViewCache;

public class SecurityScanActivity extends BaseActivity {
    private ScanSession scanTask;
    private ListView listView;
    /**
     * Keyed by the check type, so a check reporting several times keeps a single row, and the rows
     * follow ascending type values rather than arrival order.
     */
    private SparseArray<CheckResult> scanItems = new SparseArray();
    private ScanItemAdapter adapter;
    private TextView tvPercent;
    private TextView tvPercentSign;
    /**
     * The number currently shown; only percentUpdater raises it, one step per tick.
     */
    private int displayedPercent = 0;
    /**
     * Set at scan start to a random value from 90 to 98 and raised to 100 when the last check
     * ends; the counter only stops on it while the last check runs.
     */
    private int targetPercent = 0;
    private Animation rotateAnimation;
    private int scanType;
    /**
     * Once a finished check is judged unsafe this stays true for the rest of the session, because
     * later checks are only tested while it is false.
     */
    private boolean hasUnsafeResult;
    /**
     * Set once a result screen has been chosen, so onFinish does not also open the back
     * destination.
     */
    private boolean resultOpened;

    /**
     * Steps the counter still has to climb, computed as a gap to the session's percentage;
     * percentUpdater counts it down and stops itself below zero.
     */
    private int pendingPercent;
    private int primaryColor = ResourceUtil.getColor(R.color.color_4A90E2);
    private int accentColor = ResourceUtil.getColor(R.color.color_F5A623);
    /**
     * Cleared while the result animation plays so that onFinish, for example from Back, does
     * nothing until the animation ends.
     */
    private boolean readyToFinish = true;
    public MediaPlayer scanSound;
	public ImageView mMuteAudio;
	public InterstitialAd mInterstitialAd; 

	/**
	 * Starts loading the ad at creation so it has time to be ready when onFinish calls
	 * showInterstitialAd; an ad that has not finished loading is simply not shown.
	 */
	public void initInterstitialAd() {
        this.mInterstitialAd = new InterstitialAd(this);
        this.mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

	
	/**
	 * Flips the stored "audio_virus" flag, which defaults to on, and pauses or restarts the
	 * looping sound to match; the icon shows off_speaker while sound plays and on_speaker while
	 * muted.
	 */
	public void onClickAudio(View v1) {
        if (PrefsHelper.getBoolean("audio_virus", true)) {
            this.scanSound.pause();
            PrefsHelper.setBoolean("audio_virus", false);
            this.mMuteAudio.setImageResource(R.drawable.on_speaker);
        } else {
            this.scanSound.start();
            PrefsHelper.setBoolean("audio_virus", true);
            this.mMuteAudio.setImageResource(R.drawable.off_speaker);
        }
    }
	
    /**
     * The views must exist before loadAudio and initViews look them up, so the layout is set
     * first; Turkish locales get their own layout.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LocaleUtil.get().getLanguage().equals("tr") ? R.layout.activity_security_scan_tr
                : R.layout.activity_security_scan);
        this.initInterstitialAd();
        this.loadAudio();
        initViews();
        // The scan starts half a second after creation, and not at all if the activity began
        // finishing in that time.
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            public void run() {
                if (!SecurityScanActivity.this.isFinishing()) {
                    SecurityScanActivity.this.startScan();
                }
            }
        });
    }
    
    /**
     * Called from both onFinish and onDestroy, so it can run on a player that is already released;
     * the catch stops such a failure from propagating.
     */
    public void stopAudio() {
        try {
            scanSound.stop();
            scanSound.release();
            // A released player can't start again, so its switch goes too.
            findViewById(R.id.layout_audio).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	 /**
	  * The ad and the sound stop are handled on every call, even when readyToFinish blocks the
	  * rest; when closing, the back destination is opened only if no result screen was opened,
	  * MainActivity is not in the foreground and shouldBackToMain allows it.
	  */
	 public void onFinish() {
		 this.showInterstitialAd();
		 this.stopAudio();
        if (this.readyToFinish) {
            if (scanTask != null) {
                scanTask.cancel();
            }
            if (!this.resultOpened && !MainActivity.isInForeground && shouldBackToMain()) {
                startActivity(HotDotHelper.getBackDestIntent(this));
            }
            finish();
        }
    }
	 
	 public void showInterstitialAd() {
	        if (this.mInterstitialAd != null && this.mInterstitialAd.isLoaded()) {
	            this.mInterstitialAd.show();
	        }
	    }
	 
	 /**
	  * Shows the audio switch, creates the player from R.raw.virusscan and starts it only when the
	  * stored flag is on, so a muted user sees the on_speaker icon from the layout and hears
	  * nothing.
	  */
	 public void loadAudio() {
	        findViewById(R.id.layout_audio).setVisibility(View.VISIBLE);
	        this.mMuteAudio = (ImageView)findViewById(R.id.audio_icon);
	        this.scanSound = MediaPlayer.create(this, R.raw.virusscan);
	        this.scanSound.setLooping(true);
	        if (PrefsHelper.getBoolean("audio_virus", true)) {
	            this.mMuteAudio.setImageResource(R.drawable.off_speaker);
	            this.scanSound.start();
	        }
	    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopAudio();
    }

    /**
     * The default Back handler is not called: a FlagCount event marked true for this feature id is
     * posted, and closing happens only through onFinish, so during the result animation the screen
     * stays open.
     */
    public void onBackPressed() {
        EventBus.getDefault().post(new FlagCount(true, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE_ID, 0)));
        onFinish();
    }

    private void initViews() {
        // scanType selects the title and the checks; 1 gives the Wi-Fi title, 4 and 16 the virus
        // title, 32 the malware title, and any other value, including the default 0, the general
        // security title.
        scanType = getIntent().getIntExtra("scan_type", 0);
        tvPercent = (TextView) findViewById(R.id.tvPercent);
        tvPercentSign = (TextView) findViewById(R.id.tvPercent2);
        tvPercent.setText(FormatUtils.formatLocaleInteger(0));
        tvPercentSign.setText("%");
        listView = (ListView) findViewById(R.id.lv_scan_process);
        adapter = new ScanItemAdapter(this);
        listView.setAdapter(adapter);
        // Besides this listener, onScanActionUpdated also shows the cover once more than three
        // rows exist.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The cover is shown only when the list is scrolled away from its top.
                if (view.getChildCount() == 0 || view.getChildAt(0).getTop() == 0) {
                    SecurityScanActivity.this.findViewById(R.id.iv_scan_item_cover).setVisibility(View.INVISIBLE);
                } else {
                    SecurityScanActivity.this.findViewById(R.id.iv_scan_item_cover).setVisibility(View.VISIBLE);
                }
            }
        });
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.infinity_rotate_animation);//动画处理
        findViewById(R.id.iv_security_scanning).startAnimation(rotateAnimation);
        setPageTitle(1 == scanType ? R.string.page_wifi_scan : 4 == scanType ? R.string.page_virus_scan : 32 == scanType ? R.string.page_malware_scan : 16 == scanType ? R.string.page_virus_scan : R.string.page_security_scan);
        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tvPercent, R.id.tvPercent2, R.id.tv_secure});
    }

    /**
     * Can be called again: an earlier session is cancelled and the rows and counter reset before a
     * new session is built, although pendingPercent keeps its last value until the next check
     * start sets it.
     */
    public void startScan() {
        // Math.random() is below 1, so 90 plus up to 8.99 truncates to a value from 90 to 98.
        targetPercent = (int) ((Math.random() * 9.0) + 90.0);
        if (scanTask != null) {
            scanTask.cancel();
        }
        displayedPercent = 0;
        scanItems.clear();
        adapter.notifyDataSetChanged();
        // Each callback stores the result under its type and refreshes the list; finish and error
        // then continue on the UI thread, where the unsafe flag, the last-check handling and
        // runNextAction keep the session moving one check at a time.
        scanTask = new ScanSession(new ScanAction.ScanListener() {
            public void onScanActionStart(CheckResult result) {
                SecurityScanActivity.this.scanItems.put(result.checkType.getType(), result);
                SecurityScanActivity.this.adapter.notifyDataSetChanged();
                SecurityScanActivity.this.listView.smoothScrollToPosition(SecurityScanActivity.this.scanItems.size() - 1);
                // The gap between the session's reported percentage and the shown number becomes
                // the number of steps to animate for this check.
                SecurityScanActivity.this.pendingPercent = SecurityScanActivity.this.scanTask.getPercentage() - SecurityScanActivity.this.displayedPercent;
                if (SecurityScanActivity.this.pendingPercent != 0) {
                    // Spreads the gap over the check's time: checkTime 600 with percentage 30 and
                    // 10 shown gives a gap of 20 and a period of 30 per step; a zero gap is
                    // skipped, which also avoids dividing by zero.
                    SecurityScanActivity.this.updatePercentage(result.checkTime / SecurityScanActivity.this.pendingPercent);
                }
            }

            public void onScanActionUpdated(CheckResult result) {
                SecurityScanActivity.this.scanItems.put(result.checkType.getType(), result);
                if (SecurityScanActivity.this.scanItems.size() > 3) {
                    SecurityScanActivity.this.findViewById(R.id.iv_scan_item_cover).setVisibility(View.VISIBLE);
                }
                SecurityScanActivity.this.adapter.notifyDataSetChanged();
            }


            // The row is refreshed at once, while the rest runs on the UI thread alongside
            // percentUpdater's own UI-thread steps.
            public void onScanActionFinish(final CheckResult result) {
                SecurityScanActivity.this.scanItems.put(result.checkType.getType(), result);
                SecurityScanActivity.this.adapter.notifyDataSetChanged();
                TaskScheduler.runOnUiThread(new Runnable() {
                    public void run() {
                        if (!SecurityScanActivity.this.hasUnsafeResult) {
                            SecurityScanActivity.this.hasUnsafeResult = !SecurityScanActivity.this.isActionSafe(result);
                        }
                        // Read before runNextAction is called for this result, so the last-check
                        // branch runs once for the final check.
                        if (SecurityScanActivity.this.scanTask.isLastAction()) {//判断是否为最后一项扫描
                            SecurityScanActivity.this.targetPercent = 100;
                            SecurityScanActivity.this.pendingPercent = 100 - SecurityScanActivity.this.displayedPercent;
                            if (SecurityScanActivity.this.pendingPercent == 0) {
                                SecurityScanActivity.this.pendingPercent = 1;
                            }
                            // The remaining gap is spread over about 1000: from 92 shown, 8 steps
                            // at a period of 125; a zero gap is forced to 1 so the division cannot
                            // fail.
                            SecurityScanActivity.this.updatePercentage(1000 / ((long) SecurityScanActivity.this.pendingPercent));
                            // The 1200 delay gives the 1000-long final climb time to reach 100
                            // before the result screen logic starts.
                            TaskScheduler.scheduleTaskOnUiThread(1200, new Runnable() { //安全检测完成的提示显示时间
                                public void run() {
                                    SecurityScanActivity.this.showResult();

                                }
                            });
                        }
                        // Called for every finished check, the last one included.
                        SecurityScanActivity.this.scanTask.runNextAction();//执行下一项扫描
                    }

                });

            }

            // Follows the same path as onScanActionFinish, except that a failing last check goes
            // to showResult at once instead of after the 1200 delay.
            public void onError(final CheckResult result) {
                SecurityScanActivity.this.scanItems.put(result.checkType.getType(), result);
                SecurityScanActivity.this.adapter.notifyDataSetChanged();
                TaskScheduler.scheduleTaskOnUiThread(0, new Runnable() {
                    public void run() {
                        if (!SecurityScanActivity.this.hasUnsafeResult) {
                            SecurityScanActivity.this.hasUnsafeResult = SecurityScanActivity.this.isActionSafe(result) ? false : true;
                        }
                        if (SecurityScanActivity.this.scanTask.isLastAction()) {
                            SecurityScanActivity.this.targetPercent = 100;
                            SecurityScanActivity.this.pendingPercent = 100 - SecurityScanActivity.this.displayedPercent;
                            if (SecurityScanActivity.this.pendingPercent == 0) {
                                SecurityScanActivity.this.pendingPercent = 1;
                            }
                            SecurityScanActivity.this.updatePercentage(1000 / ((long) SecurityScanActivity.this.pendingPercent));
                            SecurityScanActivity.this.showResult();
                        }
                        SecurityScanActivity.this.scanTask.runNextAction();
                    }
                });
            }
        }, scanType);
        // A single-app scan, type 16, needs the package from the intent, set before init prepares
        // the session.
        if (16 == scanType) {
            scanTask.setSingleAppInfo(getIntent().getStringExtra("package_name"));
        }
        scanTask.init();
        scanTask.start();
    }

    /**
     * Removing the updater first keeps just one fixed-rate schedule, which restarts immediately at
     * the new period; any scheduling exception is printed and ignored.
     */
    public void updatePercentage(long speed) {
        try {
            TaskScheduler.removeScheduledTask(this.percentUpdater);
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, speed, this.percentUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared instance, so that updatePercentage and the updater itself can remove exactly the
     * task that was scheduled.
     */
    Runnable percentUpdater = new Runnable() {
        public void run() {
            // The decrement runs on the UI thread, where the checks set the count. Starting from
            // 3, the shown number goes up three times and the updater removes itself on the
            // fourth tick, when the value drops below zero.
            TaskScheduler.runOnUiThread(new Runnable() {
                public void run() {
                    SecurityScanActivity.this.pendingPercent = SecurityScanActivity.this.pendingPercent - 1;
                    if (SecurityScanActivity.this.pendingPercent < 0) {
                        TaskScheduler.removeScheduledTask(SecurityScanActivity.this.percentUpdater);
                        return;
                    }
                    SecurityScanActivity.this.displayedPercent = SecurityScanActivity.this.displayedPercent + 1;
                    // Read on every tick, since the last check can begin while the counter is
                    // still climbing.
                    boolean last = SecurityScanActivity.this.scanTask.isLastAction();
                    // The counter stops at the target only while the last check runs (its end sets
                    // the target to 100); earlier checks keep counting up to their own gap.
                    if (SecurityScanActivity.this.displayedPercent == SecurityScanActivity.this.targetPercent & last) {
                        SecurityScanActivity.this.displayedPercent = SecurityScanActivity.this.targetPercent;
                        TaskScheduler.removeScheduledTask(SecurityScanActivity.this.percentUpdater);
                    }
                    SecurityScanActivity.this.tvPercent.setText(FormatUtils.formatLocaleInteger(SecurityScanActivity.this.displayedPercent));
                    SecurityScanActivity.this.tvPercentSign.setText("%");
                }
            });
        }
    };

    /**
     * The rotating scan icon is stopped and faded out over 100 before the result animation begins,
     * so the two do not overlap.
     */
    private void startResultAnimation(final ArrayList<CheckResult> results) {
        final ImageView scanIcon = findViewById(ImageView.class, R.id.iv_security_scanning);
        rotateAnimation.cancel();
        ObjectAnimator fadeOutAnim = ObjectAnimator.ofFloat(scanIcon, "alpha", new float[]{1f, .0f});//隐藏扫描图标
        fadeOutAnim.setDuration(100);
        fadeOutAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                playResultAnimation(results);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        fadeOutAnim.start();

    }

    /**
     * All six animators run together for 1500, the set's duration replacing theirs: the scan area
     * and list fade out while the result icon fades in and grows from a tenth of its size and the
     * found-nothing layout fades in.
     */
    private void playResultAnimation(final ArrayList<CheckResult> results) {
        RelativeLayout layout = findViewById(RelativeLayout.class, R.id.layout_scan_action);
        final ImageView resultIcon = findViewById(ImageView.class, R.id.iv_result_accept);
        RelativeLayout listLayout = findViewById(RelativeLayout.class, R.id.layout_list_container);
        final LinearLayout resultLayout = findViewById(LinearLayout.class, R.id.layout_result_accept);

        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(layout, "alpha", new float[]{1f, .0f});//隐藏扫描区域
        ObjectAnimator closeListAnim = ObjectAnimator.ofFloat(listLayout, "alpha", new float[]{1f, .0f});//关闭检测列表布局
        ObjectAnimator showIconAnim = ObjectAnimator.ofFloat(resultIcon, "alpha", new float[]{0f, 1f});//显示结果图标
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(resultIcon, "scaleX", new float[]{.1f, 1f});//放大结果图标
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(resultIcon, "scaleY", new float[]{.1f, 1f});//放大结果图标
        ObjectAnimator showAnim = ObjectAnimator.ofFloat(resultLayout, "alpha", new float[]{.0f, 1f});// 显示什么都没有发现布局
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1500);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // openResultScreen only schedules its onFinish for 500 later, so readyToFinish is true
            // again by the time that call checks it.
            @Override
            public void onAnimationEnd(Animator animation) {
                openResultScreen(false, results);
                readyToFinish = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet.play(closeAnim).with(closeListAnim).with(showIconAnim).with(scaleXAnim).with(scaleYAnim).with(showAnim);
        animatorSet.start();
    }

    //什么都没发现的提示页面
    private void beginResultTransition(ArrayList<CheckResult> results) {
        // Must be cleared before the animation starts so that a Back press during it cannot close
        // the screen.
        readyToFinish = false;
        startResultAnimation(results);
    }


    //检测完成后打开结果页面
    //isFind 是否有结果
    private void openResultScreen(boolean isFind, ArrayList<CheckResult> results) {
        // Found problems go to SecurityScanResultActivity and a clean scan to
        // SecurityResultAdActivity; both get the result list, the caller's parent_type and the
        // back_to_main choice.
        final Intent nextIntent = IntentUtil.createActivityStartIntent(this, isFind ? SecurityScanResultActivity.class : SecurityResultAdActivity.class);
        final String parent = getIntent().getStringExtra("parent_type");

        nextIntent.putExtra("scan_result", results);
        nextIntent.putExtra("parent_type", parent);
        // Wi-Fi scans report feature id 32, all other scan types 64.
        nextIntent.putExtra(FeatureFillView.EXTRA_FEATURE_ID, 1 == scanType ? 32 : 64);
        nextIntent.putExtra("back_to_main", shouldBackToMain());
        resultOpened = true;
        // After 500 the next screen is started and onFinish closes this one, unless this activity
        // began finishing in between.
        TaskScheduler.scheduleTaskOnUiThread(500, new Runnable() {
            public void run() {
                if (!SecurityScanActivity.this.isFinishing()) {
                    SecurityScanActivity.this.startActivity(nextIntent);
                    SecurityScanActivity.this.onFinish();
                }
            }
        });
    }

    /**
     * Does nothing once the activity is finishing; otherwise it saves the scan time, gathers the
     * rows in list order and picks the found or clean path.
     */
    public void showResult() {
        if (!isFinishing()) {
            long nowTime = System.currentTimeMillis();
            // The general scan time is always saved, plus the Wi-Fi time for type 1 or the virus
            // time for every other type.
            PrefsHelper.setLong("last_security_scan", nowTime);
            if (1 == scanType) {
                PrefsHelper.setLong("last_wifi_scan", nowTime);
            } else {
                PrefsHelper.setLong("last_virus_scan", nowTime);
            }
            ArrayList<CheckResult> results = new ArrayList();

            boolean isFind = false;
            for (int i = 0; i < this.scanItems.size(); i++) {
                CheckResult result = this.scanItems.valueAt(i);
                results.add(result);
                // Only a non-empty List counts as a find; other result data, such as a root
                // check's SecurityProblemInfo, never does here, even when isActionSafe judges it
                // unsafe.
                if (result.resultData instanceof List && ((List) result.resultData).size() > 0) {
                    isFind = true;
                }

            }
			if (!isFind) {
				beginResultTransition(results);
			} else {
				openResultScreen(true, results);
			}

            // The FlagCount posted here is marked false, where the Back path posts true for the
            // same feature id.
            EventBus.getDefault().post(new FlagCount(false, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE_ID, 0)));
            this.resultOpened = true;
        }
    }

    //判断是否发现病毒的返回结果
    private boolean isActionSafe(CheckResult result) {
        // Only three check types can be unsafe: app and virus checks with a non-empty result list,
        // and a root check whose data is present and not marked fromCloud; the Wi-Fi encryption,
        // SSL, ARP and DNS checks are always safe.
        switch (result.checkType) {
            case ACTION_WIFI_ENCRYPT:
                return true;
            case ACTION_SPITE_APP:
                if (result.resultData == null || ((List) result.resultData).size() <= 0) {
                    return true;
                }
                return false;
            case ACTION_SSL_SAFE:
                return true;
            case ACTION_ARP_SAFE:
                return true;
            case ACTION_DNS_SAFE:
                return true;
            case ACTION_ROOT_SAFE:
                // For example, a root result carrying a SecurityProblemInfo with fromCloud false
                // is unsafe, while null data or a cloud-sourced one is safe.
                return (result.resultData == null || ((SecurityProblemInfo) result.resultData).fromCloud) ? true : false;
            case ACTION_VIRUS:
                if (result.resultData == null || ((List) result.resultData).size() <= 0) {
                    return true;
                }
                return false;
            // An unlisted type is logged with its name and then counted as safe, so it never sets
            // the unsafe flag.
            default:
                Logger.error(new Exception("unhandled Action Result" + result.checkType));
                return true;
        }
    }

    /**
     * Rows come straight from scanItems, so position i shows the entry with the i-th smallest type
     * key and ids are just positions.
     */
    class ScanItemAdapter extends BaseAdapter {
        public ScanItemAdapter(Context context) {
        }

        //获取索引数量
        public int getCount() {
            return SecurityScanActivity.this.scanItems != null ? SecurityScanActivity.this.scanItems.size() : 0;
        }

        //获取指定索引的目标项
        public Object getItem(int position) {
            return SecurityScanActivity.this.scanItems.valueAt(position);
        }

        //根据位置获取项的id
        public long getItemId(int position) {
            return position;
        }

        //新布局指定位置项的呈现视图
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row keeps the font set when it was first inflated; only the text and
            // status views are updated on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(SecurityScanActivity.this).inflate(R.layout.layout_security_scan_item, null);
                FontHelper.setFontType((TextView) convertView.findViewById(R.id.tvDesc));
            }
            CheckResult result = (CheckResult) getItem(position);
            ((TextView) ViewCache.get(convertView, R.id.tvDesc)).setText(result.resultName);
            // Codes 1 and 2 show the spinner, while 3 and 4 show a warning or safe icon by
            // hasProblem; any other code leaves both views as the row last had them.
            if (result.resultCode == 1 || result.resultCode == 2) {
                ViewCache.get(convertView, R.id.pb_scanning).setVisibility(View.VISIBLE);
                ViewCache.get(convertView, R.id.iv_status).setVisibility(View.GONE);
            } else if (result.resultCode == 3 || result.resultCode == 4) {
                ViewCache.get(convertView, R.id.pb_scanning).setVisibility(View.GONE);
                ViewCache.get(convertView, R.id.iv_status).setBackgroundResource(result.hasProblem() ? R.drawable.ic_result_warn : R.drawable.ic_result_safe);
                ViewCache.get(convertView, R.id.iv_status).setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
