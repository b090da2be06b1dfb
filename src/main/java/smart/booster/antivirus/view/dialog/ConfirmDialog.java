/*
 * A confirmation dialog for turning off quick charging. OK notifies the optional listener, writes
 * false to the "quick_charging_enable" preference, logs one analytics event and dismisses. The
 * cancel button notifies the listener and dismisses. A framework cancel, such as the back key,
 * only notifies the listener. Call setListener before the user acts.
 */
package smart.booster.antivirus.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import smart.booster.antivirus.R;
import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.manager.PrefsHelper;
import smart.booster.antivirus.monitor.Analytics;

public class ConfirmDialog extends Dialog implements DialogInterface.OnCancelListener, android.view.View.OnClickListener {
    Context context;

    public ConfirmDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        this.context = context;
    }

    private ConfirmDialogListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_quick_charging_disable_menu);

        findViewById(R.id.cancel_button).setOnClickListener(this);
        findViewById(R.id.ok_button).setOnClickListener(this);
        setOnCancelListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // dismiss() rather than cancel() is used, so the OnCancelListener registered in onCreate
        // does not fire and onCancel is reported once.
        case R.id.cancel_button:
            if (listener != null)
                listener.onCancel();
            dismiss();
            // Dropping the listener after dismissing keeps a reused dialog from calling back into
            // a stale caller.
            listener = null;
            break;
        case R.id.ok_button:
            if (listener != null)
                listener.onOK();
            // The preference is written whether or not a listener is set.
            PrefsHelper.setBoolean("quick_charging_enable", false);

            // The single event is wrapped in its own start and end session against the application
            // context.
            Analytics.onStartSession(ApplicationEx.getInstance());
            Analytics.logEvent("SmartLock关闭-充电界面");
            Analytics.onEndSession(ApplicationEx.getInstance());

            dismiss();
            listener = null;
            break;
        }
    }

    public interface ConfirmDialogListener {
        void onCancel();
        void onOK();
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on a framework cancel. Unlike the button paths, it leaves the listener set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
