/*
 * Base for one scan step that reports progress to a ScanListener through a state machine: -1 not
 * started, 1 started, 2 updated, 3 finished, 4 error. Subclasses call responseStart,
 * responseUpdated and responseFinish from run(), and each moves state only from the states it
 * accepts, so repeated or late calls are ignored. Every report builds a fresh CheckResult through
 * getResponseResult() and delivers it on the UI thread. A timeout armed at start becomes
 * responseError unless responseFinish removes it first.
 */
package smart.booster.antivirus.scan;

import android.content.Context;

import smart.booster.antivirus.app.ApplicationEx;
import smart.booster.antivirus.model.pojo.CheckResult;
import smart.booster.antivirus.thread.TaskScheduler;

/**
 * 扫描动作的基类，按开始、更新、结束、出错的状态回调扫描结果
 */
public abstract class ScanAction extends BaseTask{
    protected Context context = ApplicationEx.getInstance();
    protected ActionType action = ActionType.ACTION_NONE;
    protected int state = -1;
    /**
     * Shortest time in ms between the start report and the finish callback; also copied into each
     * CheckResult's checkTime.
     */
    protected long minDuration;
    private long startTime;
    /**
     * Milliseconds after the start callback before timeoutTask reports an error; subclasses set
     * their own value in their constructors.
     */
    protected long timeout = 10 * 1000;
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            responseError();
        }
    };

    public ScanAction(ScanListener listener) {
        this.listener = listener;
    }

    /**
     * 枚举集合，存放扫描类型的代号
     */
    public enum ActionType {
        /**
         * The numeric codes come from getType(), not declaration order: SSL is 2 though it is
         * declared after WIFI_ENCRYPT's 4.
         */
        ACTION_NONE(-1),
        ACTION_DNS_SAFE(1),
        ACTION_WIFI_ENCRYPT(4),
        ACTION_SSL_SAFE(2),
        ACTION_ARP_SAFE(3),
        ACTION_ROOT_SAFE(5),
        ACTION_SPITE_APP(0x06),
        ACTION_VIRUS(0x07);

        private int type;

        ActionType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    private ScanListener listener;

    public void setCallback(ScanListener listener) {
        this.listener = listener;
    }

    protected abstract CheckResult getResponseResult();

    protected void responseStart() {
        if (state == -1) {
            state = 1;
            startTime = System.currentTimeMillis();
            final CheckResult result = getResponseResult();
            result.resultCode = state;
            result.checkTime = minDuration;
            result.checkType = action;
            TaskScheduler.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onScanActionStart(result);
                        // Armed only when a listener is present; if the listener is already gone
                        // no timeout is scheduled.
                        TaskScheduler.scheduleTaskOnUiThread(timeout, timeoutTask);
                    }
                }
            });

        }
    }

    protected void responseUpdated() {
        if (state == 1) {
            state = 2;
            final CheckResult result = getResponseResult();
            result.resultCode = state;
            result.checkTime = minDuration;
            result.checkType = action;
            TaskScheduler.runOnUiThread(new Runnable() {
                public void run() {
                    if (listener != null) {
                        listener.onScanActionUpdated(result);
                    }
                }
            });


        }
    }


    protected void responseFinish() {
        if (state == 2 || state == 1) {
            state = 3;
            final CheckResult result = getResponseResult();
            result.resultCode = state;
            result.checkTime = minDuration;
            result.checkType = action;
            long duration = System.currentTimeMillis() - startTime;
            // Pads the finish callback up to minDuration: with minDuration 8000 and a 3000 ms scan
            // the delay is 5000; a 9000 ms scan gets 0.
            final long delay = duration < minDuration ? (minDuration - duration) : 0;
            TaskScheduler.removeScheduledTask(timeoutTask);
            TaskScheduler.scheduleTaskOnUiThread(delay, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onScanActionFinish(result);
                    }
                }
            });

        }
    }

    public void responseError() {
        if (state == 2 || state == 1) {
            state = 4;
            if (listener != null) {
                final CheckResult result = getResponseResult();
                result.resultCode = state;
                result.checkTime = minDuration;
                result.checkType = action;
                TaskScheduler.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(result);
                        // After the error the listener is dropped, so runnables that check it
                        // afterwards report nothing.
                        listener = null;
                    }
                });
            }
        }
    }

    public interface ScanListener {
        void onScanActionStart(CheckResult result);

        void onScanActionUpdated(CheckResult result);

        void onScanActionFinish(CheckResult result);

        void onError(CheckResult result);
    }
}
