package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.LockerDevice.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import smart.booster.antivirus.activity.ChildLockerActivity;
import smart.booster.antivirus.activity.ChildLockerMenuActivity;
import smart.booster.antivirus.activity.IllegalAccessActivity;
import smart.booster.antivirus.model.dao.IllegalAccessDao;
import smart.booster.antivirus.service.LionWorkService;
import smart.booster.antivirus.view.dialog.IllegalAccessDialog;
import thirdparty.locker.view.PasswordView;
import thirdparty.locker.view.PatternView;

/**
 * Job 3, run from the card with the app's service running: a PIN is set and two apps are locked;
 * after other apps, one locked app in front gets the cover with its icon and the PIN pad; each
 * wrong PIN is stored (and listed in the intrusion list), the 4th opens the countdown, the right
 * PIN removes the cover. The same holds with a pattern set from the menu's lock type; a wrong
 * pattern stays drawn for a second.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockCoverTest {

    @Test
    public void lockedAppInFrontGetsTheCover() throws Exception {
        install("com.example.notes", "Notes");
        install("com.example.gallery", "Gallery");
        grantUsageAccess();
        Robolectric.buildService(LionWorkService.class).create();
        ChildLockerActivity locker = openFromCard();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_locker_guide_confirm).performClick();
        runFor(600);
        typePin(locker.findViewById(R.id.lock_lionlockview), "1234");
        typePin(locker.findViewById(R.id.lock_lionlockview), "1234");
        TextView otherCount = locker.findViewById(R.id.tv_otherAppCount);
        runUntil(() -> "2".equals(otherCount.getText().toString()));
        ListView others = locker.findViewById(R.id.otherappsList);
        row(locker, others, "Notes").findViewById(R.id.addBtn).performClick();
        row(locker, others, "Gallery").findViewById(R.id.addBtn).performClick();
        runUntil(() -> locked("com.example.notes") && locked("com.example.gallery"));

        View cover = othersThenInFront("com.example.notes");
        assertNotNull(cover);
        assertEquals("Notes", ((TextView) cover.findViewById(R.id.tv_app_name)).getText().toString());
        assertNotNull(((ImageView) cover.findViewById(R.id.iv_app_icon)).getDrawable());
        screenshot(cover, "lock_cover");

        for (int attempt = 1; attempt <= 4; attempt++) {
            typePin(cover, "0000");
        }
        runUntil(() -> IllegalAccessDao.getIllegalAccessInfoList().size() == 4);
        assertEquals(4, IllegalAccessDao.getIllegalAccessInfoList().size());
        assertEquals("com.example.notes", IllegalAccessDao.getIllegalAccessInfoList().get(0).packageName);
        Dialog countdown = ShadowDialog.getLatestDialog();
        assertTrue(countdown instanceof IllegalAccessDialog && countdown.isShowing());
        assertEquals(app().getString(R.string.illegal_access_countdown_message, 4, 5),
                ((TextView) countdown.findViewById(R.id.tv_content)).getText().toString());
        TextView button = countdown.findViewById(R.id.btn_countdown);
        assertEquals("5", button.getText().toString());
        runUntil(() -> "4".equals(button.getText().toString()));
        assertEquals("4", button.getText().toString());
        screenshot(countdown.getWindow().getDecorView(), "lock_countdown");

        typePin(cover, "1234");
        assertNull(cover());

        // The intrusions are listed from the locker's menu.
        locker.findViewById(R.id.img_right_titile).performClick();
        Intent menuIntent = shadowOf(locker).getNextStartedActivityForResult().intent;
        ChildLockerMenuActivity menu = Robolectric.buildActivity(ChildLockerMenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.layout_illegal_access_entry).performClick();
        IllegalAccessActivity list = Robolectric.buildActivity(IllegalAccessActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals(Arrays.asList("Notes", "Notes", "Notes", "Notes"), names(list, list.findViewById(R.id.list_illegal_access)));

        // The menu's lock type: with a pattern set, the cover shows the pattern grid and no PIN pad.
        chooseLockType(locker, 1);
        drawPattern(locker.findViewById(R.id.lock_lionlockview), "12369");
        drawPattern(locker.findViewById(R.id.lock_lionlockview), "12369");
        cover = othersThenInFront("com.example.notes");
        assertNull(last(cover, PasswordView.class));
        drawPattern(cover, "96321");
        PatternView grid = last(cover, PatternView.class);
        assertEquals("96321", grid.getPatternString());
        runUntil(() -> IllegalAccessDao.getIllegalAccessInfoList().size() == 5);
        assertEquals(5, IllegalAccessDao.getIllegalAccessInfoList().size());
        runFor(1000);
        assertEquals("", grid.getPatternString());
        drawPattern(cover, "12369");
        assertNull(cover());
    }

    /** The launcher and this app come to the front, each seen by the monitor, then pkg; returns its cover. */
    private static View othersThenInFront(String pkg) throws Exception {
        for (String other : new String[]{"com.android.launcher", app().getPackageName()}) {
            bringToFront(other);
            runFor(1200);
        }
        bringToFront(pkg);
        runUntil(() -> cover() != null);
        return cover();
    }
}
