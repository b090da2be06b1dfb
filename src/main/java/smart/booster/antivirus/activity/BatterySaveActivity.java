/*
 * Lets the user choose apps from the clean list to stop for battery saving, then slides the chosen
 * rows away and opens BatterySaveResultActivity. onCreate either builds the list or, when no apps
 * are pending in CleanListManager.cleanedApps and the last save is under 30 minutes old, goes
 * straight to the result screen. The stop button hands the checked apps to CleanMonitor, which
 * calls back through CleanListener. The result opens only after both the clean has finished and
 * the row animation has ended, tracked by the cleanDone and animDone flags. Unchecked apps are
 * kept in cleanedApps so the next visit offers them again.
 */
package smart.booster.antivirus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.batterystats.core.StatsManager;
import com.batterystats.model.AppUsage;
import com.batterystats.model.StatsData;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.manager.BatteryTracker;
import smart.booster.antivirus.manager.CleanListManager;
import smart.booster.antivirus.manager.CleanMonitor;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.FlagCount;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.BatteryFormatter;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.FeatureFillView;
import smart.booster.antivirus.view.ViewCache;

public class BatterySaveActivity extends BaseActivity implements CleanMonitor.CleanListener {

    private Button stopButton;
    private ListView batteryList;
    private ConsumeAdapter listAdapter;


    /**
     * True from the stop click until the result screen opens; while set, further stop clicks are
     * ignored and onFinish refuses to close the activity.
     */
    private boolean cleaning;
    /**
     * Set once the result activity has been started, so onFinish does not also start the back
     * destination.
     */
    private boolean resultOpened;

    private TextView currentValueView;

    /**
     * Level sent to the result screen; computeResultLevel sets it at stop time, and it is still 0
     * when onCreate goes straight to the result.
     */
    private long resultLevel;

    private StatsData batteryStats;
    /**
     * Checked apps collected at stop time; CleanMonitor receives a clone of this list.
     */
    private ArrayList<TaskRecord> selectedApps = new ArrayList<TaskRecord>();
    /**
     * Rows shown in the list, sorted highest percent first; each row's app.enabled is its check
     * state.
     */
    private ArrayList<ConsumeItem> consumeItems = new ArrayList<ConsumeItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing pending and saved within the last 30 minutes: go straight to the result
        if (CleanListManager.cleanedApps.size() != 0 || System.currentTimeMillis() - PrefsHelper.getLong("last_battery_save", 0L) >= 30 * 60 * 1000L) {
            setContentView(R.layout.activity_battery_save);
            // Ads, views and the stop button are set up before items load; the button stays
            // disabled until loadItems has filled the list.
            iniAdsBanner();
            initViews();
            loadItems();
            bindStopButton();
        } else {
            Intent intent = IntentUtil.createActivityStartIntent(
                    this, BatterySaveResultActivity.class);
            intent.putExtra("intent_data", resultLevel);
            intent.putExtra("back_to_main", shouldBackToMain());
            startActivity(intent);
            resultOpened = true;
            // resultOpened is set first so onFinish only finishes this activity instead of also
            // opening the back destination.
            onFinish();
        }
    }

    public void iniAdsBanner() {
        AdView adView = (AdView) findViewById(R.id.bannerAdView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

    private void initViews() {
        setPageTitle(R.string.page_battery_save);
        currentValueView = (TextView) findViewById(R.id.current_value);
        stopButton = (Button) findViewById(R.id.stop_btn);
        stopButton.setEnabled(false);
        batteryList = (ListView) findViewById(R.id.battery_list);

        listAdapter = new ConsumeAdapter();
        batteryList.setAdapter(listAdapter);
        // The header shows the currently available battery percent, formatted for the locale.
        String format = ResourceUtil.getString(R.string.format_percent);
        String remainingPercent = String.format(format,
                FormatUtils.formatLocaleInteger(BatteryTracker.getInstance().availBatteryPercent()));
        currentValueView.setText(remainingPercent);
        // Stored for the row slide-out, which moves each row left by the full screen width.
        screenWidth = ScreenUtil.getScreenWidth();
    }

    private void bindStopButton() {
        findViewById(R.id.stop_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks a second tap from starting another clean while one is running.
                if (!cleaning) {
                    findViewById(R.id.stop_btn).setEnabled(false);
                    cleaning = true;
                    for (ConsumeItem item : consumeItems) {
                        if (item.app.enabled) {
                            selectedApps.add(item.app);
                        }
                    }
                    // The level is computed before the clean starts so it is ready when the result
                    // screen opens.
                    computeResultLevel(selectedApps);
                    // A clone is passed so the list CleanMonitor holds is separate from
                    // selectedApps, which showAnimResult later clears.
                    CleanMonitor.getInstance().doMemoryClean(
                            BatterySaveActivity.this, (ArrayList<TaskRecord>) selectedApps.clone(), 0);
                }
            }
        });
    }

    private void loadItems() {
        batteryStats = StatsManager.getInstance(this).getStatsData();
        // With nothing pending from an earlier visit, the app list is read on a background task
        // while the scanning dots animate; otherwise the pending apps are shown at once.
        if (CleanListManager.cleanedApps.size() == 0) {
            toggleDotsTicker(true);
            TaskScheduler.run(new Runnable() {
                @Override
                public void run() {
                    // The caller may pass an app_list extra; when it is absent or empty, the clean
                    // list is fetched instead.
                    List<TaskRecord> appList = (List<TaskRecord>) getIntent()
                            .getSerializableExtra("app_list");
                    if (appList == null || appList.size() == 0) {
                        // No list passed in, use the current clean list
                        appList = CleanListManager.getInstance().getCleanList();
                    }

                    final List<TaskRecord> items = appList;
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity may have closed while the list was loading; building
                            // rows is then skipped.
                            if (isFinishing()) {
                                return;
                            }
                            for (TaskRecord item : items) {
                                // Every app starts checked.
                                item.enabled = true;
                                ConsumeItem taskItem = new ConsumeItem();
                                taskItem.packageName = item.name;
                                taskItem.percent = getConsumePercent(item.name);
                                taskItem.app = item;
                                consumeItems.add(taskItem);
                            }
                            sortItems();
                            listAdapter.notifyDataSetChanged();
                            stopButton.setEnabled(true);
                            toggleDotsTicker(false);
                            findViewById(TextView.class, R.id.tv_advice).setText(R.string.battery_save_advice);

                        }
                    });
                }
            });
        } else {
            findViewById(TextView.class, R.id.tv_advice).setText(R.string.battery_save_advice);
            // Apps left unchecked in an earlier clean are offered again, all checked.
            for (TaskRecord item : CleanListManager.cleanedApps) {
                item.enabled = true;
                ConsumeItem taskItem = new ConsumeItem();
                taskItem.packageName = item.name;
                taskItem.percent = getConsumePercent(item.name);
                taskItem.app = item;
                consumeItems.add(taskItem);
            }
            stopButton.setEnabled(true);
            sortItems();
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One list row: the package name, its battery share from the stats snapshot, and the task
     * record whose enabled flag is the check state.
     */
    class ConsumeItem {
        public String packageName;
        public double percent;
        public TaskRecord app;
    }

    /**
     * Orders rows by ascending percent; sortItems reverses the result to put the highest first.
     */
    class ConsumeComparator implements Comparator<ConsumeItem> {

        @Override
        public int compare(ConsumeItem lhs, ConsumeItem rhs) {
            double c1 = lhs.percent;
            double c2 = rhs.percent;
            if (c1 == c2)
                return 0;
            else if (c1 > c2) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    private class ConsumeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return consumeItems.size();
        }

        @Override
        public Object getItem(int position) {
            return consumeItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_batterysave, null);
            }
            // Every field is rebound because rows are recycled; the check box shows app.enabled
            // rather than keeping its own state.
            ConsumeItem item = consumeItems.get(position);
            // percent
            ((TextView) ViewCache.get(convertView, R.id.consume_value))
                    .setText(" " + BatteryFormatter.percentFormat(item.percent));
            // name
            ((TextView) ViewCache.get(convertView, R.id.app_item_name))
                    .setText(PackageUtil.getNameByPackage(item.packageName));
            // checkbox
            ((CheckBox) ViewCache.get(convertView, R.id.app_item_check)).setTag(position);
            ((CheckBox) ViewCache.get(convertView, R.id.app_item_check)).setChecked(item.app.enabled);
            //icon
            ((ImageView) ViewCache.get(convertView, R.id.app_item_icon)).setImageDrawable(PackageUtil.getPackageIcon(item.packageName));
            //item
            LinearLayout linearLayout = (LinearLayout) ViewCache.get(convertView, R.id.linear_layout_app_item);

            // The listener reads the row index from the layout's tag (set below), so a recycled
            // view always toggles the item it currently shows. Unchecking the last checked row
            // disables the stop button.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v.findViewById(R.id.app_item_check);
                    boolean enable = !checkBox.isChecked();
                    final int index = (int) v.getTag();
                    consumeItems.get(index).app.enabled = enable;
                    checkBox.setChecked(enable);
                    // The set only counts the checked rows; its size decides the button state.
                    Set<ConsumeItem> checks = new HashSet<>();
                    for (ConsumeItem item : consumeItems) {
                        if (item.app.enabled)
                            checks.add(item);
                    }
                    if (checks.size() == 0) {
                        stopButton.setEnabled(false);
                    } else
                        stopButton.setEnabled(true);
                    listAdapter.notifyDataSetChanged();
                }
            });
            linearLayout.setTag(position);
            return convertView;
        }
    }

    /**
     * Linear search over the stats snapshot; the first matching package wins, and an app absent
     * from the stats gets 0.
     */
    private double getConsumePercent(String packageName) {
        for (AppUsage item : batteryStats.appUsages) {
            if (item.packageName.equals(packageName)) {
                return item.percent;
            }
        }
        return 0;
    }

    // Random result level scaled by the number of selected apps
    private void computeResultLevel(ArrayList<TaskRecord> apps) {
        // Buckets: 0 apps give 0, 1 to 3 give 1 or 2, 4 to 8 give 3 or 4, and 9 or more give 5 or
        // 6. For example, 5 apps give 3 plus nextInt(2), so 3 or 4.
        int count = apps.size();
        Random random = new Random();
        if (count == 0) {
            resultLevel = 0;
        } else if (count < 4) {
            resultLevel = 1 + random.nextInt(2);
        } else if (count < 9) {
            resultLevel = 3 + random.nextInt(2);
        } else {
            resultLevel = 5 + random.nextInt(2);
        }
    }

    /**
     * Sorting ascending and then reversing puts the highest percent first; since the sort is
     * stable, rows with equal percents end up in reverse insertion order.
     */
    private void sortItems() {
        synchronized (consumeItems) {
            Comparator<ConsumeItem> comparator = new ConsumeComparator();
            Collections.sort(consumeItems, comparator);
            Collections.reverse(consumeItems);
        }
    }

    // cleaned  monitor
    @Override
    public void onCleanStart() {
        // cleanedApps is rebuilt to hold only the apps the user left unchecked, which loadItems
        // shows again on the next visit.
        CleanListManager.cleanedApps.clear();
        boolean modified = false;
        for (ConsumeItem item : consumeItems) {
            if (!item.app.enabled) {
                CleanListManager.cleanedApps.add(item.app);
            }
        }
        // Removal runs from the end so earlier indices stay valid while rows are deleted.
        for (int i = consumeItems.size() - 1; i >= 0; i--) {
            if (!consumeItems.get(i).app.enabled) {
                consumeItems.remove(i);
                modified = true;
            }
        }
        if (modified) {
            listAdapter.notifyDataSetChanged();
        }

        // When rows were removed, waiting 500 ms lets the list redraw before the remaining rows
        // are animated.
        TaskScheduler.scheduleTaskOnUiThread(modified ? 500 : 0, new Runnable() {
            @Override
            public void run() {
                // Finds the last checked row; only that row's animation end marks animDone.
                int lastEnabled = -1;
                for (int k = consumeItems.size() - 1; k >= 0; k--) {
                    TaskRecord record = consumeItems.get(k).app;
                    if (record.enabled) {
                        lastEnabled = k;
                        break;
                    }
                }
                // With no rows to animate, the animation side counts as done at once, and the
                // result opens if the clean has already finished.
                if (lastEnabled == -1) {
                    animDone.set(true);
                    if (animDone.get() && cleanDone.get()) {
                        animDone.set(false);
                        cleanDone.set(false);
                        showAnimResult();
                    }
                } else {
                    for (int i = 0; i < consumeItems.size(); i++) {
                        if (consumeItems.get(i).app.enabled) {
                            final int index = i;
                            final int lastEnableIndex = lastEnabled;
                            // Rows start 100 ms apart, so row 3 begins sliding at 300 ms.
                            TaskScheduler.scheduleTaskOnUiThread(i * 100, new Runnable() {
                                @Override
                                public void run() {
                                    // The adapter position minus the first visible position gives
                                    // the child index within the ListView.
                                    final View v = batteryList.getChildAt(index - batteryList.getFirstVisiblePosition());
                                    // A row outside the visible part has no child view: nothing
                                    // to animate, and the last one counts as done at once.
                                    if (v == null) {
                                        if (index == lastEnableIndex) {
                                            animDone.set(true);
                                            if (animDone.get() && cleanDone.get()) {
                                                animDone.set(false);
                                                cleanDone.set(false);
                                                showAnimResult();
                                            }
                                        }
                                        return;
                                    }
                                    v.clearAnimation();
                                    // Only the last checked row's animation reports completion.
                                    animateItemRemoval(v, index == lastEnableIndex);
                                }
                            });
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onClean(String packageName, long cleaned) {
    }

    /**
     * The result opens only once both flags are set, by whichever of the clean or the animation
     * finishes second. Both are cleared at that moment so one pair of completions opens the result
     * once.
     */
    private AtomicBoolean cleanDone = new AtomicBoolean(false), animDone = new AtomicBoolean(false);

    @Override
    public void onCleanFinish() {
        Logger.d("jsmith","clean finish");
        // Marks the clean side done; if the animation has already ended, this call opens the
        // result.
        cleanDone.set(true);
        if (animDone.get() && cleanDone.get()) {
            animDone.set(false);
            cleanDone.set(false);
            showAnimResult();
        }
    }

    // animation at begin
    private int dotIndex = 0;
    /**
     * Suffixes shown after the scanning text, one per tick.
     */
    String[] dotFrames = {"", " .", " ..", " ..."};



    Runnable dotsTicker = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Wrapping before indexing keeps dotIndex in 0..3, so the fifth tick shows the
                    // first frame again.
                    dotIndex = dotIndex % dotFrames.length;
                    String text = getText(R.string.scanning)
                            + dotFrames[dotIndex];
                    findViewById(TextView.class, R.id.tv_advice).setText(text);
                    dotIndex++;
                }
            });
        }
    };


    /**
     * Starts the ticker at once with a 400 ms period, or removes it; onDestroy also stops it so it
     * no longer updates the view after the activity ends.
     */
    private void toggleDotsTicker(boolean start) {
        if (start) {
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0L,
                    400L, dotsTicker);
        } else {
            TaskScheduler.removeScheduledTask(dotsTicker);
        }
    }

    private int screenWidth;

    public void showAnimResult() {
        // Clearing both lists and rebinding empties the screen before it leaves for the result.
        consumeItems.clear();
        selectedApps.clear();
        listAdapter.notifyDataSetChanged();
        openResultScreen(true);
    }

    /**
     * Slides the row left by up to the screen width over 600 ms and hides it at the end; for
     * example, halfway through on a 1080 px wide screen the row sits 540 px to the left. Only when
     * last is true does the end of this animation set animDone.
     */
    private void animateItemRemoval(final View view, final boolean last) {
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // At the final frame the row is hidden instead of translated.
                if (interpolatedTime == 1.0f) {
                    view.setVisibility(View.GONE);
                } else {
                    int left = -(int) (screenWidth * interpolatedTime);
                    view.setTranslationX(left);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (last) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    Logger.d("jsmith","anim finish");
                    animDone.set(true);
                    if (animDone.get() && cleanDone.get()) {
                        animDone.set(false);
                        cleanDone.set(false);
                        showAnimResult();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        anim.setDuration(600);
        anim.setRepeatCount(0);
        // Fill-after keeps the end state applied once the animation stops.
        anim.setFillAfter(true);
        anim.setFillBefore(false);
        view.startAnimation(anim);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toggleDotsTicker(false);
    }

    //result of clean
    private void openResultScreen(boolean cleanedWithAnimation) {
        Logger.d("jsmith", "show result");
        // No result screen is started once the activity is already finishing.
        if (isFinishing()) {
            return;
        }
        if (cleanedWithAnimation) {
            // This timestamp drives the 30-minute check in onCreate that skips straight to the
            // result.
            PrefsHelper.setLong("last_battery_save", System.currentTimeMillis());
        }
        // Cleared before onFinish so it no longer blocks finishing.
        cleaning = false;
        Intent intent = IntentUtil.createActivityStartIntent(
                this, BatterySaveResultActivity.class);
        intent.putExtra("intent_data", resultLevel);
        intent.putExtra("back_to_main", shouldBackToMain());
        startActivity(intent);
        resultOpened = true;
        // Posts FlagCount with false and the feature id the activity was started with, or 0 when
        // that extra is absent.
        EventBus.getDefault().post(new FlagCount(false, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE_ID, 0)));
        onFinish();
    }

    @Override
    public void onBackPressed() {
        Analytics.logEvent("省电页面-点击返回的次数");
        // Same event as after a clean, but with true.
        EventBus.getDefault().post(new FlagCount(true, getIntent().getIntExtra(FeatureFillView.EXTRA_FEATURE_ID, 0)));
        onFinish();
    }

    public void onFinish() {

        // While a clean runs the activity stays open, so back presses are ignored during that
        // time.
        if (cleaning) {
            return;
        }
        // When no result screen was opened and MainActivity is not in the foreground, the back
        // destination is started before this activity finishes.
        if (!resultOpened && !MainActivity.isInForeground && shouldBackToMain()) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        finish();
    }
}
