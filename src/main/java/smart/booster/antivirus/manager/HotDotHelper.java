/*
 * Decides from per-feature "last done" timestamps in PrefsHelper whether to show a one-count
 * launcher badge through ShortcutBadger, which feature code that badge stands for, and which page
 * MainActivity opens. shouldShowHotDot allows one badge per day inside an afternoon window, and
 * getHotDotFeature picks the code. setLastHotDotInfo applies the badge and stores the time and
 * code, and resetHotDotInfo clears it when the same code comes back. getHotDotFeaturePageInfo
 * turns the stored code into a page index, and all state lives in preferences compared through
 * DateUtil.isToday.
 */
package smart.booster.antivirus.manager;

import android.content.Context;
import android.content.Intent;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.dao.SecurityProblemDao;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.monitor.IntentUtil;

public class HotDotHelper {

    /**
     * Picks the first task not done today. With no junk clean today, jump_target is 0. Otherwise,
     * with no security scan today, it is 2. Otherwise it is 1. A missing timestamp reads as the
     * default 0, which does not count as today.
     */
    public static Intent getBackDestIntent(Context context) {
        Intent intent = IntentUtil.createActivityStartIntent(context, MainActivity.class);

        if (!DateUtil.isToday(PrefsHelper.getLong("last_junk_clean", 0))) {
            intent.putExtra("jump_target", 0);
        } else if (!DateUtil.isToday(PrefsHelper.getLong("last_security_scan", 0))) {
            intent.putExtra("jump_target", 2);
        } else {
            intent.putExtra("jump_target", 1);
        }

        return intent;
    }

    public static boolean shouldShowHotDot() {
        // Once a badge was recorded today in last_show_hot_dot_time, the method returns false
        // until the next day.
        if (!DateUtil.isToday(PrefsHelper.getLong("last_show_hot_dot_time", 0))) {
            // The window runs from 13 to 22 hours after DateUtil.getTodayZeroTime. Any time before
            // the start or after the end returns false.
            long start = DateUtil.getTodayZeroTime() + 13 * 3600 * 1000L;
            long end = DateUtil.getTodayZeroTime() + 22 * 3600 * 1000L;
            if (System.currentTimeMillis() < start || System.currentTimeMillis() > end) {
                return false;
            }

            boolean junkCleaned = DateUtil.isToday(PrefsHelper.getLong("last_junk_clean", 0));
            boolean boosted = DateUtil.isToday(PrefsHelper.getLong("last_boost_time", 0));
            boolean batterySaved = DateUtil.isToday(PrefsHelper.getLong("last_battery_save", 0));
            boolean cooled = DateUtil.isToday(PrefsHelper.getLong("last_cooler_time", 0));
            boolean securityScanned = DateUtil.isToday(PrefsHelper.getLong("last_security_scan", 0));
            // True if any one of the five features has not run today. False only when all five
            // have run.
            if(!junkCleaned || !boosted || !batterySaved || !cooled || !securityScanned) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns 1 when neither a full nor a half junk clean happened today. Otherwise it returns 16
     * when there are no unhandled security problems and no scan ran today. In every other case it
     * returns 0.
     */
    public static int getHotDotFeature() {
        boolean junkCleaned = DateUtil.isToday(PrefsHelper.getLong("last_junk_clean", 0));
        boolean halfJunkCleaned = DateUtil.isToday(PrefsHelper.getLong("last_half_junk_clean", 0));

        int featrue = 0;

        if(!junkCleaned && !halfJunkCleaned) {
            featrue = 1;
        } else {
            boolean noProblem = SecurityProblemDao.getUnHandleProblem().size() == 0;
            if(noProblem && !DateUtil.isToday(PrefsHelper.getLong("last_security_scan", 0))) {
                featrue = 16;
            }
        }
        return featrue;
    }

    /**
     * The badge is cleared only when the given code matches the stored one, so a call for a
     * different feature leaves it in place. On a match, the stored code goes back to 0.
     */
    public static void resetHotDotInfo(int featrue) {
        int lastFeature = PrefsHelper.getInt("last_hot_dot_feature", 0);
        if(lastFeature == featrue) { // Disapper
            PrefsHelper.setInt("last_hot_dot_feature", 0);
            me.leolin.shortcutbadger.ShortcutBadger.applyCount(ApplicationEx.getInstance(), 0);

            Logger.d("hotDot", "resetHotDotInfo: " + featrue);
        }
    }

    public static void setLastHotDotInfo(int featrue) {

        // The time and code are saved only when the badge call reports success. A failed badge
        // therefore does not use up today's slot in shouldShowHotDot.
        boolean success = me.leolin.shortcutbadger.ShortcutBadger.applyCount(ApplicationEx.getInstance(), 1);
        if(success) {
            PrefsHelper.setLong("last_show_hot_dot_time", System.currentTimeMillis());
            PrefsHelper.setInt("last_hot_dot_feature", featrue);

            Logger.d("hotDot", "setLastHotDotInfo: " + featrue);
        } else {
            Logger.d("hotDot", "setLastHotDotInfo failed: " + featrue);
        }
    }

    /**
     * Stored code 1 gives page 0, 2 gives page 1 and 16 gives page 2. Any other code, including 0
     * after a reset, falls back to default_show_page, which defaults to 1.
     */
    public static int getHotDotFeaturePageInfo() {
        int feature = PrefsHelper.getInt("last_hot_dot_feature", 0);
        int page;
        if(1 != feature) {
            if(2 == feature) {
                page = 1;
            } else if(16 == feature) {
                page = 2;
            } else {
                page = PrefsHelper.getInt("default_show_page", 1);
            }
        } else {
            page = 0;
        }
        return page;
    }
}
