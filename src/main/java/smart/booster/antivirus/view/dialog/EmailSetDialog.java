/*
 * Collects an email address typed twice, checks it, and stores the first field in the locker
 * preferences. On success it toasts, dismisses, posts an event on the default EventBus in
 * COVER_VIEW mode, and passes the caller's data string back through the listener once. setData,
 * setMode and setListener must be called before the user confirms.
 */
package smart.booster.antivirus.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import de.greenrobot.event.EventBus;
import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.FontHelper;
import smart.booster.antivirus.model.holder.ViewHolder;
import smart.booster.antivirus.monitor.ResourceUtil;
import smart.booster.antivirus.monitor.StringUtils;
import smart.booster.antivirus.monitor.ToastUtil;
import thirdparty.locker.util.LockerPreferences;

public class EmailSetDialog extends AlertDialog implements View.OnClickListener {
	/**
	 * Opaque value handed back unchanged through onEmailSetSuc.
	 */
	private String data;
	public EmailSetDialog(Context context) {
		super(context, R.style.ShortcutDialog);
		getWindow().setWindowAnimations(R.style.dialog_animation);
	}

	private Listener listener;
	private DialogMode mode = DialogMode.NORMAL;

	public void setListener(Listener l) {
		listener = l;
	}

	public void setData(String d){
		data = d;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_locker_email);

		findViewById(R.id.set_security_email_Confirm).setOnClickListener(this);

		FontHelper.setFontTypeTransation(getWindow().getDecorView(),new int[] {R.id.set_security_email_Confirm});
	}
	
	public void setMode(DialogMode dialogMode){
		this.mode = dialogMode;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_security_email_Confirm: {
			EditText email1 = (EditText) findViewById(R.id.email_set_1st);
			EditText email2 = (EditText) findViewById(R.id.email_set_2nd);
			String email1str = email1.getText().toString();
			String email2str = email2.getText().toString();

			// An invalid first address only shows a toast, and the dialog stays open.
			if (!StringUtils.isEmail(email1str)) {
				ToastUtil.showToast(ResourceUtil.getString(R.string.lock_email_dialog_tips2),
						Toast.LENGTH_SHORT);
			} else if (!email1str.equals(email2str)) {
				ToastUtil.showToast(ResourceUtil.getString(R.string.lock_email_dialog_tips3),
						Toast.LENGTH_SHORT);
				return;
			} else {
				// The first field alone is stored, since by now it equals the second.
				LockerPreferences preferences = new LockerPreferences(ApplicationEx.getInstance());
				preferences.putString(R.string.pref_key_lock_emailaddr, email1str);
				ToastUtil.showToast(ResourceUtil.getString(R.string.email_set_successfully), Toast.LENGTH_SHORT);
				dismiss();

				if (mode == DialogMode.COVER_VIEW) {
					// Posts a ViewHolder wrapping null on the default bus. This happens only in
					// COVER_VIEW mode.
					EventBus.getDefault().post(new ViewHolder(null));
				}
				if (listener != null) {
					listener.onEmailSetSuc(data);
					// Clearing the listener means the callback fires at most once per setListener
					// call.
					listener = null;
				}
			}
			break;

		}

		}
	}


	@Override
	public void onBackPressed() {		
		dismiss();
	}

	public enum DialogMode {
		// 普通
		NORMAL,
		COVER_VIEW,
	}

	public interface Listener{
		void onEmailSetSuc(String data);
	}
}
