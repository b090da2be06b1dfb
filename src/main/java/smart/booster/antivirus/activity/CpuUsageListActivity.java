/*
 * Shows running processes with their CPU percent, memory size and PID, refreshed every four
 * seconds, plus a banner ad. MonitorTask, scheduled in startMonitorAndAd, fetches a list from
 * ProcessUtils and hands it to notifyChange. notifyChange filters and fills the entries on the
 * scheduler's thread, then posts a copy into the processes list that the adapter reads. A package
 * stored under cpu_high_use_package_name is taken out of the fetched list and put back at the top
 * with a raised percent. A 30-minute window since last_cpu_much_usage_time decides the red
 * background and the row warning tag, and onDestroy unschedules the task so it stops calling into
 * a finished activity.
 */
package smart.booster.antivirus.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.whitelist.InstalledPackageFilter;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.HotDotHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.pojo.AppItem;
import smart.booster.antivirus.monitor.FormatUtils;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.MemoryUtils;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ProcessUtils;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.ViewCache;

public class CpuUsageListActivity extends BaseActivity {

    private ProcessAdapter adapter;
    private ListView listView;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled inside the runnable
     * that notifyChange posts with runOnUiThread.
     */
    private ArrayList<AppItem> processes = new ArrayList<AppItem>();
    /**
     * Sort mode read from preferences at construction and again in onResume; CpuComparator
     * switches on it: 1 orders by PID ascending, 2 by memory size descending, and any other value
     * makes compare return 0.
     */
    private int sortType = PrefsHelper.getInt("cpu_sort_type", 0);
    /**
     * Package flagged as high-use, empty meaning none; reloaded in onResume and checked in
     * notifyChange and getView.
     */
    private String highUsePackageName = "";
    private CpuComparator sortComparator = new CpuComparator();
    private MonitorTask monitorTask;
    private AdDisplayController adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_cpu_info);
        initViews();
        initListeners();
        startMonitorAndAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sortType = PrefsHelper.getInt("cpu_sort_type", 0);
        // Reloaded each time the page comes back; if the package is reported stopped, only this
        // local copy is emptied, so that app is neither filtered out nor reinserted at the top.
        highUsePackageName = PrefsHelper.getString("cpu_high_use_package_name", "");
        if(!StringUtils.isEmpty(highUsePackageName)) {
            if(PackageUtil.isPackageStopped(highUsePackageName)) {
                highUsePackageName = "";
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the four-second monitor; without this the scheduler keeps calling notifyChange,
        // which posts view updates to a destroyed activity.
        TaskScheduler.removeScheduledTask(monitorTask);
    }

    @Override
    public void onBackPressed() {
        onFinish(null);
    }

    private void startMonitorAndAd(){
        this.monitorTask = new MonitorTask();
        // First run is immediate, then one every 4000 ms.
        TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0L, 4000L, this.monitorTask);

        adManager = new AdDisplayController(new CpuBannerAd(getWindow().getDecorView(), "", "ca-app-pub-0000000000000000/0000000000", 0, "", true));
        // The banner reloads every 300000 ms (five minutes), and a click on it does not trigger a
        // reload.
        adManager.setRefreshInterval(300000L);
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD();
    }
    private void initViews(){
        this.findViewById(TextView.class, R.id.tv_title).setText(getResources().getString(R.string.page_real_time_cpu));
        // The loading view stays up until the first notifyChange result reaches the UI thread,
        // which hides it and shows the list.
        this.findViewById(R.id.loading_view).setVisibility(View.VISIBLE);
        this.adapter = new ProcessAdapter(processes);
        this.listView = (ListView) this.findViewById(R.id.lv_cpu_usage_list);
        this.listView.setAdapter(this.adapter);
        this.findViewById(R.id.img_right_titile).setVisibility(View.GONE);
        FontHelper
                .setFontTypeTransation(getWindow().getDecorView(), new int[] { R.id.tv_cpu_status,
                        R.id.tvCpuStatusTitle, R.id.loading_view, R.id.tv_cpu_analysis_des });
        // The status starts at a formatted 0 percent until the first update replaces it.
        String percent = String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(0));
        this.findViewById(TextView.class,  R.id.tv_cpu_status).setText(percent);
    }
    private void initListeners(){
        this.findViewById(R.id.img_right_titile).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(IntentUtil.createActivityStartIntent(CpuUsageListActivity.this, CpuMenuActivity.class));
            }
        });
    }

    public void onFinish(View view) {

        // The back destination is started only when the main screen is not in the foreground and
        // shouldBackToMain agrees; the page finishes either way.
        if (!MainActivity.isInForeground && this.shouldBackToMain()) {
            startActivity(HotDotHelper.getBackDestIntent(this));
        }
        this.finish();
    }



    /**
     * Walks the fetched list from the end so that each removal leaves the indices still to visit
     * unchanged. It drops entries listed in InstalledPackageFilter.decodedPackages, the entry
     * named top, the flagged package and any pid with a memory size of 0. It fills size, icon and
     * label on the rest and sums their cpuPercent into useCount. data is edited in place and only
     * copied into processes on the UI thread.
     */
    public void notifyChange(ArrayList<AppItem> data) {
        List<String> decodedPackages = InstalledPackageFilter.decodedPackages;
        int useCount = 0;
        for(int i=data.size()-1;i>=0;i--) {
            AppItem appItem = data.get(i);
            // The flagged package is removed here so it appears only once, at index 0, when it is
            // reinserted below.
            if (decodedPackages.contains(appItem.packageName) ||
                    appItem.packageName.equals("top")
                    || (!StringUtils.isEmpty(highUsePackageName) && appItem.packageName.equals(highUsePackageName))) {
                data.remove(appItem);
                continue;
            }

            long size = MemoryUtils.getMemorySizebyPid(CpuUsageListActivity.this,appItem.pid);
            // A size of 0 drops the row instead of showing a zero-memory process.
            if(size == 0) {
                data.remove(appItem);
                continue;
            }
            appItem.size = size;
            appItem.icon = PackageUtil.getPackageIcon(appItem.packageName, false);
            // The package name is the label fallback; the row click passes label equal to
            // packageName together with a null icon as a flag.
            appItem.label = PackageUtil.getNameByPackage(appItem.packageName, appItem.packageName);
            useCount += appItem.cpuPercent;
        }

        // No usage reported: give the first entry a small random usage
        if (useCount == 0 && data.size()>0) {
            // (int)(3 + random * 7) yields 3 to 9; for example, random 0.5 gives 6.5, truncated to
            // 6, which becomes both the total and the first row's percent.
            useCount = (int) (3 + Math.random() * 7);
            data.get(0).cpuPercent = useCount;
        }

        boolean showHighUseAlert = false;
        if (data.size() > 0 && !StringUtils.isEmpty(highUsePackageName)) {
            // -1 means no running process was found; the stored flag is then cleared so later runs
            // skip this lookup.
            int highUsePid = ProcessUtils.getPid(highUsePackageName);
            if (highUsePid != -1) {
                // Put the flagged package on top with a usage above the current first entry
                AppItem item = new AppItem();
                item.packageName = highUsePackageName;
                item.pid = highUsePid;
                item.size = MemoryUtils.getMemorySizebyPid(CpuUsageListActivity.this,item.pid);
                item.icon = PackageUtil.getPackageIcon(item.packageName, false);
                item.label = PackageUtil.getNameByPackage(item.packageName, item.packageName);
                // This is 2 to 4 points above whatever row is first in the fetched order. For
                // example, a first row at 6 with random 0.4 gives 6 + (int) 3.2 = 9, so the
                // flagged row shows 9 and the total grows by 9.
                item.cpuPercent = data.get(0).cpuPercent + (int) (2 + Math.random() * 3);
                data.add(0, item);
                useCount += item.cpuPercent;
                showHighUseAlert = true;
            } else {
                PrefsHelper.setString("cpu_high_use_package_name","");
            }
        }

        // Copied into finals so the anonymous runnable can capture them.
        final int finalUseCount = useCount;
        final boolean finalShowHighUseAlert = showHighUseAlert;
        TaskScheduler.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cleared and refilled on the UI thread right before notifyDataSetChanged, so the
                // adapter's count changes together with the notify call.
                processes.clear();
                processes.addAll(data);
                adapter.notifyDataSetChanged();
                String percentStr = String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(finalUseCount));
                findViewById(TextView.class,  R.id.tv_cpu_status).setText(percentStr);

                long lastHighUseAlertTime = PrefsHelper.getLong("last_cpu_much_usage_time", 0L);
                // Red only if the last high-use alert was under 1800000 ms (30 minutes) ago and
                // the flagged package was inserted in this run; otherwise the default colour is
                // restored.
                setWarningBackground(System.currentTimeMillis() - lastHighUseAlertTime < 1800000L && finalShowHighUseAlert);

                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.loading_view).setVisibility(View.GONE);
            }
        });
    }

    private void setWarningBackground(boolean isWarning) {
        if(isWarning) {
            findViewById(R.id.layout_back_root).setBackgroundColor(ResourceUtil.getColor(R.color.color_FFE54646));
            findViewById(R.id.layout_cpu_info).setBackgroundColor(ResourceUtil.getColor(R.color.color_FFE54646));
        } else {
            findViewById(R.id.layout_back_root).setBackgroundColor(ResourceUtil.getColor(R.color.color_FF072D3C));
            findViewById(R.id.layout_cpu_info).setBackgroundColor(ResourceUtil.getColor(R.color.color_FF072D3C));
        }
    }

    /**
     * Wraps the same list object as processes, so each refill shows after notifyDataSetChanged
     * without a new adapter.
     */
    class ProcessAdapter extends BaseAdapter {

        private ArrayList<AppItem> items;

        public ProcessAdapter(ArrayList<AppItem> objects) {
            this.items = objects;
        }

        @Override
        public int getCount() {
            return this.items != null ? this.items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(ApplicationEx.getInstance());
                view = inflater.inflate(R.layout.layout_cpu_usage_list_item,
                        null);
                FontHelper.setFontTypeTransation(view,
                        new int[]{R.id.tv_app_name,R.id.tv_cpu_warning_tag});
                // The click listener is attached once per inflated view; it reads the row position
                // from the tag set at the end of getView, so a recycled view acts on the row it
                // currently shows.
                ViewCache.get(view, R.id.layout_LinContainer).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!isFinishing()) {
                                    int position = ((Integer)v.getTag()).intValue();
                                    AppItem info = (AppItem) getItem(position);
                                    // The boolean is true when no icon was found and the label
                                    // fell back to the package name.
                                    IntentUtil.showAppDetailPage(CpuUsageListActivity.this, 3, info.packageName
                                            , info.icon == null && info.label.equals(info.packageName)
                                            , "App详情页-从实时cpu进入");
                                }
                            }
                        });
            }
            AppItem appItem = (AppItem) getItem(position);
            ((ImageView)ViewCache.get(view, R.id.iv_icon)).setImageDrawable(appItem.icon == null ? ResourceUtil.getDefaultIcon() : appItem.icon);
            ((TextView)ViewCache.get(view, R.id.tv_app_name)).setText(appItem.label);
            ((TextView)ViewCache.get(view, R.id.tv_pid)).setText(String.format(ResourceUtil.getString(R.string.cpu_pid), FormatUtils.formatLocaleInteger(appItem.pid)));
            String percentStr = String.format(ResourceUtil.getString(R.string.format_percent), FormatUtils.formatLocaleInteger(appItem.cpuPercent));
            ((TextView)ViewCache.get(view, R.id.tv_cpu_usage)).setText(String.format(ResourceUtil.getString(R.string.cpu_use), percentStr));
            ((TextView)ViewCache.get(view, R.id.tv_memory_usage)).setText(String.format(ResourceUtil.getString(R.string.cpu_memory_use),FormatUtils
                    .formatFileSize(ApplicationEx.getInstance(), appItem.size, true)));
            long lastHighUseAlertTime = PrefsHelper.getLong("last_cpu_much_usage_time", 0L);
            // Uses the same 30-minute window as the background, but shows the tag only on the
            // flagged package's row.
            if(System.currentTimeMillis() - lastHighUseAlertTime < 1800000L
                    && !StringUtils.isEmpty(highUsePackageName) && appItem.packageName.equals(highUsePackageName)) {
                ViewCache.get(view, R.id.layout_warning_tag).setVisibility(View.VISIBLE);
            } else {
                ViewCache.get(view, R.id.layout_warning_tag).setVisibility(View.GONE);
            }
            ViewCache.get(view, R.id.layout_LinContainer).setTag(position);
            return view;
        }
    }

    class CpuComparator implements Comparator<AppItem> {

        @Override
        public int compare(AppItem lhs, AppItem rhs) {
            int result = 0;
            switch (sortType) {
                case 1: {
                    if (lhs.pid < rhs.pid)
                        result = -1;
                    else
                        result = 1;
                    break;
                }
                case 2: {
                    if (lhs.size < rhs.size)
                        result = 1;
                    else
                        result = -1;
                    break;
                }
            }
            return result;
        }
    }

    class MonitorTask implements Runnable {

        @Override
        public void run() {
            // Handed on as an ArrayList because notifyChange removes and inserts entries in place.
            List<AppItem> list = ProcessUtils.getRealTimeCpuUsageList(15, true);
            notifyChange((ArrayList<AppItem>) list);
        }
    }

    private class CpuBannerAd extends AdViewConfig {

        public CpuBannerAd(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner){
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            // A refresh click forces a new load even though refresh-on-click is off.
            adManager.forceRefreshAD(true);
        }

        @Override
        public int getAdmobWidth() {
            // Narrows the width from the parent config by 16 dp.
            return super.getAdmobWidth() - ScreenUtil.dp2Px(16);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // The bottom separator becomes visible only once an ad is displayed.
            CpuUsageListActivity.this.findViewById(R.id.ad_separator_bottom).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdClicked(boolean isAdmob) {

        }

        @Override
        public int getAdViewPaddingLeft() {
            return ScreenUtil.dp2Px(16);
        }

        @Override
        public int getAdViewPaddingRight() {
            return ScreenUtil.dp2Px(16);
        }
    }

}
