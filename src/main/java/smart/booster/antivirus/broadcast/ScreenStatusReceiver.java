package smart.booster.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.model.holder.EmptyHolder;
import smart.booster.antivirus.model.holder.ScreenOffEvent;
import smart.booster.antivirus.model.holder.ScreenOnEvent;

/**
 * Posts ScreenOnEvent or ScreenOffEvent. Screen on also posts EmptyHolder, which runs
 * NotificationScheduler's jobs (retention report, junk pre-scan, daily alarms, hot dot, server
 * config); the daily ones keep their own once-a-day checks.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            EventBus.getDefault().post(new ScreenOnEvent());
            EventBus.getDefault().post(new EmptyHolder());
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            EventBus.getDefault().post(new ScreenOffEvent());
        }
    }
}
