package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.LockerDevice.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import smart.booster.antivirus.activity.ChildLockerActivity;
import smart.booster.antivirus.manager.AppListProvider;
import smart.booster.antivirus.view.dialog.EmailSetDialog;
import thirdparty.locker.util.LockerPreferences;
import thirdparty.locker.util.LockerSettings;

/**
 * Job 2: the card's guide locks the suggested apps at once; the lists fill in batches (other and
 * system apps), the search matches names case-insensitively, the lock button stores the app, a
 * system app asks for the recovery address first (also once usage access and a new PIN that its
 * lock waited on are given), and a later PIN change keeps the guide's locks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockListTest {

    @Test
    public void guideAndLockButtonLockApps() throws Exception {
        // Before any refresh the cached suggestions are an empty list.
        List<Object> cached = new ArrayList<>();
        AppListProvider.getInstance().getShouldAppLockerList(false, cached::add);
        assertEquals(Arrays.asList(new ArrayList<String>()), cached);

        install("com.example.notes", "Notes");
        install("com.example.gallery", "Gallery");
        install("com.example.calc", "Calculator");
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
        install("com.example.music", "Music");
        install("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM);
        install("com.android.dialer", "Phone", ApplicationInfo.FLAG_SYSTEM);

        // With no PIN and no usage access yet, a system app's lock waits on both, then asks for
        // the recovery address (left unset here).
        ActivityController<ChildLockerActivity> first = Robolectric.buildActivity(ChildLockerActivity.class).setup();
        TextView firstCount = first.get().findViewById(R.id.tv_sys_app_count);
        runUntil(() -> "2".equals(firstCount.getText().toString()));
        row(first.get(), first.get().findViewById(R.id.system_app_list), "Phone").findViewById(R.id.addBtn).performClick();
        Intent settingsIntent = shadowOf(first.get()).getNextStartedActivityForResult().intent;
        grantUsageAccess();
        shadowOf(first.get()).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        typePin(first.get().findViewById(R.id.lock_lionlockview), "1234");
        typePin(first.get().findViewById(R.id.lock_lionlockview), "1234");
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof EmailSetDialog && asked.isShowing());
        asked.dismiss();
        first.pause().stop().destroy();

        LockerSettings settings = new LockerSettings(app());
        settings.lockMode = 1;
        settings.password = "1234";
        settings.save();
        grantUsageAccess();

        // As the card starts it when nothing is locked yet, with the apps it suggests.
        Intent intent = new Intent(app(), ChildLockerActivity.class)
                .putExtra("comeFromlockerCard", true).putExtra("main_cardview_open_guide_dialog", true)
                .putStringArrayListExtra("showImportAppList", new ArrayList<>(Arrays.asList("com.example.notes", "com.example.gallery")));
        ChildLockerActivity locker = Robolectric.buildActivity(ChildLockerActivity.class, intent).setup().get();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.btn_locker_guide_confirm).performClick();
        runUntil(() -> locked("com.example.notes") && locked("com.example.gallery"));
        assertTrue(locked("com.example.notes") && locked("com.example.gallery"));

        typePin(locker.findViewById(R.id.lock_lionlockview), "1234");
        TextView otherCount = locker.findViewById(R.id.tv_otherAppCount);
        runUntil(() -> "6".equals(otherCount.getText().toString()));
        assertEquals("6", otherCount.getText().toString());
        assertEquals("2", ((TextView) locker.findViewById(R.id.tv_sys_app_count)).getText().toString());
        assertEquals(View.GONE, locker.findViewById(R.id.recommendgames).getVisibility());
        ListView others = locker.findViewById(R.id.otherappsList);
        assertEquals(Arrays.asList("Gallery", "Notes", "Calculator", "Mail", "Maps", "Music"), names(locker, others));
        screenshot(locker, "locker_lists");

        EditText search = locker.findViewById(R.id.et_app_filter);
        search.setText("MA");
        assertEquals(Arrays.asList("Mail", "Maps"), names(locker, others));
        search.setText("");

        row(locker, others, "Calculator").findViewById(R.id.addBtn).performClick();
        runUntil(() -> locked("com.example.calc"));
        assertTrue(locked("com.example.calc"));

        // A system app asks for the recovery address before it is locked.
        ListView system = locker.findViewById(R.id.system_app_list);
        row(locker, system, "Settings").findViewById(R.id.addBtn).performClick();
        idle();
        Dialog email = ShadowDialog.getLatestDialog();
        assertTrue(email.isShowing());
        ((EditText) email.findViewById(R.id.email_set_1st)).setText("owner@example.com");
        ((EditText) email.findViewById(R.id.email_set_2nd)).setText("owner@example.com");
        email.findViewById(R.id.set_security_email_Confirm).performClick();
        runUntil(() -> locked("com.android.settings"));
        assertTrue(locked("com.android.settings"));
        assertEquals("owner@example.com", new LockerPreferences(app()).getString(R.string.pref_key_lock_emailaddr));

        // A later change of the PIN from the menu leaves the apps that the guide locked locked.
        runFor(600);
        chooseLockType(locker, 0);
        typePin(locker.findViewById(R.id.lock_lionlockview), "5678");
        typePin(locker.findViewById(R.id.lock_lionlockview), "5678");
        runFor(500);
        assertEquals("5678", new LockerSettings(app()).password);
        assertTrue(locked("com.example.notes") && locked("com.example.gallery"));
    }
}
