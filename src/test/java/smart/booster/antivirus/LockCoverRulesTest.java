/*
 * Checks the lock cover's rules for a pattern lock on one app. It saves pattern mode, the pattern
 * 12369 and a mail address, then locks and brings the app forward through LockerDevice. It draws
 * the reversed pattern ten times and checks the countdown text on each try that has a wait. It
 * then requests the pattern by mail from a local SMTP server and decodes the PNG attachment. Last,
 * it unlocks by drawing the pattern in order.
 */
package smart.booster.antivirus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static smart.booster.antivirus.LockerDevice.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import smart.booster.antivirus.model.dao.IllegalAccessDao;
import smart.booster.antivirus.view.dialog.EmailSendDialog;
import thirdparty.locker.util.LockerPreferences;
import thirdparty.locker.util.LockerSettings;

/**
 * The cover's rules with a pattern: the same cells in another order are wrong; from the 4th wrong
 * entry the wait grows by 2 s from 5 s up to 15 s; "forgot" mails a picture of the pattern; the
 * pattern drawn in order unlocks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockCoverRulesTest {

    @Test
    public void patternOrderCountdownAndPatternMail() throws Exception {
        LockerSettings settings = new LockerSettings(app());
        settings.lockMode = 2;
        settings.pattern = "12369";
        // The settings are saved before lockedAppInFront creates the service and cover, so the
        // cover is built with pattern mode.
        settings.save();
        new LockerPreferences(app()).putString(R.string.pref_key_lock_emailaddr, "ab@example.com");
        View cover = lockedAppInFront("com.example.notes", "Notes");

        // Expected wait per attempt: 0 for the first three tries, which open no countdown, then 5
        // s rising by 2 s and held at 15. For example, attempt 6 expects 9 s and attempt 10 stays
        // at 15.
        int[] waits = {0, 0, 0, 5, 7, 9, 11, 13, 15, 15};
        for (int attempt = 1; attempt <= waits.length; attempt++) {
            drawPattern(cover, "96321");
            // Only tries with a wait read the dialog; the message takes the attempt number and the
            // seconds, so attempt 4 expects the pair (4, 5).
            if (waits[attempt - 1] > 0) {
                TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
                assertEquals(app().getString(R.string.illegal_access_countdown_message, attempt, waits[attempt - 1]),
                        content.getText().toString());
            }
            // The wrong pattern stays drawn for a second before the grid takes the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertNotNull(cover());
        // Intrusion records may be written after the draw returns, so the count is polled before
        // it is asserted.
        runUntil(() -> IllegalAccessDao.getIllegalAccessInfoList().size() == waits.length);
        assertEquals(waits.length, IllegalAccessDao.getIllegalAccessInfoList().size());
        screenshot(cover, "lock_cover_pattern");

        try (SmtpServer smtp = new SmtpServer()) {
            // The cover's more menu leads to the retrieve entry, which mails the pattern to the
            // stored address.
            cover.findViewById(R.id.layout_app_lock_cover_more).performClick();
            cover.findViewById(R.id.layout_retrieve).performClick();
            idle();
            Dialog sent = ShadowDialog.getLatestDialog();
            assertTrue(sent instanceof EmailSendDialog);
            // The success layout appears only once sending finishes, so it is polled; the shown
            // address is expected with its local part masked.
            runUntil(() -> sent.findViewById(R.id.layout_locker_email_send_success).getVisibility() == View.VISIBLE);
            assertEquals(app().getString(R.string.send_password_suc_tips, "**@example.com"),
                    ((TextView) sent.findViewById(R.id.tv_locker_dialog_email)).getText().toString());
            assertEquals(1, smtp.mails.size());
            String mail = smtp.mails.get(0);
            assertTrue(mail.contains("Content-Type: image/png"));
            // The attachment body starts after the blank line that ends the image part's headers
            // and runs up to the next MIME boundary, which begins with two dashes. The MIME
            // decoder skips the line breaks the server kept.
            String body = mail.substring(mail.indexOf("\n\n", mail.indexOf("Content-Type: image/png")) + 2);
            byte[] png = Base64.getMimeDecoder().decode(body.substring(0, body.indexOf("--")).trim());
            Bitmap picture = BitmapFactory.decodeByteArray(png, 0, png.length);
            // decodeByteArray returns null for bytes that are not an image, so this line also
            // fails on an attachment that does not decode.
            assertEquals(360, picture.getWidth());
            Files.write(new File("target/screens/mail_pattern.png").toPath(), png);
        }

        // After every wrong try and wait, the pattern drawn in order still takes the cover out of
        // the window manager.
        drawPattern(cover, "12369");
        assertNull(cover());
    }
}
