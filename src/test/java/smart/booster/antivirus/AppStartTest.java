/*
 * Robolectric tests for the app's start. The first test finds the launcher activity through the
 * package manager instead of naming it. It seeds memory info and a sticky battery broadcast so the
 * home screen has values to show. It then pumps the main looper, collecting started services,
 * until the three expected services and the memory percentage appear. The second test checks that
 * two home-screen starts send one install broadcast for each shortcut, and that the settings icon
 * opens SettingActivity. screenshot lays the window out at a fixed 480×854 and saves it as a PNG.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.activity.SettingActivity;
import smart.booster.antivirus.activity.ShortcutActivity;
import smart.booster.antivirus.activity.ShortcutSecurityActivity;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.service.ForegroundToolBarService;
import smart.booster.antivirus.service.LionWorkService;
import thirdparty.daemon.RemoteService;

/**
 * The start job: the launcher's intent opens the home screen with its three pages and the
 * application starts its services; the home screen opens the
 * settings and creates the two launcher shortcuts once. The launcher start also writes target/screens/home.png (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherOpensHomeWithThreePages() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationEx);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // With 4 GiB total and 1 GiB available, 3 of 4 GiB are in use, which is the 75% the loop
        // below waits for.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // BatteryManager reports temperature in tenths of a degree, so 380 is 38.0 °C, and the
        // level is 55 of 100. The broadcast is sticky, so receivers registered later get it at
        // once.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 380).putExtra(BatteryManager.EXTRA_LEVEL, 55).putExtra(BatteryManager.EXTRA_SCALE, 100));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity in this package may answer the launcher intent.
        assertEquals(1, found.size());
        Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        // The intent is made explicit so it names the activity that was just resolved.
        launch.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);

        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the main-thread work posted while the activity was created.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Of the three pages, the middle one is shown first.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(MainActivity.isInForeground);
        assertNotNull(activity.findViewById(R.id.view_wave));

        // ServiceStarter and the boost page's refresh run on pool threads.
        TextView memoryPercent = activity.findViewById(R.id.tv_memory_percent);
        Set<String> started = new HashSet<>();
        // Up to 250 rounds of 20 ms, about 5 s, wait for three distinct services and the "75%"
        // text. If the loop runs out, the asserts below show what is missing.
        for (int i = 0; i < 250 && (started.size() < 3 || !"75%".equals(memoryPercent.getText().toString())); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Intent service;
            // Each round drains every queued service start, since work on pool threads may have
            // added more since the last round.
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                started.add(service.getComponent().getClassName());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(LionWorkService.class.getName(),
                ForegroundToolBarService.class.getName(), RemoteService.class.getName())), started);
        assertEquals("75%", memoryPercent.getText().toString());
        screenshot(activity, new File("target/screens/home.png"));
    }

    @Test
    public void homeOpensSettingsAndCreatesTheShortcutsOnce() {
        // Clearing the flag lets the first home start create the shortcuts, and the second start
        // must add none, so exactly one broadcast of each is expected.
        PrefsHelper.setBoolean("shortcut_create", false); // PrefsHelper keeps the first test's preferences
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildActivity(MainActivity.class).setup();
        List<String> shortcuts = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
                Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
                shortcuts.add(target.getComponent().getClassName());
            }
        }
        // Both the order and the count are checked.
        assertEquals(Arrays.asList(ShortcutActivity.class.getName(), ShortcutSecurityActivity.class.getName()), shortcuts);

        activity.findViewById(R.id.iv_setting).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        // Setting up the settings screen with the intent that was sent shows that the intent opens
        // it.
        Robolectric.buildActivity(SettingActivity.class, next).setup();
    }

    static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 480 by 854 pixel layout whatever the emulated screen is.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(854, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 854);
        Bitmap bitmap = Bitmap.createBitmap(480, 854, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/screens when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
