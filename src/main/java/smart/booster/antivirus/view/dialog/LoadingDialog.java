/*
 * Shows a transparent guide dialog with one confirm control. Tapping it or pressing back only
 * dismisses; no result is reported.
 */
package smart.booster.antivirus.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import smart.booster.antivirus.R;

public class LoadingDialog extends AlertDialog implements View.OnClickListener {

	
	public LoadingDialog(Context context) {
		super(context, R.style.Transparent);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.dialog_animation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_setting_guide_authority);
		
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			dismiss();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		dismiss();
	}
}
