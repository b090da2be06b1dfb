/*
 * Process-wide singleton whose constructor registers one receiver for screen on, screen off, user
 * present and several vendor cover broadcasts, so the first getInstance call starts tracking lock
 * and cover state. When the screen turns off while BatteryChangeManager reports charging, the
 * receiver starts QuickChargingActivity. It skips this when a call app is in front, when the
 * preferences disallow it or when a cover is closed. Closing a cover broadcasts
 * action_finish_quick_charging. isCalling compares the apps that handle ACTION_CALL with the
 * foreground package.
 */
package smart.booster.antivirus.manager;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import smart.booster.antivirus.activity.QuickChargingActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;

public class ScreenStateManager {

    private static ScreenStateManager instance = null;

    private Context context;
    /**
     * Starts true, so the charging page can open until a cover broadcast reports that the cover is
     * closed.
     */
    private boolean coverOpen = true;
    /**
     * When true, a screen-off event does not start the charging page.
     */
    private boolean quickChargingSuppressed = false;

    /**
     * Set on screen off and cleared only on user present. A screen-on event alone leaves it true.
     */
    private boolean screenLocked = false;

    /**
     * 屏幕消息广播
     */
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            ApplicationEx.getInstance();
            Logger.d("BatteryChangeManager","screen off");

            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 开屏
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // 解锁
                screenLocked = false;
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                // 锁屏
                Logger.d("BatteryChangeManager","screen off");
                screenLocked = true;
                if (!BatteryChangeManager.getInstance().isCharging()) {
                    // 没在充电就不去启动充电页面了
                    Logger.d("BatteryChangeManager","screen off111");

                }else{
                    Logger.d("BatteryChangeManager","screen off222");
                    // A call app in front, or the suppression flag, ends handling before any
                    // preference is read.
                    if(isCalling() || quickChargingSuppressed){
                        return;
                    }
                    Logger.d("BatteryChangeManager","screen off333");
                    // quick_charging defaults to true, but the page also needs
                    // quick_charging_enable, which defaults to false, so both must be set for it
                    // to open.
                    if(PrefsHelper.getBoolean("quick_charging", true)) {
                        if(!coverOpen){
                            return;
                        }
                        Logger.d("BatteryChangeManager","screen off444");
                        // Start failures are caught and printed, so the receiver keeps handling
                        // later broadcasts.
                        try {
                            if(PrefsHelper.getBoolean("quick_charging_enable", false)) {
                                Intent quickCharging = new Intent();
                                // NEW_TASK is required because the activity is started from a
                                // receiver's context, not from an activity.
                                quickCharging.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                quickCharging.setClass(context, QuickChargingActivity.class);
                                context.startActivity(quickCharging);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        return;
                    }
                }
            }else if (action.equals("com.samsung.cover.OPEN")) {
                // A missing extra reads as false, which counts as a closed cover. Closing sends
                // action_finish_quick_charging so an open charging page can finish.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if(!coverOpen){
                    ScreenStateManager.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));//退出
                }
            } else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if(!coverOpen){
                    ScreenStateManager.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }
            } else if (action.equals("com.huawei.android.cover.STATE")) {
                // This variant only updates coverOpen and sends no finish broadcast.
                coverOpen = intent.getBooleanExtra("coverOpen", false);
                if(!coverOpen){
                }
            } else if (action.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
                // Here the state is an int extra. 0, which is also the default when the extra is
                // absent, means open, and any other value means closed.
                coverOpen = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0;
                if(!coverOpen){
                    ScreenStateManager.this.context.sendBroadcast(new Intent("action_finish_quick_charging"));
                }
            }
        }
    };

    private ScreenStateManager() {
        // The application context keeps the receiver independent of any activity's lifetime.
        this.context = ApplicationEx.getInstance();
        this.coverOpen = true;
        this.quickChargingSuppressed = false;
        // 监听息屏解屏广播消息
        IntentFilter mScreenStateFilter = new IntentFilter();
        mScreenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        mScreenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mScreenStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenStateFilter.addAction("com.samsung.cover.OPEN");
        mScreenStateFilter.addAction("com.samsung.ssrm.COVER_OPEN");
        mScreenStateFilter.addAction("com.huawei.android.cover.STATE");
        mScreenStateFilter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");
        context.registerReceiver(screenReceiver, mScreenStateFilter);
    }

    public static ScreenStateManager getInstance() {
        if (null != instance) {
            return instance;
        } else {
            instance = new ScreenStateManager();
            return instance;
        }
    }

    @SuppressWarnings("deprecation")
    public boolean isCalling(){
        Intent intent = new Intent(Intent.ACTION_CALL);
        PackageManager pm =  context.getPackageManager();
        List<ResolveInfo>apps=  pm.queryIntentActivities(intent, 1);
        boolean bIsCall = false;
        if(context !=null && apps != null){
            List<String> callAppList = new ArrayList<String>();
            for(ResolveInfo app:apps){
                callAppList.add(app.activityInfo.packageName);
            }
            // Above KITKAT_WATCH, neither running tasks nor running processes report other apps,
            // so the app last in front by usage stats is compared instead (none without usage
            // access).
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
                if (callAppList.contains(ForegroundAppMonitor.getTopActivityWithoutCheckPermission(context))){
                    bIsCall = true;
                }
            } else {
                // Older releases still report the top task, so getRunningTasks(1) gives the front
                // package directly.
                ActivityManager activityManager = (ActivityManager)
                        context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                if (tasks != null && tasks.size() != 0) {
                    String topPackage = tasks.get(0).topActivity.getPackageName();
                    if (callAppList.contains(topPackage)){
                        bIsCall = true;
                    }
                }
            }
        }
        return bIsCall;
    }

    public boolean isCoverOpen() {
        return coverOpen;
    }

    public boolean isScreenLocked(){
        return screenLocked;
    }
}
