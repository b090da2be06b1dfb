package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * What the notification tests share: waiting for a notification that a pool thread posts, the
 * texts of its custom view and the screen its content intent opens.
 */
final class Notifications {

    static ShadowNotificationManager manager() {
        return shadowOf(notificationManager());
    }

    static void cancelAll() {
        notificationManager().cancelAll();
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Idles the main looper until notification id is posted (at most 30 s on a busy machine). */
    static Notification await(int id) throws InterruptedException {
        for (int i = 0; i < 1500 && manager().getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Notification notification = manager().getNotification(id);
        assertTrue("notification " + id, notification != null);
        return notification;
    }

    /** Gives the handlers on other threads a moment, then checks that nothing was posted. */
    static void assertNonePosted() throws InterruptedException {
        for (int i = 0; i < 75; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(0, manager().size());
    }

    /** The texts of the notification's own view, in layout order and joined by " | ". */
    static String texts(Notification notification) {
        Context app = RuntimeEnvironment.getApplication();
        StringBuilder out = new StringBuilder();
        collect(notification.contentView.apply(app, new FrameLayout(app)), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The activity intent behind the content intent; it must go back to the main screen. */
    static Intent opens(Notification notification, Class<?> screen) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("back_to_main", false));
        return intent;
    }

    /** Installs an ordinary (non-system) app with a label and an icon in the shadow package manager. */
    static void installApp(String packageName, String label) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).installPackage(Device.packageInfo(packageName, label));
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, app.getResources().getDrawable(R.drawable.ic_launcher));
    }
}
