package smart.booster.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.update.sdk.client.Updater;
import com.updater.client.model.UpdateCheckResult;

import smart.booster.antivirus.activity.MainActivity;

/**
 * Tap on the update notification (UpdateNotifyTask): a Google Play update opens its store page at
 * once; any other opens the home screen, whose update dialog asks before the download.
 */
public class UpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String updateUrl = intent.getStringExtra("updateUrl");
        if (intent.getBooleanExtra("isGooglePlay", false)) {
            new Updater(context, new UpdateCheckResult(updateUrl, true, null, null)).update();
        } else {
            context.startActivity(new Intent(context, MainActivity.class).putExtra("updateUrl", updateUrl)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
