/*
 * Wraps one private SharedPreferences file with static typed getters and setters. It also keeps
 * two short-lived values, the last cooler temperature and the last boost amount, both in memory
 * and in preferences. Each setter commits at once. The kept values are cached in AtomicIntegers
 * where 0 means unset, and both the cache and the stored value are reset to 0 thirty minutes after
 * a set.
 */
package smart.booster.antivirus.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.model.pojo.TaskRecord;
import smart.booster.antivirus.thread.TaskScheduler;

/**
 * Title: PrefsHelper
 * Description: 共享配置帮助类
 */
public class PrefsHelper {

    public static ConcurrentHashMap<String, TaskRecord> runningTasks = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<String, TaskRecord> recentTasks = new ConcurrentHashMap<>();

    public static ConcurrentHashMap<String, TaskRecord> cachedTasks = new ConcurrentHashMap<>();
    public static boolean initialized = false;

    private static AtomicInteger cachedTemperature = new AtomicInteger(0);
    private static AtomicInteger cachedBoostPromotion = new AtomicInteger(0);
    /**
     * Opened when the class is first loaded, so ApplicationEx.getInstance must already return the
     * application by then.
     */
    private static SharedPreferences preferences = ApplicationEx.getInstance().getSharedPreferences("com.mobilesecurity.antivirus_preferences", Context.MODE_PRIVATE);

    public static void setBoolean(String name, boolean value) {
        // commit writes synchronously on the calling thread, and its success result is ignored.
        preferences.edit().putBoolean(name, value).commit();
    }

    public static void setInt(String name, int value) {
        preferences.edit().putInt(name, value).commit();
    }

    public static void setLong(String name, Long value) {
        preferences.edit().putLong(name, value).commit();
    }

    public static void setString(String name, String value) {
        preferences.edit().putString(name, value).commit();
    }

    public static boolean getBoolean(String name, boolean fallback) {
        return preferences.getBoolean(name, fallback);
    }

    public static int getInt(String name, int fallback) {
        return preferences.getInt(name, fallback);
    }

    public static long getLong(String name, long fallback) {
        return preferences.getLong(name, fallback);
    }

    public static String getString(String name, String fallback) {
        return preferences.getString(name, fallback);
    }

    public static void setKeepTemperature(int newTemp) {
        PrefsHelper.setInt("last_cooler_temp", newTemp);
        cachedTemperature.set(newTemp);
        // After 30 * 60 * 1000 = 1,800,000 ms the cache and the stored value both go back to 0;
        // each call schedules its own reset.
        TaskScheduler.schedule(30 * 60 * 1000, new Runnable() {
            @Override
            public void run() {
                cachedTemperature.set(0);
                setInt("last_cooler_temp", 0);
            }
        });
    }

    public static int getKeepTemperature() {
        // A cached 0 is treated as not loaded, so the stored value is read again. If more than 30
        // minutes have passed since the time saved under last_cooler_time, the stored temperature
        // is zeroed first, so an old value is not returned even when the scheduled reset never
        // ran.
        if (cachedTemperature.get() == 0) {
            if (System.currentTimeMillis() - getLong("last_cooler_time", 0) > 30 * 60 * 1000) {
                setInt("last_cooler_temp", 0);
            }
            cachedTemperature.set(getInt("last_cooler_temp", 0));
        }

        return cachedTemperature.get();
    }

    public static void setKeepBoostPromotion(int newBoostPromotion) {
        PrefsHelper.setInt("last_boost_memory", newBoostPromotion);
        cachedBoostPromotion.set(newBoostPromotion);
        TaskScheduler.schedule(30 * 60 * 1000, new Runnable() {
            @Override
            public void run() {
                cachedBoostPromotion.set(0);
                setInt("last_boost_memory", 0);
            }
        });
    }

    public static int getKeepBoostPromotion() {
        // Uses the same lazy reload as the temperature but has no age check, so only the scheduled
        // reset clears a stored boost value.
        if (cachedBoostPromotion.get() == 0) {
            cachedBoostPromotion.set(getInt("last_boost_memory", 0));
        }

        return cachedBoostPromotion.get();
    }
}
