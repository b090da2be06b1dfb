/*
 * Loads the stored illegal-access records from IllegalAccessDao, keeps those matching the
 * package_name extra and sorts them. It then binds them to a ListView that reuses the app locker
 * row layout.
 */
package smart.booster.antivirus.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import smart.booster.antivirus.R;
import smart.booster.antivirus.model.dao.IllegalAccessDao;
import smart.booster.antivirus.model.pojo.IllegalAccessInfo;
import smart.booster.antivirus.monitor.PackageUtil;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.view.ViewCache;

/**
 * The intrusion list: each wrong entry on the lock cover with the app's icon, name and time, newest
 * first. Extra "package_name" keeps one app's entries; empty shows all.
 */
public class IllegalAccessActivity extends BaseActivity {

    /**
     * One formatter shared by every row, used from getView.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final List<IllegalAccessInfo> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_illegal_access);
        // Filtering happens once here, so records stored while the page is open appear only after
        // it is reopened.
        String packageName = getIntent().getStringExtra("package_name");
        for (IllegalAccessInfo info : IllegalAccessDao.getIllegalAccessInfoList()) {
            if (StringUtils.isEmpty(packageName) || packageName.equals(info.packageName)) {
                items.add(info);
            }
        }
        Collections.sort(items, new Comparator<IllegalAccessInfo>() {
            @Override
            public int compare(IllegalAccessInfo l, IllegalAccessInfo r) {
                // Arguments are swapped so larger timestamps come first; Long.compare avoids the
                // overflow that subtracting could cause.
                return Long.compare(r.timeStamp, l.timeStamp);
            }
        });
        ListView listView = (ListView) findViewById(R.id.list_illegal_access);
        // The empty view is shown when the filtered list has no rows.
        listView.setEmptyView(findViewById(R.id.tv_illegal_access_empty));
        // Resource id 0 is never inflated, because getView is overridden and inflates its own
        // layout.
        listView.setAdapter(new ArrayAdapter<IllegalAccessInfo>(this, 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (null == convertView) {
                    convertView = getLayoutInflater().inflate(R.layout.app_locker_list_item, parent, false);
                    // The locker row's add button is hidden once per inflated view, and recycled
                    // views keep it hidden.
                    ViewCache.get(convertView, R.id.addBtn).setVisibility(View.GONE);
                }
                IllegalAccessInfo info = items.get(position);
                ((ImageView) ViewCache.get(convertView, R.id.process_icon)).setImageDrawable(PackageUtil.getPackageIcon(info.packageName));
                ((TextView) ViewCache.get(convertView, R.id.tv_processname)).setText(PackageUtil.getNameByPackage(info.packageName));
                ((TextView) ViewCache.get(convertView, R.id.tv_illegal_access_count)).setText(DATE_FORMAT.format(new Date(info.timeStamp)));
                return convertView;
            }
        });
    }
}
