/*
 * Full-screen charging screen that hosts a QuickChargingPage inside a scroll view. It closes when
 * the user drags up from the bottom edge and lets go far enough, when an
 * action_finish_quick_charging broadcast arrives, or when a LongPressState event reports no long
 * press. onCreate builds the page and registers the receiver and EventBus, and onDestroy undoes
 * both before calling super. Resume and pause are forwarded to the page as events, and back is
 * handed to the page.
 */
package smart.booster.antivirus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import smart.booster.antivirus.R;
import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.util.StackTraceUtil;
import smart.booster.antivirus.model.holder.LongPressState;
import smart.booster.antivirus.model.holder.PauseAnimationEvent;
import smart.booster.antivirus.model.holder.QuickChargingEvent;
import smart.booster.antivirus.model.holder.ResumeAnimationEvent;
import smart.booster.antivirus.monitor.LocaleUtil;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.page.charging.QuickChargingPage;
import smart.booster.antivirus.thread.TaskScheduler;
import smart.booster.antivirus.view.ObservableScrollView;

public class QuickChargingActivity extends BaseActivity {
    private QuickChargingPage lockView;
    private LinearLayout rootLayout;
    private ObservableScrollView scrollView;
    /**
     * True from an ACTION_DOWN in the bottom 72dp until the matching UP or CANCEL; while true,
     * touches go on to the scroll view.
     */
    private boolean touchActive;
    /**
     * Registered in onCreate and unregistered in onDestroy, so each register call has a matching
     * unregister.
     */
    private FinishReceiver finishReceiver = new FinishReceiver();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quickcharge_screensaver);
        setupLockView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_finish_quick_charging");
        registerReceiver(finishReceiver, filter);

        // Registered without an isRegistered check; onDestroy unregisters without one as well.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d("memory_detect", getClass().getName()+"-"+ StackTraceUtil._FUNC_());
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
                // Reapplied on each resume; errors from the decor view are swallowed both here and
                // inside the method.
                hideSystemUiBarFromView(getWindow().getDecorView());
        } catch (Exception ignore) {
        }

        lockView.pageOnResume();
        EventBus.getDefault().post(new ResumeAnimationEvent());
    }

    private void setupLockView() {
        // A Turkish locale gets its own page layout; every other language uses the default one.
        int layoutId = LocaleUtil.get().getLanguage().equals("tr") ? R.layout.layout_quick_charging_page_tr : R.layout.layout_quick_charging_page;
        lockView = new QuickChargingPage(this, layoutId, false);

        rootLayout = findViewById(LinearLayout.class, R.id.layout_root);
        rootLayout.addView(lockView.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scrollView = findViewById(ObservableScrollView.class, R.id.layout_scroll);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setScrollViewListener(new ObservableScrollView.ScrollChangedListener() {
            @Override
            public void onScrollChanged(final ObservableScrollView view, int x, final int y, int oldx, int oldy, final MotionEvent motionEvent, final int scrollState) {
                // Only scroll changes that carry a MotionEvent are acted on; the rest are ignored.
                if (motionEvent != null) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // Releasing past 100dp in scroll state 4 slides the page out; otherwise it scrolls back
                            if (y < ScreenUtil.dp2Px(100) || 4 != scrollState) {
                                // Snaps back by scrolling to the top and resetting the page's
                                // unlock animation to offset 0.
                                TaskScheduler.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.smoothScrollTo(0, 0);
                                        lockView.doUnlockAnimation(0);
                                    }
                                });
                            } else {
                                // Slides the content up by the height still on screen; for
                                // example, a 1920px scroll view released at y = 400 moves up
                                // 1520px over 300ms, and fillAfter holds it there until
                                // onAnimationEnd finishes the activity.
                                Animation slideOut = new TranslateAnimation(0, 0, 0, -(scrollView.getHeight() - y));
                                slideOut.setDuration(300);
                                slideOut.setFillAfter(true);
                                slideOut.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        finish();
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }
                                });
                                scrollView.clearAnimation();
                                scrollView.startAnimation(slideOut);
                                // The wave view is switched off while the page slides out.
                                lockView.enableWaveView(false);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // While dragging, the page's unlock animation follows the scroll
                            // offset y.
                            lockView.doUnlockAnimation(y);
                            break;
                    }
                }
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                // Any touch first closes the page's menu if it is open.
                if(lockView.isMenuShowed()) lockView.hideMenu();
                boolean preAct = false;
                // Only touches that start in the bottom 72dp reach the scroll view
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // For example, on a 1920px screen where 72dp is 216px, a down at y of 1704
                        // or more starts a drag; getY is taken relative to the scroll view but
                        // compared with the full screen height.
                        if(!touchActive && event.getY() >= ScreenUtil.getScreenHeight() - ScreenUtil.dp2Px(72)) {
                            touchActive = true;
                            break;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        preAct = touchActive;
                        touchActive = false;
                        break;
                }
                // Returning false lets the scroll view handle the event. Moves during an active
                // drag pass through, and the UP that ends a drag passes through by way of preAct,
                // since touchActive was already cleared above. Everything else is consumed, so
                // touches elsewhere do not scroll.
                boolean consumed = true;
                if(MotionEvent.ACTION_UP == event.getAction()) {
                    if(preAct)
                        consumed = false;
                }else if(touchActive) {
                    consumed = false;
                }
                return consumed;
            }
        });
    }

    public void hideSystemUiBarFromView(View decorView) {
        try {
            int systemUiVisibility = decorView.getSystemUiVisibility();
            // OR-ing in IMMERSIVE_STICKY changes the value only when that flag is missing, so the
            // flags are written only when sticky immersive mode is not already set; after one call
            // that sets it, later calls change nothing.
            boolean isHideSystemUIBar = (systemUiVisibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != systemUiVisibility;
            if (isHideSystemUIBar) {
                systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                decorView.setSystemUiVisibility(systemUiVisibility);
            }
        } catch (Exception ignore) {
        }
    }

    public void onEventMainThread(final QuickChargingEvent eventHolder) {
    }

    /**
     * Finishes once an event reports the long press is over; a true longPressed keeps the screen
     * open.
     */
    public void onEventMainThread(final LongPressState eventHolder) {
        if(!eventHolder.longPressed)
            finish();
    }

    class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Any broadcast delivered through the finish filter closes the screen; the intent's
            // contents are not read.
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        // Undoes both registrations from onCreate before super.onDestroy runs.
        unregisterReceiver(finishReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Posted after super.onPause on every pause, paired with the ResumeAnimationEvent posted
        // in onResume.
        EventBus.getDefault().post(new PauseAnimationEvent());
    }

    @Override
    public void onBackPressed() {
        // The activity does not finish here; how back is handled is left to the page.
        if (lockView != null) {
            lockView.onBackPressed();
        }
    }

}
