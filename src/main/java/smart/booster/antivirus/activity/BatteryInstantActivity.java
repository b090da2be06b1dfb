/*
 * Lists per-app battery power and drain under a header that shows totals, with a colour and status
 * text that depend on whether a draining-fast package is stored. initData clears an expired flag,
 * reads the snapshot from StatsManager and starts the ad. initViews then binds the list and the
 * totals to that data, so the two must run in that order. Real-time stats run from onCreate to
 * onDestroy, and each event moves the stored draining package to the top. Tapping a row opens the
 * app detail page with detail type 1.
 */
package smart.booster.antivirus.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.batterystats.core.StatsManager;
import com.batterystats.model.AppPowerInfo;
import com.batterystats.model.PowerStatsData;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.BatteryInstantManager;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.model.holder.PowerStatsHolder;
import smart.booster.antivirus.monitor.BatteryFormatter;
import smart.booster.antivirus.monitor.IntentUtil;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.view.ViewCache;

/**
 * Lists per-app battery use. It starts from a stats snapshot, and each non-empty PowerStatsHolder
 * event replaces the list.
 */
public class BatteryInstantActivity extends BaseActivity {
    private ListView listView;
    /**
     * Starts empty and is replaced by the snapshot in initData and by each non-empty event.
     */
    private PowerStatsData statsData = new PowerStatsData();
    /**
     * Always the same list object as statsData.appList, which the adapter also holds. In-place
     * edits therefore show up after notifyDataSetChanged.
     */
    private ArrayList<AppPowerInfo> itemList = new ArrayList<>();
    private PowerListAdapter adapter;
    /**
     * Set by initData from the stored flag once an expired one has been cleared.
     */
    private String drainingPackage;
    private AdDisplayController adManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_instant);

        initData();
        initViews();

        bindBackButton();
        BatteryInstantManager.getInstance().startRealTimeStats(this);

        // When the caller type matches this tag, the notification click time is recorded with
        // StatsManager.
        if (callerTypeEquals("实时耗电-快速耗电通知点击")) {
            StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).markClickNotifyTime();
        }
        // Registration is guarded, so register is called at most once for this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        BatteryInstantManager.getInstance().stopRealTimeStats(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The back key and the back arrow both go through onFinish.
     */
    @Override
    public void onBackPressed() {
        onFinish();
    }

    private void initData() {
        // The default is 0 when no time was ever stored. In that case the difference is far above
        // 1800000 ms, and the flag is cleared.
        long highTime = PrefsHelper.getLong("last_drain_fast_time", 0L);
        // the draining-fast flag expires after 30 minutes
        if (System.currentTimeMillis() - highTime >= 1800000L) {
            PrefsHelper.setString("draining_fast_package_name", "");
        }
        // Read after the expiry check, so an expired flag leaves this field empty.
        drainingPackage = PrefsHelper.getString("draining_fast_package_name", "");

        statsData = StatsManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).getRealTimeStatsData();
        itemList = statsData.appList;

        adManager = new AdDisplayController(new InstantAdViewConfig(getWindow().getDecorView(), "", "YOUR_ADMOB_INSTANT_AD_UNIT_ID", 0, "", true));
        // The ad refreshes every 300000 ms, which is 5 minutes, and a click does not trigger a
        // refresh.
        adManager.setRefreshInterval(300000L);
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD();
    }

    private void initViews() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.page_battery_instant);

        updateHeaderColor();

        // The adapter is given the same list object as itemList.
        adapter = new PowerListAdapter(this, itemList);
        listView = (ListView) findViewById(R.id.battery_power_list);
        listView.setAdapter(adapter);

        findViewById(TextView.class, R.id.instant_total_power_value).setText(BatteryFormatter.powerFormat(statsData.totalPower));
        findViewById(TextView.class, R.id.instant_total_drain_value).setText(BatteryFormatter.drainFormat(statsData.totalDrain));

        // With an empty snapshot, the loading view stays until the first non-empty event arrives
        // in onListDataChanged.
        if (itemList.size() > 0) {
            findViewById(TextView.class, R.id.loading_view).setVisibility(View.GONE);
        }

        FontHelper.setFontTypeTransation(getWindow().getDecorView(), new int[]{R.id.tv_title, R.id.tv_status, R.id.tv_list_title});
    }

    /**
     * Reads the stored flag again through hasDrainingPackage instead of the drainingPackage field,
     * so the header follows the current stored value after each event.
     */
    private void updateHeaderColor() {
        findViewById(R.id.layout_back_root).setBackgroundColor(getHeaderColor());
        findViewById(R.id.layout_header).setBackgroundColor(getHeaderColor());

        ((TextView) findViewById(R.id.tv_status)).setText((hasDrainingPackage()) ? ResourceUtil.getString(R.string.battery_save_consumeh) : ResourceUtil.getString(R.string.battery_consume_normal));
    }

    private boolean hasDrainingPackage() {
        return !TextUtils.isEmpty(PrefsHelper.getString("draining_fast_package_name", ""));
    }

    /**
     * Picks one colour when a draining-fast package is stored and the other when none is stored.
     */
    private int getHeaderColor() {
        return ResourceUtil.getColor((hasDrainingPackage()) ? R.color.color_FFE54646 : R.color.color_FF072D3C);
    }

    public void onFinish() {
        finish();
    }

    private void bindBackButton() {
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish();
            }
        });
    }

    /**
     * Hides the loading view and rebinds the adapter to the current itemList. This is needed
     * because each event replaces the list reference.
     */
    public void onListDataChanged() {
        findViewById(TextView.class, R.id.loading_view).setVisibility(View.GONE);
        adapter.setList(itemList);
        adapter.notifyDataSetChanged();
    }

    public void onEventMainThread(PowerStatsHolder holder) {
        // An empty event is ignored, so the previous list and totals stay on screen.
        if (holder.stats.appList.size() == 0) {
            return;
        }
        statsData = holder.stats;
        itemList = statsData.appList;
        // move the draining-fast package to the top, with an entry of 0 use if it is missing
        if (!StringUtils.isEmpty(drainingPackage)) {
            AppPowerInfo item = null;
            for (AppPowerInfo info : itemList) {
                if (info.packageName.equals(drainingPackage)) {
                    item = info;
                    break;
                }
            }
            if (item != null) {
                // The entry is removed before being inserted at 0, so it does not appear twice.
                itemList.remove(item);
            } else {
                item = new AppPowerInfo();
                item.packageName = drainingPackage;
                item.power = 0;
                item.drain = 0;
            }
            itemList.add(0, item);
        }
        onListDataChanged();
        findViewById(TextView.class, R.id.instant_total_power_value).setText(BatteryFormatter.powerFormat(statsData.totalPower));
        findViewById(TextView.class, R.id.instant_total_drain_value).setText(BatteryFormatter.drainFormat(statsData.totalDrain));

        updateHeaderColor();
    }

    private class InstantAdViewConfig extends AdViewConfig {

        public InstantAdViewConfig(View anchorView, String fbKey, String admobKey, int admobType, String extraTag, boolean banner) {
            super(anchorView, fbKey, admobKey, admobType, extraTag, banner);
        }

        @Override
        public void onRefreshClicked() {
            adManager.forceRefreshAD(true);
        }

        @Override
        public int getAdmobWidth() {
            // The AdMob width is 16 dp narrower than the base screen width.
            return super.getAdmobWidth() - ScreenUtil.dp2Px(16);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            // The bottom separator becomes visible only once an ad has shown.
            findViewById(R.id.ad_separator_bottom).setVisibility(View.VISIBLE);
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

    public class PowerListAdapter extends BaseAdapter {
        private ArrayList<AppPowerInfo> items;

        public PowerListAdapter(Context context, ArrayList<AppPowerInfo> items) {
            this.items = items;
        }

        public void setList(ArrayList<AppPowerInfo> pInfos) {
            this.items = pInfos;
        }

        public int getCount() {
            return items != null ? items.size() : 0;
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * The click listener is attached only when a row is inflated, and it reads the position
         * from the tag set on every bind. A recycled row therefore opens the item it currently
         * shows.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater layoutInflater = LayoutInflater.from(BatteryInstantActivity.this);
                view = layoutInflater.inflate(R.layout.layout_battery_instant_item, null);
                ((LinearLayout) ViewCache.get(view, R.id.layout_battery_instant_item)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppPowerInfo item = items.get((Integer) view.getTag());

                        if (!isFinishing()) {
                            IntentUtil.showAppDetailPage(BatteryInstantActivity.this, 1, item.packageName, false, "App详情页-从实时耗电进入");
                        }
                    }
                });

                FontHelper.setFontTypeTransation(view, new int[]{R.id.id_battery_usage_title});
            }
            AppPowerInfo item = (AppPowerInfo) getItem(position);
            ((ImageView) ViewCache.get(view, R.id.id_battery_usage_icon)).setImageDrawable(PackageUtil.getPackageIcon(item.packageName));
            ((TextView) ViewCache.get(view, R.id.id_battery_usage_title)).setText(PackageUtil.getNameByPackage(item.packageName));
            ((TextView) ViewCache.get(view, R.id.id_battery_power)).setText(BatteryFormatter.powerFormat(item.power));
            ((TextView) ViewCache.get(view, R.id.id_battery_drain)).setText(BatteryFormatter.drainFormat(item.drain));
            // Compares against the stored flag for each row. Both branches set the visibility, so
            // a recycled row does not keep a tag from an earlier item.
            if (item.packageName.equals(PrefsHelper.getString("draining_fast_package_name", ""))) {
                ((LinearLayout) ViewCache.get(view, R.id.layout_tag)).setVisibility(View.VISIBLE);
            } else {
                ((LinearLayout) ViewCache.get(view, R.id.layout_tag)).setVisibility(View.GONE);
            }
            ((LinearLayout) ViewCache.get(view, R.id.layout_battery_instant_item)).setTag(position);
            ((LinearLayout) ViewCache.get(view, R.id.layout_tag)).setTag(position);
            return view;
        }
    }
}
