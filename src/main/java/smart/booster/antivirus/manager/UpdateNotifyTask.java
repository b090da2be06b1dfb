/*
 * Runnable that TaskScheduler runs for NotificationHelper.sendAppUpdateNotification. It records
 * the notify time, puts the update URL and store flag from the UpdateCheckResult into a broadcast
 * intent, and posts a one-line update notice under id 256, using the helper's package-private
 * context and notification manager.
 */
package smart.booster.antivirus.manager;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.RemoteViews;

import com.updater.client.model.UpdateCheckResult;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.monitor.Analytics;
import smart.booster.antivirus.monitor.ResourceUtil;

class UpdateNotifyTask implements Runnable {
    final NotificationHelper notificationHelper;
    final UpdateCheckResult updateInfo;

    UpdateNotifyTask(NotificationHelper notificationHelper, UpdateCheckResult updateInfo) {
        this.notificationHelper = notificationHelper;
        this.updateInfo = updateInfo;
    }

    @Override
    public void run() {
        // Written at the very start of run, before the intent or views are built.
        PrefsHelper.setLong("last_check_notify_time", System.currentTimeMillis());

        // This is a broadcast rather than an activity launch. A tap delivers this action, with
        // isGooglePlay and updateUrl as extras, to whichever receiver handles it.
        Intent i = new Intent("smart.booster.antivirus.action.update");
        String updateUrl = updateInfo.getUrl();
        boolean jumpToGooglePlay = updateInfo.isGooglePlay();
        i.putExtra("isGooglePlay", jumpToGooglePlay);
        i.putExtra("updateUrl", updateUrl);

        // Uses the same time-based request code and one-shot, update-current flags as the activity
        // intents in NotificationHelper.
        PendingIntent notifyIntent = PendingIntent.getBroadcast(notificationHelper.context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationContent = new RemoteViews(ApplicationEx.getInstance().getPackageName(), R.layout.layout_notify_common_one_line);
        notificationContent.setTextViewText(R.id.tv_notification_content, ResourceUtil.getString(R.string.notify_update_found_title));
        notificationContent.setTextViewText(R.id.tv_action, ResourceUtil.getString(R.string.notification_update));
        notificationContent.setImageViewResource(R.id.iv_icon, R.drawable.ic_security_center);

        android.app.Notification.Builder builder = new android.app.Notification.Builder(notificationHelper.context)
                .setSmallIcon(R.drawable.ico_notify_small)
                .setAutoCancel(true)
                .setContent(notificationContent)
                .setContentIntent(notifyIntent);
        Analytics.onStartSession(ApplicationEx.getInstance());
        Analytics.logEvent("升级提示-通知栏");
        Analytics.onEndSession(ApplicationEx.getInstance());
        notificationHelper.notificationManager.notify(256, builder.build());
    }
}
