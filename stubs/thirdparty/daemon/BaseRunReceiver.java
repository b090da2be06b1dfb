// Stand-in for the MarsDaemon keep-alive library (not served): its services and receivers do nothing.
package thirdparty.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiving the broadcast starts its process; nothing more is done. */
public class BaseRunReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
