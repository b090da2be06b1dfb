/*
 * Shows the state of an email send as three panels (progress, fail and success), with at most one
 * visible at a time. Both onCreate and every show() reset the dialog to the progress panel, so a
 * reused dialog always starts there. The caller then moves it on with showState and can fill in
 * the address with setDialogEmail. The confirm button and the back key only dismiss.
 */
package smart.booster.antivirus.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import smart.booster.antivirus.R;
import smart.booster.antivirus.manager.FontHelper;

public class EmailSendDialog extends AlertDialog implements
		View.OnClickListener {

	public EmailSendDialog(Context context) {
		super(context, R.style.ShortcutDialog);		
		getWindow().setWindowAnimations(R.style.dialog_animation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_locker_progress);
		FontHelper.setFontTypeTransation(getWindow().getDecorView(),
				new int[] { R.id.tv_locker_success_title,
						R.id.tv_locker_error_title,
						R.id.tv_locker_progress_title,
						R.id.tv_locker_error_des });
		findViewById(R.id.set_security_email_Confirm).setOnClickListener(this);
		showState(STATE_PROGRESS);
	}

	@Override
	public void show() {
		// super.show() must come first: on the first show it runs onCreate, which inflates the
		// panels that the lookups below need.
		super.show();
		findViewById(R.id.layout_locker_email_send_fail).setVisibility(
				View.GONE);
		findViewById(R.id.layout_locker_email_send_progress).setVisibility(
				View.GONE);
		findViewById(R.id.layout_locker_email_send_success).setVisibility(
				View.GONE);
		showState(STATE_PROGRESS);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.set_security_email_Confirm: {
            dismiss();
            break;
        }

        default:
            break;
        }
    }

    /**
     * The address view comes from the layout set in onCreate, so call this only after the dialog
     * has been shown.
     */
    public void setDialogEmail(String email) {
        TextView textView = (TextView) findViewById(R.id.tv_locker_dialog_email);
        textView.setText(email);
    }

    /**
     * Any value other than these three, for example 4, leaves all panels hidden in showState.
     */
    public static int STATE_PROGRESS = 1;
    public static int STATE_FAIL = 2;
    public static int STATE_SUCCESS = 3;

    /**
     * Every panel is hidden first, then only the matching one is shown, so panels never overlap.
     */
    public void showState(int state) {
        findViewById(R.id.layout_locker_email_send_fail).setVisibility(View.GONE);
        findViewById(R.id.layout_locker_email_send_progress).setVisibility(View.GONE);
        findViewById(R.id.layout_locker_email_send_success).setVisibility(View.GONE);
        if (state == STATE_FAIL) {
            findViewById(R.id.layout_locker_email_send_fail).setVisibility(View.VISIBLE);
        } else if (state == STATE_PROGRESS) {
            findViewById(R.id.layout_locker_email_send_progress).setVisibility(View.VISIBLE);
        } else if (state == STATE_SUCCESS) {
            findViewById(R.id.layout_locker_email_send_success).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }
}
