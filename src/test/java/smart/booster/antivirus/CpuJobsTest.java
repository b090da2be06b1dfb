/*
 * Checks the CPU screens against the process table that Device writes for the stubbed ps and top.
 * The first test waits for the junk page's CPU card, opens the usage list, then rewrites the table
 * to see the list refresh. It then opens one app's details from a row and keeps rewriting the
 * table, once under a Turkish default locale and once with the app outside top's 20 busiest rows.
 * Finally the detail buttons are checked to open the system settings and uninstall screens. The
 * second test clicks each sort choice in CpuMenuActivity and reads the stored preference.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.AppDetailActivity;
import smart.booster.antivirus.activity.CpuMenuActivity;
import smart.booster.antivirus.activity.CpuUsageListActivity;
import smart.booster.antivirus.activity.MainActivity;
import smart.booster.antivirus.manager.PrefsHelper;

/**
 * CPU usage list: the junk page's CPU card opens the list of the processes that top reports, with
 * the total, each PID, CPU and memory, refreshed; a row opens the app's CPU details, whose buttons
 * open the system's app screens (an app below top's busiest shows 0 % CPU there, and a Turkish locale still reads top). A package name with capitals keeps its label, icon and target.
 * The sort menu stores the chosen order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Device.Manager.class)
public class CpuJobsTest {

    @Test
    public void cpuCardOpensTheRefreshedListAndAppDetails() throws Exception {
        // TextNow's package has capitals; it is installed with a label and a yellow icon, so the
        // row can show both.
        Device.processes("u0_a10 2001 30 com.example.game 120000", "u0_a11 2002 12 com.example.chat 80000",
                "u0_a13 2004 8 co.vine.android 50000", "u0_a14 2005 3 smart.booster.antivirus 40000",
                "system 500 6 system_server 90000", "root 1 1 init 0", "u0_a15 2006 5 com.enflick.android.TextNow 30720");
        Device.installApps();
        Device.install("com.enflick.android.TextNow", "TextNow", Color.YELLOW);
        // jump_target 0 opens the home screen on the page that holds the CPU card.
        Intent junkPage = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("jump_target", 0);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, junkPage).setup().get();
        TextView card = home.findViewById(R.id.tv_cpu_usage);
        Device.runUntil(() -> "CPU: 62%".equals(card.getText().toString()));
        assertEquals("CPU: 62%", card.getText().toString());
        Device.screenshot(home, "cpu_card");
        home.findViewById(R.id.ll_card_cpu_info).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CpuUsageListActivity.class.getName(), open.getComponent().getClassName());

        CpuUsageListActivity list = Robolectric.buildActivity(CpuUsageListActivity.class, open).setup().get();
        ListView rows = list.findViewById(R.id.lv_cpu_usage_list);
        TextView total = list.findViewById(R.id.tv_cpu_status);
        Device.runUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("61%", total.getText().toString());
        assertEquals(5, rows.getAdapter().getCount());
        View game = rows.getAdapter().getView(0, null, rows);
        assertEquals("Game", text(game, R.id.tv_app_name));
        assertEquals("PID: 2001", text(game, R.id.tv_pid));
        assertEquals("CPU: 30%", text(game, R.id.tv_cpu_usage));
        // Game's 120000 kB divided by 1024 is 117.19, which is shown as 117MB.
        assertEquals("Memory: 117MB", text(game, R.id.tv_memory_usage));
        View textNow = rows.getAdapter().getView(4, null, rows);
        assertEquals("TextNow", text(textNow, R.id.tv_app_name));
        // The yellow pixel proves that the row uses the icon installed for TextNow, whose package
        // has capitals.
        assertEquals(Color.YELLOW, ((BitmapDrawable) ((ImageView) textNow.findViewById(R.id.iv_icon)).getDrawable()).getBitmap().getPixel(0, 0));
        assertEquals(View.GONE, list.findViewById(R.id.img_right_titile).getVisibility());
        Device.screenshot(list, "cpu_list");

        // The rewritten table has two rows at 4 % and 12 %, and the total is expected to read
        // their sum, 16%.
        Device.processes("u0_a10 2001 4 com.example.game 120000", "u0_a15 2006 12 com.enflick.android.TextNow 30720");
        Device.runUntil(() -> "16%".equals(total.getText().toString()));
        assertEquals("16%", total.getText().toString());
        assertEquals(2, rows.getAdapter().getCount());

        // The detail page then reads 12 % and 30 MB, which are TextNow's figures, so the first row
        // is now TextNow.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.layout_LinContainer).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(3, details.getIntExtra("detail_type", 0));
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class, details).setup().get();
        TextView cpu = detail.findViewById(R.id.tv_cpu);
        Device.runUntil(() -> "CPU: 12%".equals(cpu.getText().toString()));
        assertEquals("CPU: 12%", cpu.getText().toString());
        // 30720 kB divided by 1024 gives exactly 30 MB.
        assertEquals("Memory: 30MB", ((TextView) detail.findViewById(R.id.tv_memory)).getText().toString());
        Device.screenshot(detail, "cpu_app_detail");

        // A Turkish locale lowercases top's "PID" to "pıd"; the figure is still read.
        Locale locale = Locale.getDefault();
        // The default locale is restored right after the wait and before the assertion, so a
        // failed check does not leave it Turkish.
        Locale.setDefault(new Locale("tr", "TR"));
        Device.processes("u0_a15 2006 7 com.enflick.android.TextNow 30720");
        Device.runUntil(() -> "CPU: 7%".equals(cpu.getText().toString()));
        Locale.setDefault(locale);
        assertEquals("CPU: 7%", cpu.getText().toString());

        // Below top's 20 busiest the app has no CPU reading: its page shows 0 %, each refresh.
        String[] rows21 = new String[21];
        // Twenty processes at 2 % each, with pids 3000 to 3019, fill top's busiest rows ahead of
        // TextNow at 0 %.
        for (int i = 0; i < 20; i++) {
            rows21[i] = "u0_a" + (30 + i) + " " + (3000 + i) + " 2 com.example.busy" + i + " 1000";
        }
        rows21[20] = "u0_a15 2006 0 com.enflick.android.TextNow 30720";
        Device.processes(rows21);
        List<String> shown = new ArrayList<>();
        // Every text the CPU view is given is recorded, so repeated refreshes can be seen even
        // when the text stays the same.
        cpu.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        Device.runUntil(() -> shown.size() >= 3);
        // The first recorded text is left out, and the next two refreshes must both read 0 %.
        assertEquals(Arrays.asList("CPU: 0%", "CPU: 0%"), shown.subList(1, 3));
        assertEquals("Memory: 30MB", ((TextView) detail.findViewById(R.id.tv_memory)).getText().toString());
        // The stop button opens the system's app details screen for the package, through a
        // package: URI.
        detail.findViewById(R.id.tv_stop).performClick();
        Intent system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:com.enflick.android.TextNow", system.getDataString());
        // The uninstall button sends ACTION_DELETE with the same package URI.
        detail.findViewById(R.id.tv_uninstall).performClick();
        system = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, system.getAction());
        assertEquals("package:com.enflick.android.TextNow", system.getDataString());
    }

    @Test
    public void sortMenuStoresTheChosenOrder() throws Exception {
        Device.screenshot(Robolectric.buildActivity(CpuMenuActivity.class).setup().get(), "cpu_menu");
        // menu_pid stores 1, menu_memory stores 2 and menu_cpu stores 0, as the expected array
        // lists them in the same order.
        int[] choices = {R.id.menu_pid, R.id.menu_memory, R.id.menu_cpu};
        for (int i = 0; i < choices.length; i++) {
            Activity menu = Robolectric.buildActivity(CpuMenuActivity.class).setup().get();
            menu.findViewById(choices[i]).performClick();
            assertEquals(new int[]{1, 2, 0}[i], PrefsHelper.getInt("cpu_sort_type", -1));
            assertTrue(menu.isFinishing());
        }
        Activity menu = Robolectric.buildActivity(CpuMenuActivity.class).setup().get();
        // Tapping outside the choices closes the menu and leaves the last stored order, 0, as it
        // was.
        menu.findViewById(R.id.rootView).performClick();
        assertTrue(menu.isFinishing());
        assertEquals(0, PrefsHelper.getInt("cpu_sort_type", -1));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
