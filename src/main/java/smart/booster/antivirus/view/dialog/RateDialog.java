/*
 * A rating prompt built on RateDialogBase. The back button and any cancel (back key or outside
 * touch) report onCancel, and the confirm button reports onOk. Each path then calls hideDialog,
 * which dismisses and drops the callback, so the caller hears one outcome.
 */
package smart.booster.antivirus.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import smart.booster.antivirus.R;
import smart.booster.antivirus.manager.FontHelper;

public class RateDialog extends RateDialogBase implements
		DialogInterface.OnCancelListener, android.view.View.OnClickListener {


	public RateDialog(Context context, Callback callback) {
		super(context, callback);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		getWindow().setWindowAnimations(R.style.lokerGuideDialogWindowAnim);
		// An outside touch cancels the dialog, so it reaches onCancel(DialogInterface) and reports
		// a cancel.
		setCanceledOnTouchOutside(true);
		setCancelable(true);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_guide_grade);

		Button btnBack = (Button) findViewById(R.id.btn_gp_guide_grade_back);
		Button btnOk = (Button) findViewById(R.id.btn_gp_guide_grade_confirm);

		btnBack.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		setOnCancelListener(this);
		
		FontHelper.setFontTypeTransation(getWindow().getDecorView(),new int[] {R.id.tv_gp_guide_grade_title,R.id.tv_gp_guide_grade_content});
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_gp_guide_grade_back:
			// Each response comes before hideDialog, because hideDialog nulls the callback. The
			// dismiss inside it does not trigger the cancel listener again.
			responseCancel();
			hideDialog();
			break;
		case R.id.btn_gp_guide_grade_confirm:
			responseOk();
			hideDialog();
			break;
		}
	}
	
	/**
	 * Fires for the back key or an outside touch, never for the buttons, which dismiss rather than
	 * cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		responseCancel();
		hideDialog();
	}
	
}
