/*
 * Keeps the shared installed-apps list in step with package installs and removals, then posts an
 * EventBus event: a ValueHolder for a removal, a TextHolder for an install, so subscribers can
 * tell them apart by event type.
 */
package smart.booster.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.manager.InstalledAppsProvider;
import smart.booster.antivirus.model.holder.TextHolder;
import smart.booster.antivirus.model.holder.ValueHolder;

public class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // The data string has the form "package:com.example.app", so the part after the colon,
            // "com.example.app", is the package name.
            String pname = intent.getDataString().split(":")[1];
            InstalledAppsProvider.getInstance().removePackageInfo(pname);
            ValueHolder holder = new ValueHolder();
            holder.value = pname;
            EventBus.getDefault().post(holder);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String pname = intent.getDataString().split(":")[1];
            TextHolder holder = new TextHolder();
            holder.text = pname;
            InstalledAppsProvider.getInstance().addPackageInfo(context,
                    holder.text);
            EventBus.getDefault().post(
                    holder);

        }

    }
}
