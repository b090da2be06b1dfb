// Stand-in for the app-lock library's mail sender (not served). It is to send the mail through a served
// mail package to an SMTP server that a setting names; a later issue wires that package. For this round it
// sends nothing and reports UNCONNECTED from a background thread (the caller shows its dialog after the call).
package thirdparty.locker.util;

import java.io.File;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.model.holder.ConnectionState;

public class EmailSender {

    public static void sendEmail(String to, String password) {
        reportUnconnected();
    }

    public static void sendEmail(String to, File patternImage) {
        reportUnconnected();
    }

    // Posted off the caller's thread, so it arrives after the caller's dialog is up.
    private static void reportUnconnected() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new ConnectionState(ConnectionState.ConnectResult.UNCONNECTED));
            }
        }).start();
    }
}
