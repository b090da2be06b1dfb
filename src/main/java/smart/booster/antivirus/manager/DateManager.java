/*
 * Detects a change of calendar day and announces it on the EventBus with a NewDayEvent. The
 * constructor restores the last seen day of the year from preferences and schedules an hourly
 * check that starts immediately. The check compares today's day of the year with the saved value;
 * when they differ, it posts the event and stores the new day. onAppClose cancels the scheduled
 * check.
 */
package smart.booster.antivirus.manager;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.model.holder.NewDayEvent;
import smart.booster.antivirus.monitor.DateUtil;
import smart.booster.antivirus.thread.TaskScheduler;

public class DateManager implements ApplicationEx.AppCloseListener {
    private static DateManager instance = null;
    private int lastDayInYear = 0;
    private Runnable dayChangeChecker = new Runnable() {
        @Override
        public void run() {
            int current = DateUtil.getTodayDayInYear();
            // Any difference counts, so the year wrap from 365 to 1 also fires. Detection can lag
            // by up to the period: after a run at 23:30, midnight is noticed at 00:30.
            if (current != lastDayInYear) {
                EventBus.getDefault().post(new NewDayEvent());
                PrefsHelper.setInt("last_date_check", current);
                lastDayInYear = current;
                Logger.d("DateManager", "OnNewDayComing: " + current);
            }
        }
    };

    public static DateManager getInstance() {
        if (instance == null) {
            synchronized (DateManager.class) {
                if (instance == null) {
                    instance = new DateManager();
                }
            }
        }
        return instance;
    }

    private DateManager() {
        // -100 marks a missing preference. On first run today becomes the saved baseline, so no
        // event fires for today.
        lastDayInYear = PrefsHelper.getInt("last_date_check", -100);
        if (lastDayInYear == -100) {
            lastDayInYear = DateUtil.getTodayDayInYear();
            PrefsHelper.setInt("last_date_check", lastDayInYear);
        }
        // Period is 1*60*60*1000 = 3,600,000 ms, with no initial delay.
        TaskScheduler.scheduleTaskAtFixedRateIncludingTaskRunningTime(0, 1 * 60 * 60 * 1000, dayChangeChecker);
    }

    @Override
    public void onAppClose() {
        TaskScheduler.removeScheduledTask(dayChangeChecker);
    }
}
