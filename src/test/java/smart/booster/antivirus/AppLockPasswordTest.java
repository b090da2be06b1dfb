package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.LockerDevice.*;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import smart.booster.antivirus.activity.ChildLockerActivity;
import smart.booster.antivirus.activity.ChildLockerMenuActivity;
import smart.booster.antivirus.service.LionWorkService;
import smart.booster.antivirus.view.dialog.LoadingDialog;
import thirdparty.locker.util.LockerPreferences;
import thirdparty.locker.util.LockerSettings;

/**
 * Job 1: on first use the card's locker gets usage access, then asks for a new PIN (twice), then asks it on each entry; the menu's lock
 * type changes it to a pattern drawn by touch, the switch button swaps the input kind, and the menu
 * keeps a recovery address entered twice alike.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLockPasswordTest {

    @Test
    public void setCheckAndChangeThePassword() throws Exception {
        Robolectric.buildService(LionWorkService.class).create();
        ChildLockerActivity locker = openFromCard();
        View panel = locker.findViewById(R.id.layout_password_panel);
        TextView tips = locker.findViewById(R.id.tv_password_tips);
        assertEquals(View.GONE, panel.getVisibility());

        // Without usage access the guide's confirm opens its settings with the service's guide
        // over them; back with access granted, the locker asks for a new password.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_locker_guide_confirm).performClick();
        runFor(600);
        Intent settingsIntent = shadowOf(locker).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settingsIntent.getAction());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        grantUsageAccess();
        shadowOf(locker).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, panel.getVisibility());

        typePin(locker.findViewById(R.id.lock_lionlockview), "1234");
        assertEquals(locker.getString(R.string.locker_confirm_password), tips.getText().toString());
        screenshot(locker, "locker_set_pin");
        typePin(locker.findViewById(R.id.lock_lionlockview), "1234");
        assertEquals(View.GONE, panel.getVisibility());
        LockerSettings settings = new LockerSettings(app());
        assertEquals(1, settings.lockMode);
        assertEquals("1234", settings.password);

        // The next entry asks for it: a wrong PIN keeps the panel, the right one opens the lists.
        locker = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        panel = locker.findViewById(R.id.layout_password_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        typePin(locker.findViewById(R.id.lock_lionlockview), "4321");
        assertEquals(View.VISIBLE, panel.getVisibility());
        typePin(locker.findViewById(R.id.lock_lionlockview), "1234");
        assertEquals(View.GONE, panel.getVisibility());

        // Menu -> lock type -> pattern: the locker opens the change panel with the pattern grid.
        assertTrue(chooseLockType(locker, 1).isFinishing());
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertNotNull(locker.findViewById(R.id.passwordPatternView));

        // The switch button swaps to the PIN pad and back.
        locker.findViewById(R.id.switch_input_panel).performClick();
        assertNotNull(locker.findViewById(R.id.passwordView));
        locker.findViewById(R.id.switch_input_panel).performClick();
        assertNotNull(locker.findViewById(R.id.passwordPatternView));

        drawPattern(locker.findViewById(R.id.lock_lionlockview), "12369");
        screenshot(locker, "locker_change_pattern");
        drawPattern(locker.findViewById(R.id.lock_lionlockview), "12369");
        assertEquals(View.GONE, panel.getVisibility());
        settings = new LockerSettings(app());
        assertEquals(2, settings.lockMode);
        assertEquals("12369", settings.pattern);

        // Menu -> recovery address: a mismatch is refused and the fields keep text input.
        locker.findViewById(R.id.img_right_titile).performClick();
        ChildLockerMenuActivity menu = Robolectric.buildActivity(ChildLockerMenuActivity.class, shadowOf(locker).getNextStartedActivityForResult().intent).setup().get();
        menu.findViewById(R.id.layout_change_email).performClick();
        EditText first = menu.findViewById(R.id.email_set_1st);
        EditText second = menu.findViewById(R.id.email_set_2nd);
        first.setText("owner@example.com");
        second.setText("owner@example.org");
        menu.findViewById(R.id.set_security_email_Confirm).performClick();
        assertFalse(menu.isFinishing());
        assertEquals(InputType.TYPE_CLASS_TEXT, first.getInputType() & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_CLASS_TEXT, second.getInputType() & InputType.TYPE_MASK_CLASS);
        second.setText("owner@example.com");
        menu.findViewById(R.id.set_security_email_Confirm).performClick();
        assertTrue(menu.isFinishing());
        assertEquals("owner@example.com", new LockerPreferences(app()).getString(R.string.pref_key_lock_emailaddr));
    }
}
