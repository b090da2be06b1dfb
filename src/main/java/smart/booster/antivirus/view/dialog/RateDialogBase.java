/*
 * Holds an optional two-outcome callback for subclasses. responseOk and responseCancel skip a null
 * callback. hideDialog dismisses and nulls the callback, so any response after it is dropped.
 */
package smart.booster.antivirus.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class RateDialogBase extends Dialog {

	protected Callback callback;
	
	public interface Callback {

		void onOk();
		
		void onCancel();
	}
	
	public RateDialogBase(Context context, Callback callback) {
		super(context);
		this.callback = callback;
	}

	protected final void responseCancel() {
		if (callback != null)
			callback.onCancel();
	}

	protected final void responseOk() {
		if (callback != null)
			callback.onOk();
	}

	protected final void hideDialog() {
		dismiss();
		callback = null;
	}
}
