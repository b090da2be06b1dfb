// Stand-in for the MarsDaemon keep-alive library (not served): its services and receivers do nothing.
package thirdparty.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Runs in its own process only to be kept alive; it does no work and cannot be bound. */
public class RemoteService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
