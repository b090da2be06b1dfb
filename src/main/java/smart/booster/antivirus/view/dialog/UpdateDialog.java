/*
 * Presents an available update from an Updater. It fills in the title and description from the
 * update info when they are non-null, leaving the layout's text otherwise, and applies the app
 * font. Cancel only dismisses; confirm calls updater.update() and then dismisses. The constructor
 * needs an Activity context and an Updater whose update info is present.
 */
package smart.booster.antivirus.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.update.sdk.client.Updater;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.FontHelper;

public class UpdateDialog extends Dialog implements
		View.OnClickListener {

	private Context context;

	private Updater updater;

	public UpdateDialog(Context context,Updater updater) {
		super(context, R.style.ProcessCleanDialog);
		this.context = context;
		this.updater = updater;
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        TextView btnBack = (TextView) findViewById(R.id.update_cancel);
        TextView btnOk = (TextView) findViewById(R.id.update_check);
        btnBack.setOnClickListener(this);
        btnOk.setOnClickListener(this);

		// The context must be an Activity; any other Context type throws ClassCastException here.
		ApplicationEx applicationEx = (ApplicationEx) ((Activity) context).getApplication();
        // The update info is read again for each field, so the updater must hold it when the
        // dialog is first shown.
        if (updater.getUpdateInfo().getDescription() != null) {
        	TextView TVContent = (TextView) findViewById(R.id.update_content);
            TVContent.setText(updater.getUpdateInfo().getDescription());
        }

        if (updater.getUpdateInfo().getTitle() != null) {
        	TextView TVTitle = (TextView) findViewById(R.id.update_header);
            TVTitle.setText(updater.getUpdateInfo().getTitle());
        }
        FontHelper.setFontTypeTransation(getWindow().getDecorView(),new int[] {R.id.update_title,R.id.update_header,R.id.update_cancel,R.id.update_check,R.id.update_content});
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.update_cancel:
			dismiss();
			break;
		case R.id.update_check:
			// The update is started before dismissing, so it begins even though the dialog then
			// closes.
			updater.update();
			dismiss();
			break;
		}
	}
}
