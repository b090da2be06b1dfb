/*
 * Sets a PIN lock in LockerSettings, brings a locked app to the front with LockerDevice, and runs
 * the cover's forgot-PIN flow twice. The first pass runs inside a try-with-resources SmtpServer
 * that keeps each received mail as a string, so the recipient and body can be checked. Leaving
 * that block closes the server, which is what makes the second pass fail. The second pass shows no
 * address form, because the address was set in the first, and goes straight to the send dialog.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static smart.booster.antivirus.LockerDevice.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import smart.booster.antivirus.view.dialog.EmailSendDialog;
import smart.booster.antivirus.view.dialog.EmailSetDialog;
import thirdparty.locker.util.LockerSettings;

/**
 * Job 5: "forgot" on the lock cover asks for the recovery address once, then mails the PIN to the
 * SMTP server that the settings name (here one on this machine) and shows success with the masked
 * address, closed by its OK button; with the server down it shows the failure.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecoveryMailTest {

    @Test
    public void forgotMailsThePin() throws Exception {
        LockerSettings settings = new LockerSettings(app());
        settings.lockMode = 1;
        settings.password = "1234";
        // The settings are saved before the locked app comes to the front, so the cover reads the
        // PIN 1234.
        settings.save();
        View cover = lockedAppInFront("com.example.notes", "Notes");

        try (SmtpServer smtp = new SmtpServer()) {
            cover.findViewById(R.id.layout_app_lock_cover_more).performClick();
            cover.findViewById(R.id.layout_retrieve).performClick();
            // Lets the main looper show the dialog opened by the click.
            idle();
            Dialog form = ShadowDialog.getLatestDialog();
            assertTrue(form instanceof EmailSetDialog && form.isShowing());
            ((EditText) form.findViewById(R.id.email_set_1st)).setText("owner@example.com");
            ((EditText) form.findViewById(R.id.email_set_2nd)).setText("owner@example.com");
            // Both fields hold the same address. The confirm then opens the send dialog, which
            // replaces the form as the latest dialog.
            form.findViewById(R.id.set_security_email_Confirm).performClick();
            idle();
            Dialog sent = ShadowDialog.getLatestDialog();
            assertTrue(sent instanceof EmailSendDialog && sent.isShowing());
            // Sending does not finish within the click, so this polls until the success panel is
            // visible.
            runUntil(() -> sent.findViewById(R.id.layout_locker_email_send_success).getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, sent.findViewById(R.id.layout_locker_email_send_success).getVisibility());
            // The expected mask keeps "own" of "owner", replaces the rest of the local part with
            // "***" and keeps the domain whole.
            assertEquals(app().getString(R.string.send_password_suc_tips, "own***@example.com"),
                    ((TextView) sent.findViewById(R.id.tv_locker_dialog_email)).getText().toString());
            // Exactly one mail reached the server, addressed to the entered address and carrying
            // the PIN in the locker_mail_password text.
            assertEquals(1, smtp.mails.size());
            assertTrue(smtp.mails.get(0).contains("To: owner@example.com"));
            assertTrue(smtp.mails.get(0).contains(app().getString(R.string.locker_mail_password, "1234")));
            screenshot(sent.getWindow().getDecorView(), "mail_sent");
            // The success panel's OK reuses the form's confirm id and closes the dialog.
            sent.findViewById(R.id.set_security_email_Confirm).performClick();
            assertFalse(sent.isShowing());
        }

        // The server is down: the same "forgot" shows the failure.
        cover.findViewById(R.id.layout_app_lock_cover_more).performClick();
        cover.findViewById(R.id.layout_retrieve).performClick();
        idle();
        // This time the latest dialog is directly an EmailSendDialog; no address form comes first.
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed instanceof EmailSendDialog && failed.isShowing());
        // With nothing listening any more, the send fails and the failure panel appears after some
        // delay.
        runUntil(() -> failed.findViewById(R.id.layout_locker_email_send_fail).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.layout_locker_email_send_fail).getVisibility());
        screenshot(failed.getWindow().getDecorView(), "mail_failed");
    }
}
