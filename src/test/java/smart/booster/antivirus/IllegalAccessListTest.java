/*
 * Checks the child locker's intrusion list against saved intrusion records. Each list screen is
 * reached the way a user reaches it, from the menu entry or from a locker row, by building the
 * activity from the intent that the click started. Intrusions are saved out of time order, so the
 * list's order and time texts show that it sorts them newest first. The per-app part needs a PIN
 * lock saved first, since the locker screen only shows its app rows after the PIN is typed.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.LockerDevice.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import smart.booster.antivirus.activity.ChildLockerActivity;
import smart.booster.antivirus.activity.ChildLockerMenuActivity;
import smart.booster.antivirus.activity.IllegalAccessActivity;
import smart.booster.antivirus.model.pojo.IllegalAccessInfo;
import thirdparty.locker.util.LockerSettings;

/**
 * Job 4: the menu's intrusion list shows an empty-state text, then every intrusion (icon, name,
 * time) newest first; a locker row with intrusions opens the list of that app only.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IllegalAccessListTest {

    @Test
    public void intrusionsNewestFirstAndPerApp() throws Exception {
        // Two labelled apps are installed so that intrusion rows and locker rows can be matched by
        // label.
        install("com.example.notes", "Notes");
        install("com.example.gallery", "Gallery");
        // Nothing is saved yet, so the list opened here shows its empty-state text.
        IllegalAccessActivity list = fromMenu();
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_illegal_access_empty).getVisibility());
        screenshot(list, "intrusions_empty");

        // The three timestamps are 0, 300 and 200 seconds after the same base time, saved in that
        // order, so a list that kept save order would fail the check below.
        intrusion("com.example.notes", 1_700_000_000_000L);
        intrusion("com.example.gallery", 1_700_000_300_000L);
        intrusion("com.example.notes", 1_700_000_200_000L);
        list = fromMenu();
        assertEquals(View.GONE, list.findViewById(R.id.tv_illegal_access_empty).getVisibility());
        // Sorted newest first: Gallery at +300 s, then Notes at +200 s, then Notes at +0 s.
        assertEquals(Arrays.asList("Gallery", "Notes", "Notes"), names(list, list.findViewById(R.id.list_illegal_access)));
        assertEquals(Arrays.asList(time(1_700_000_300_000L), time(1_700_000_200_000L), time(1_700_000_000_000L)),
                times(list.findViewById(R.id.list_illegal_access)));
        screenshot(list, "intrusions");

        // The locker's row of an app with intrusions opens that app's list.
        LockerSettings settings = new LockerSettings(app());
        settings.lockMode = 1;
        settings.password = "1234";
        settings.save();
        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        typePin(locker.findViewById(R.id.lock_lionlockview), "1234");
        TextView otherCount = locker.findViewById(R.id.tv_otherAppCount);
        // The count is filled after the screen opens, so the wait runs until it reads "2" before a
        // row is looked up.
        runUntil(() -> "2".equals(otherCount.getText().toString()));
        row(locker, locker.findViewById(R.id.otherappsList), "Notes").performClick();
        Intent perApp = shadowOf(locker).getNextStartedActivity();
        // The row click passes the app's package under "package_name", and the list built from
        // that intent shows only that app's intrusions.
        assertEquals("com.example.notes", perApp.getStringExtra("package_name"));
        list = Robolectric.buildActivity(IllegalAccessActivity.class, perApp).setup().get();
        // Only Notes' two intrusions remain, still newest first: +200 s, then +0 s.
        assertEquals(Arrays.asList(time(1_700_000_200_000L), time(1_700_000_000_000L)),
                times(list.findViewById(R.id.list_illegal_access)));
    }

    /**
     * Each call builds a fresh menu and list, so records saved since the last call are read.
     */
    private static IllegalAccessActivity fromMenu() {
        ChildLockerMenuActivity menu = Robolectric.buildActivity(ChildLockerMenuActivity.class).setup().get();
        menu.findViewById(R.id.layout_illegal_access_entry).performClick();
        return Robolectric.buildActivity(IllegalAccessActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    private static void intrusion(String pkg, long time) {
        IllegalAccessInfo info = new IllegalAccessInfo();
        info.packageName = pkg;
        info.timeStamp = time;
        info.save();
    }

    /**
     * Uses the same pattern and the default time zone, so expected texts match the list wherever
     * the test runs.
     */
    private static String time(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    /**
     * Reads only the children that are laid out, so every row must fit on the screen. Each call
     * also overwrites the "last" screenshot of the whole window.
     */
    private static List<String> times(ListView list) throws Exception {
        screenshot(list.getRootView(), "last");
        List<String> times = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            times.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_illegal_access_count)).getText().toString());
        }
        return times;
    }
}
