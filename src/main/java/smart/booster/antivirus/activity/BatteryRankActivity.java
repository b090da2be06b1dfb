/*
 * Shows apps ranked by battery use, read once from StatsManager when the activity is created, with
 * the stats update time and an ad banner above the list. initViews sets up the adapter, the ad
 * controller and the header text during onCreate. RankAdapter reads the shared rankItems list
 * directly, so filling that list and rebinding (onResume calls notifyDataSetChanged) is what keeps
 * the rows current. The first two rows get their own colors and every other row uses the default
 * palette.
 */
package smart.booster.antivirus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.batterystats.core.StatsManager;
import com.batterystats.model.AppUsage;
import com.batterystats.model.StatsData;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import smart.booster.antivirus.R;
import smart.booster.antivirus.ads.AdDisplayController;
import smart.booster.antivirus.ads.AdViewConfig;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.monitor.BatteryFormatter;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.view.CircleProgressBar;
import smart.booster.antivirus.view.ViewCache;

public class BatteryRankActivity extends BaseActivity {
    private ListView listView;
    private RankAdapter rankAdapter;
    /**
     * Pattern is month/day/year and a 24-hour hour:minute, applied to the stats update timestamp
     * in initViews.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat(
            "MM/dd/yyyy HH:mm");
    private AdDisplayController adManager;
    /**
     * Filled once in initViews from the stats snapshot; the adapter indexes it by row position, so
     * its order is the rank order shown.
     */
    private ArrayList<AppUsage> rankItems = new ArrayList<AppUsage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_rank);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds every row, so changes to rankItems made since the last draw show up after
        // returning to the screen.
        rankAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager = null;
        }
    }

    private void initViews() {
        findViewById(TextView.class, R.id.tv_title).setText(R.string.battery_use_rank);
        listView = findViewById(ListView.class,R.id.lv_battery_rank);
        rankAdapter = new RankAdapter();
        listView.setAdapter(rankAdapter);

        // The empty strings fill the non-AdMob key and the tag; the final true marks this config
        // as a banner.
        adManager = new AdDisplayController(
                new RankAdBanner(getWindow().getDecorView(), "", "YOUR_ADMOB_AD_UNIT_ID", 0,"",true));
        // 300000 ms is five minutes between automatic refreshes.
        adManager.setRefreshInterval(300000L);
        adManager.setRefreshWhenClicked(false);
        adManager.refreshAD();

        final StatsData batteryStats = StatsManager
                .getInstance(ApplicationEx.getInstance().getApplicationContext()).getStatsData();
        // Entries keep the order StatsManager gives them; nothing here sorts them, so that order
        // becomes the displayed rank.
        rankItems.addAll(batteryStats.appUsages);

        String updateTime = dateFormat.format(new Date(batteryStats.updateTime));
        // The last_update_time string is a format whose placeholder receives the formatted date.
        findViewById(TextView.class, R.id.tv_update_time).setText(String.format(ResourceUtil.getString(R.string.last_update_time), updateTime));

        FontHelper.setFontTypeTransation(getWindow().getDecorView(),new int[]{
                R.id.tv_update_time});
    }

    /**
     * Ad layout for this screen: 16 dp padding on both sides, an AdMob width reduced by 16 dp, and
     * a top separator that becomes visible once an ad has been shown.
     */
    private class RankAdBanner extends AdViewConfig {
        public RankAdBanner(View layout, String fbPlaceKey,
                            String admobPlaceKey, int admobType, String tag, boolean banner) {
            super(layout, fbPlaceKey, admobPlaceKey, admobType, tag, banner);
        }

        @Override
        public int getAdViewPaddingLeft() {
            return ScreenUtil.dp2Px(16);
        }

        @Override
        public int getAdViewPaddingRight() {
            return ScreenUtil.dp2Px(16);
        }

        @Override
        public void onRefreshClicked() {
            // Goes through the outer adManager field, so it relies on that field still being set,
            // which holds until onDestroy.
            adManager.forceRefreshAD(true);
        }

        @Override
        public int getAdmobWidth() {
            return super.getAdmobWidth() - ScreenUtil.dp2Px(16);
        }

        @Override
        public void onAdShow() {
            super.onAdShow();
            BatteryRankActivity.this.findViewById(R.id.ad_separator_top).setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdClicked(boolean isAdmob) {

        }
    }

    private class RankAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rankItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Position comes from the ListView and lies in 0..getCount()-1, so the lookup stays
            // within rankItems.
            return rankItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Fonts are applied only when a row is first inflated; recycled rows keep them.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.layout_battery_rank_item, null);
                FontHelper.setFontTypeTransation(convertView,new int[]{
                        R.id.tv_app_name,
                        R.id.tv_battery_percent});
            }
            // The default colors and size below are set on every bind because a recycled view may
            // still carry the styling of row 0 or 1. The rank label is position plus one, and the
            // progress is percent times 100 truncated, so 0.237 gives 23.
            final AppUsage item = (AppUsage) getItem(position);

            // rank
            ((TextView) ViewCache.get(convertView, R.id.tv_rank_num))
                    .setText(position + 1 + "");
            ((TextView) ViewCache.get(convertView, R.id.tv_rank_num)).setTextColor(ResourceUtil.getColor(R.color.color_3D4E586A));
            // icon
            ((ImageView) ViewCache.get(convertView, R.id.iv_app_icon))
                    .setImageDrawable(PackageUtil.getPackageIcon(item.packageName));
            // name
            ((TextView) ViewCache.get(convertView, R.id.tv_app_name))
                    .setText(PackageUtil.getNameByPackage(item.packageName));

            ((TextView) ViewCache.get(convertView, R.id.tv_battery_percent))
                    .setText(BatteryFormatter.percentFormatPrecise(item.percent, 0));

            ((TextView) ViewCache.get(convertView, R.id.tv_battery_percent)).setTextColor(ResourceUtil.getColor(R.color.text_third_level_color));
            ((TextView) ViewCache.get(convertView, R.id.tv_battery_percent)).setTextSize(12);
            ((CircleProgressBar) ViewCache.get(convertView, R.id.battery_consume_circle_bar)).setCirclePaintColor(ResourceUtil.getColor(R.color.text_third_level_color));
            ((CircleProgressBar) ViewCache.get(convertView, R.id.battery_consume_circle_bar)).setCircleProgressBgColor(ResourceUtil.getColor(R.color.color_144E586A));
            ((CircleProgressBar) ViewCache.get(convertView, R.id.battery_consume_circle_bar)).setProgress((int) (item.percent * 100));

            // Row 0 (the first entry) gets its own colors; its percent text size changes only when
            // the formatted value reads exactly "100%".
            if (position == 0) {
                if (BatteryFormatter.percentFormatPrecise(item.percent, 0).equals("100%")) {
                    ((TextView) ViewCache.get(convertView, R.id.tv_battery_percent)).setTextSize(ScreenUtil.px2Dp(30.0F));
                }
                ((TextView) ViewCache.get(convertView, R.id.tv_rank_num)).setTextColor(ResourceUtil.getColor(R.color.color_FFE54646));
                ((TextView) ViewCache.get(convertView, R.id.tv_battery_percent)).setTextColor(ResourceUtil.getColor(R.color.color_E54646));
                ((CircleProgressBar) ViewCache.get(convertView, R.id.battery_consume_circle_bar)).setCirclePaintColor(ResourceUtil.getColor(R.color.color_E54646));
                ((CircleProgressBar) ViewCache.get(convertView, R.id.battery_consume_circle_bar)).setCircleProgressBgColor(ResourceUtil.getColor(R.color.color_144E586A));
            }

            // Row 1 gets a second set of colors; rows from index 2 on keep the defaults set above.
            if (position == 1) {
                ((TextView) ViewCache.get(convertView, R.id.tv_rank_num)).setTextColor(ResourceUtil.getColor(R.color.color_worst));
                ((TextView) ViewCache.get(convertView, R.id.tv_battery_percent)).setTextColor(ResourceUtil.getColor(R.color.color_FFB446));
                ((CircleProgressBar) ViewCache.get(convertView, R.id.battery_consume_circle_bar)).setCirclePaintColor(ResourceUtil.getColor(R.color.color_FFB446));
                ((CircleProgressBar) ViewCache.get(convertView, R.id.battery_consume_circle_bar)).setCircleProgressBgColor(ResourceUtil.getColor(R.color.color_144E586A));
            }
            return convertView;
        }
    }
}
