/*
 * Tracks Wi-Fi networks already checked, as WifiInfo rows matched by BSSID. The list is read on
 * the caller's thread. An add runs on TaskScheduler. It deletes rows with the same bssid, saves
 * the new bssid and ssid pair, then calls AppInfoManager.notifyWifiInfoChanged. An access point
 * seen again under a new SSID therefore replaces its old row.
 */
package smart.booster.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.List;

import smart.booster.antivirus.manager.AppInfoManager;
import smart.booster.antivirus.model.pojo.WifiInfo;
import smart.booster.antivirus.thread.TaskScheduler;

public class WifiInfoDao {

    public static List<WifiInfo> getCheckedWifiList() {
        return new Select().from(WifiInfo.class).execute();
    }

    public static void addCheckedWifiInfo(final String bssid, final String ssid) {

        TaskScheduler.run(new Runnable() {
            @Override
            public void run() {
                removeCheckedWifiInfo(bssid);
                WifiInfo info = new WifiInfo();
                info.bssid = bssid;
                info.ssid = ssid;
                info.save();
                AppInfoManager.getInstance().notifyWifiInfoChanged();
            }

        });
    }

    public static void removeCheckedWifiInfo(String bssid) {

        try {
            new Delete().from(WifiInfo.class).where("bssid=?", bssid).execute();
        } catch (Exception e) {
        }
    }

}
