/*
 * Static helpers drive the app-lock tests through Robolectric shadows. They install apps as
 * launchable packages, grant usage access and fake the front app with usage-stats entries. They
 * also open the locker from the home card, choose the lock type through its menu, send PIN digits
 * and pattern strokes to the topmost pad or grid, and find the cover among the window manager's
 * views. Timing helpers advance the main looper in 20 ms steps while sleeping as long, so work on
 * other threads keeps pace. Screenshots lay views out at 480x854, and a small SMTP server keeps
 * the mails it receives.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import smart.booster.antivirus.activity.ChildLockerActivity;
import smart.booster.antivirus.activity.ChildLockerMenuActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.model.dao.LockerAppDao;
import smart.booster.antivirus.service.LionWorkService;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

/**
 * The device around the app-lock tests: installed launchable apps, usage access and the app in
 * front (usage stats), the home page's app-lock card, touches on the PIN pad and the pattern
 * grid, and screenshots.
 */
class LockerDevice {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String pkg, String label) {
        install(pkg, label, 0);
    }

    static void install(String pkg, String label, int flags) {
        PackageInfo info = Device.packageInfo(pkg, label);
        info.applicationInfo.flags = flags;
        shadowOf(app().getPackageManager()).installPackage(info);
        // A main activity with a MAIN/LAUNCHER filter makes the package appear in launcher-intent
        // queries, as an installed launchable app does.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        // The package-added broadcast goes out as on a real install, and idle() delivers it on the
        // main looper before install returns.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    static void grantUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Usage stats can be read only while this app-op is allowed for the app's own uid and
        // package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app().getApplicationInfo().uid,
                app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // The launcher is recorded as the front app at once, so the usage stats already name a
        // front app before any locked app is brought forward.
        bringToFront("com.android.launcher");
    }

    /** The usage stats now name pkg as the last app used. */
    static void bringToFront(String pkg) {
        // The entry spans the last second and ends now; the 10 ms sleep makes the next call's
        // timestamps strictly later, so the newest entry is always the latest one added.
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        SystemClock.sleep(10);
    }

    /** The home page's app-lock card, clicked as the user does; returns the locker it starts. */
    static ChildLockerActivity openFromCard() throws Exception {
        // The activity starts with the extra jump_target set to 2, and runFor(500) lets its
        // delayed UI work run before the card is looked up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app(), MainActivity.class).putExtra("jump_target", 2)).setup().get();
        runFor(500);
        View card = main.findViewById(R.id.layout_card_locker);
        assertNotNull(card);
        card.performClick();
        runFor(300);
        // Under Robolectric the click only records the started intent, so the locker is built from
        // that intent here.
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ChildLockerActivity.class, next).setup().get();
    }

    /** The locker's menu -> lock type -> the type at index (0 PIN, 1 pattern); the locker gets the menu's result. */
    static ChildLockerMenuActivity chooseLockType(ChildLockerActivity locker, int index) {
        locker.findViewById(R.id.img_right_titile).performClick();
        // The menu is started for a result, and Robolectric does not route that result back, so
        // receiveResult below hands the menu's result code to the locker.
        Intent menuIntent = shadowOf(locker).getNextStartedActivityForResult().intent;
        ChildLockerMenuActivity menu = Robolectric.buildActivity(ChildLockerMenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.layout_change_password).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.list_of_pwdtype);
        // performItemClick needs a row view, so the adapter's own view for that index is built and
        // passed, with index as both position and id.
        types.performItemClick(types.getAdapter().getView(index, null, types), index, index);
        shadowOf(locker).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
        return menu;
    }

    static void typePin(View root, String pin) {
        // Digits are found by their button text, so the pad's layout order does not matter; idle()
        // then runs what the last digit triggers.
        PasswordView pad = last(root, PasswordView.class);
        for (char digit : pin.toCharArray()) {
            button(pad, String.valueOf(digit)).performClick();
        }
        idle();
    }

    /**
     * Depth-first search for the first Button whose text equals text. It returns null when none
     * matches, which makes typePin throw on performClick.
     */
    private static Button button(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Button && text.contentEquals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof ViewGroup) {
                Button found = button((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The last view of the type under root: the one on top, which a finger reaches. */
    static <T extends View> T last(View root, Class<T> type) {
        // Walks the whole tree in child order and keeps each later match, so the result is the
        // last in drawing order; a later sibling wins over an earlier one's deeper matches.
        T found = type.isInstance(root) ? type.cast(root) : null;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T inChild = last(((ViewGroup) root).getChildAt(i), type);
                found = inChild != null ? inChild : found;
            }
        }
        return found;
    }

    /** Draws the cells ('1'..'9', row-major) with one finger, as a user does. */
    static void drawPattern(View root, String cells) {
        PatternView grid = last(root, PatternView.class);
        // A grid that was never laid out has width 0, which would put every touch at 0,0, so it
        // first gets a 300x300 layout.
        if (grid.getWidth() == 0) {
            grid.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 300, 300);
        }
        float cell = grid.getWidth() / 3f;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length(); i++) {
            // Cell centres: index i has column i%3 and row i/3, each offset by half a cell, and y
            // is scaled by height/width for a grid that is not square. For example, '6' gives
            // index 5, so column 2 and row 1; on a 300x300 grid that is x=250, y=150.
            int index = cells.charAt(i) - '1';
            float x = (index % 3 + 0.5f) * cell;
            float y = (index / 3 + 0.5f) * cell * grid.getHeight() / grid.getWidth();
            // All events share one down time and are 50 ms apart; the first point is DOWN and the
            // rest are MOVE, with UP 10 ms after the last point at the same place.
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length() - 1) {
                grid.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50 + 10, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in 20 ms steps for about ms (pool threads run in real time). */
    static void runFor(long ms) throws Exception {
        // runFor(600) makes 30 steps; an ms that is not a multiple of 20 rounds up to a whole
        // step.
        for (long t = 0; t < ms; t += 20) {
            // The real sleep lets pool threads progress while the looper's clock moves by the same
            // 20 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Runs the main looper in 20 ms steps until done, at most 10 s. */
    static void runUntil(BooleanSupplier done) throws Exception {
        // At most 500 steps of 20 ms; on timeout it returns without failing, so callers assert the
        // condition again afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The names in a list's rows, laid out as on a 480x854 screen. */
    static List<String> names(Activity activity, ListView list) throws Exception {
        // The screenshot lays the activity out at 480x854, which is what creates the list's row
        // views, so only rows visible at that size are read; it overwrites last.png each time.
        screenshot(activity, "last");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_processname)).getText().toString());
        }
        return names;
    }

    static View row(Activity activity, ListView list, String name) throws Exception {
        // When name is not among the rows, indexOf gives -1 and getChildAt returns null.
        return list.getChildAt(names(activity, list).indexOf(name));
    }

    /** The lock cover, when it is in the window manager. */
    static View cover() {
        // The cover is added as a window, so it is found among the window manager's views by its
        // cover layout id; null means no cover is showing.
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view.findViewById(R.id.layout_coverView) != null) {
                return view;
            }
        }
        return null;
    }

    /** Locks the installed app pkg, starts the app's service and brings pkg to the front; returns the cover. */
    static View lockedAppInFront(String pkg, String label) throws Exception {
        install(pkg, label);
        // The app is locked through the DAO rather than the locker UI, and the wait covers a write
        // that may finish later.
        LockerAppDao.addLockerApp(pkg);
        runUntil(() -> locked(pkg));
        // Usage access is granted before the service is created, and the launcher stays the front
        // app until pkg is brought forward.
        grantUsageAccess();
        Robolectric.buildService(LionWorkService.class).create();
        bringToFront(pkg);
        runUntil(() -> cover() != null);
        assertNotNull(cover());
        return cover();
    }

    static boolean locked(String pkg) {
        return LockerAppDao.getLockerAppList().contains(pkg);
    }

    static void screenshot(View root, String name) throws Exception {
        // Exact 480x854 specs lay out the root as on that screen before it is drawn into an ARGB
        // bitmap. The directory is created if it is absent, and the PNG replaces any earlier file
        // of that name.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void screenshot(Activity activity, String name) throws Exception {
        screenshot(activity.getWindow().getDecorView(), name);
    }

    /**
     * A small SMTP server at the host and port that the app's settings name (loopback); keeps the
     * DATA of each mail it accepts.
     */
    static class SmtpServer implements Closeable {
        /**
         * Written on the server thread and read on the test thread, hence a copy-on-write list.
         */
        final List<String> mails = new CopyOnWriteArrayList<>();
        private final ServerSocket server = new ServerSocket();

        SmtpServer() throws IOException {
            server.setReuseAddress(true);
            // Binds the host and port from the app's string resources with a backlog of 5; address
            // reuse lets a quick rerun bind a port that is still in TIME_WAIT.
            server.bind(new InetSocketAddress(InetAddress.getByName(app().getString(R.string.locker_smtp_host)),
                    Integer.parseInt(app().getString(R.string.locker_smtp_port))), 5);
            Thread thread = new Thread(this::serve);
            // A daemon thread does not keep the JVM alive if a server is left open.
            thread.setDaemon(true);
            thread.start();
        }

        /**
         * Serves one client at a time. Each connection gets a greeting, then every command is
         * answered with 250 except DATA, which gathers lines until a lone dot, and QUIT. A 10 s
         * read timeout or a closed socket ends the connection with an IOException that is ignored.
         * After close(), accept throws and the loop ends.
         */
        private void serve() {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    client.setSoTimeout(10000);
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
                    Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.US_ASCII);
                    reply(out, "220 localhost");
                    StringBuilder data = null;
                    String line;
                    while ((line = in.readLine()) != null) {
                        if (data != null && ".".equals(line)) {
                            mails.add(data.toString());
                            data = null;
                            reply(out, "250 OK");
                        } else if (data != null) {
                            // Lines are stored without their CRLF and joined with a single
                            // newline.
                            data.append(line).append('\n');
                        } else if (line.startsWith("DATA")) {
                            data = new StringBuilder();
                            reply(out, "354 End data with <CR><LF>.<CR><LF>");
                        } else if (line.startsWith("QUIT")) {
                            reply(out, "221 Bye");
                            break;
                        } else {
                            reply(out, "250 OK");
                        }
                    }
                } catch (IOException e) {
                    // closed
                }
            }
        }

        private static void reply(Writer out, String line) throws IOException {
            out.write(line + "\r\n");
            out.flush();
        }

        @Override
        public void close() throws IOException {
            // Closing makes the blocked accept throw, which ends serve's loop.
            server.close();
        }
    }
}
