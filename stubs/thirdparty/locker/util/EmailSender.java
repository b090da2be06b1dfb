// Stand-in for the app-lock library's mail sender (not served): sends the recovery mail with JavaMail
// (com.sun.mail:android-mail) to the SMTP server that the settings locker_smtp_host/locker_smtp_port name,
// on a background thread, then posts the result as a ConnectionState (the caller shows its dialog after the call).
package thirdparty.locker.util;

import android.content.Context;

import com.sun.mail.util.MailConnectException;

import java.io.File;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.model.holder.ConnectionState;

public class EmailSender {

    public static void sendEmail(String to, String password) {
        send(to, password, null);
    }

    public static void sendEmail(String to, File patternImage) {
        send(to, null, patternImage);
    }

    private static void send(final String to, final String password, final File patternImage) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionState.ConnectResult result;
                try {
                    Context context = ApplicationEx.getInstance();
                    Properties properties = new Properties();
                    properties.put("mail.smtp.host", context.getString(R.string.locker_smtp_host));
                    properties.put("mail.smtp.port", context.getString(R.string.locker_smtp_port));
                    properties.put("mail.smtp.connectiontimeout", "10000");
                    properties.put("mail.smtp.timeout", "10000");
                    MimeMessage message = new MimeMessage(Session.getInstance(properties));
                    message.setFrom(new InternetAddress(context.getString(R.string.locker_mail_from)));
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    message.setSubject(context.getString(R.string.locker_mail_subject));
                    if (patternImage == null) {
                        message.setText(context.getString(R.string.locker_mail_password, password));
                    } else {
                        MimeBodyPart image = new MimeBodyPart();
                        image.attachFile(patternImage, "image/png", null);
                        message.setContent(new MimeMultipart(image));
                    }
                    Transport.send(message);
                    result = ConnectionState.ConnectResult.SUCCCESS;
                } catch (MailConnectException e) {
                    result = ConnectionState.ConnectResult.UNCONNECTED;
                } catch (Exception e) {
                    result = ConnectionState.ConnectResult.FAIL;
                }
                EventBus.getDefault().post(new ConnectionState(result));
            }
        }).start();
    }
}
