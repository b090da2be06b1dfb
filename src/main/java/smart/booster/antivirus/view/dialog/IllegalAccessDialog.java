/*
 * Shows a title and message that the user cannot cancel. An optional countdown dismisses it on its
 * own. onCreate reads the fields once, so the setters must be called before the first show. With
 * countdownTime > 0, a repeating scheduled task counts down and posts each update to the UI
 * thread, dismissing the dialog once the count drops below zero. Otherwise the countdown button is
 * hidden.
 */
package smart.booster.antivirus.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import smart.booster.antivirus.R;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.ViewCache;

public class IllegalAccessDialog extends Dialog implements View.OnKeyListener {

    /**
     * A count of 0 or less hides the countdown button and schedules nothing.
     */
    private int countdownTime;
    /**
     * Assigned only false here, so setCancelable(false) stops both the back key and outside
     * touches from cancelling.
     */
    private boolean cancelable = false;
    private String title;
    private String content;
    private Runnable countdownTask;

    public IllegalAccessDialog(Context context) {
        super(context, R.style.ProcessCleanDialog);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCountdownTime(int time) {
        this.countdownTime = time;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_forbid_action_and_countdown_dialog);

        ((TextView) ViewCache.get(getWindow().getDecorView(), R.id.tv_title)).setText(title);
        ((TextView) ViewCache.get(getWindow().getDecorView(), R.id.tv_content)).setText(content);


        // The first tick is not shown until a period has passed, so the start value is written at
        // once.
        if (countdownTime > 0) {
            ((Button) ViewCache.get(getWindow().getDecorView(), R.id.btn_countdown)).setText(countdownTime + "");
        } else {
            ((Button) ViewCache.get(getWindow().getDecorView(), R.id.btn_countdown)).setVisibility(View.GONE);
        }
        setCancelable(cancelable);

        if (countdownTime > 0) {
            countdownTask = new Runnable() {

                @Override
                public void run() {
                    // The decrement runs on the scheduler; the view update and the dismiss
                    // decision go to the UI thread.
                    countdownTime--;
                    TaskScheduler.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Trace for a start of 3: the button shows 3, 2, 1 and 0 on successive
                            // ticks; the next tick reaches -1, removes the task and dismisses.
                            // That is about four periods in total.
                            if (countdownTime < 0) {
                                TaskScheduler.removeScheduledTask(countdownTask);
                                dismiss();
                            } else {
                                ((Button) ViewCache.get(getWindow().getDecorView(), R.id.btn_countdown)).setText(countdownTime + "");
                            }
                        }
                    });
                }
            };

            // First run after one period, then repeated at that fixed period regardless of how
            // long each run takes.
            TaskScheduler.scheduleTaskAtFixedRateIgnoringTaskRunningTime(1000, 1000, countdownTask);

        }
    }

    /**
     * Returns true to consume the key while the dialog is not cancelable, and false otherwise to
     * let it pass.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (cancelable) {
            return false;
        }
        return true;
    }

}
