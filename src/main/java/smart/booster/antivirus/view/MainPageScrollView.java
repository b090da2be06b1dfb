/*
 * Turns a ScrollView into a page with two rest positions. prepareContent wraps the caller's
 * content in a LinearLayout child and registers this view as its own scroll observer.
 * onScrollChanged then fades a companion shadow view according to the scroll offset and, when the
 * finger lifts, animates the scroll to either a dp threshold or the top. Clicks on stub views
 * inside the page are relayed to mapped target views, and each observed scroll is passed on to an
 * optional ScrollListener. prepareContent must run before setShadowBrotherView and bindStubAction,
 * which otherwise do nothing or only log.
 */
package smart.booster.antivirus.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import smart.booster.antivirus.util.Logger;
import smart.booster.antivirus.monitor.DisplayUtils;
import smart.booster.antivirus.monitor.ScreenUtil;
import smart.booster.antivirus.thread.TaskScheduler;

public class MainPageScrollView extends ObservableScrollView implements View.OnClickListener, ObservableScrollView.ScrollChangedListener  {

    public static String suctionTypeKey = "suction_type";
    private boolean prepared;

    private View shadowBrotherView;

    /**
     * Maps the id of a view inside this scroll view to the view whose click it triggers; filled by
     * bindStubAction and read in onClick.
     */
    private Map<Integer, View> stubViews = new HashMap<>();
    private ScrollListener scrollListener;

    /**
     * Pixel offset at which the shadow reaches full alpha, and the snap target when the finger
     * moves up; prepareContent replaces it.
     */
    private float scrollThreshold = DisplayUtils.scrollRange;

    public MainPageScrollView(Context context) {
        super(context);
    }

    public MainPageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainPageScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Ignored until prepareContent has run, so calling it first leaves the shadow null and nothing
     * fades.
     */
    public void setShadowBrotherView(View shadowBrotherView) {
        if (prepared) {
            this.shadowBrotherView = shadowBrotherView;
        }
    }

    public View getStubView(int viewId) {
        return findViewById(viewId);
    }

    public void setListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void bindStubAction(Map<Integer, View> actionMap) {
        if (prepared) {
            stubViews.putAll(actionMap);
            // An id that is not found makes setOnClickListener run on null; the exception is
            // logged and the loop goes on with the remaining ids.
            for (int viewId : actionMap.keySet()) {
                try {
                    MainPageScrollView.this.findViewById(viewId).setOnClickListener(this);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        } else {
            Logger.error(new Exception("MainPageScrollView should be prepared before bindStubAction"));
        }
    }

    public void prepareContent(Activity activity, ViewGroup content) {
        prepareContent(activity, 240, content);
    }

    public void prepareContent(Activity activity, final int threshold, ViewGroup content) {
        // Runs only once, so later calls cannot swap the content or the threshold.
        if (!prepared) {
            LinearLayout contentContainer = new LinearLayout(activity);
            contentContainer.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(contentContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            prepared = true;
            scrollThreshold = ScreenUtil.dp2Px(threshold);
            setScrollViewListener(this);
        }
    }

    public  <T extends View> T findViewById(Class<T> clazz, int viewId) {
        View v = findViewById(viewId);
        return v == null ? null : (T) v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only ids registered through bindStubAction are relayed; performClick runs the target
        // view's own click listener.
        if (stubViews.containsKey(v.getId())) {
            stubViews.get(id).performClick();
        }
    }

    // scrollDirection: 4 = finger moved up, 3 = finger moved down
    @Override public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy, MotionEvent ev, int scrollDirection) {
        // Going up, full alpha comes at half the threshold. Going down, alpha is scrollY over the
        // threshold. With 600 px and scrollY 150, that is 0.5 going up and 1 - 450/600 = 0.25
        // going down.
        if (shadowBrotherView != null) {
            if (4 == scrollDirection) {
                shadowBrotherView.setAlpha(Math.min(1, MainPageScrollView.this.getScrollY() / (scrollThreshold / 2)));
            } else {
                shadowBrotherView.setAlpha(1 - Math.min(1, (scrollThreshold - MainPageScrollView.this.getScrollY()) / (scrollThreshold)));
            }
        }
        boolean scrollFinished = false;
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                snapping = false;
                break;
            case MotionEvent.ACTION_UP:
                // Snaps only when the page is more than 10 dp from the top and, going down, still
                // more than 10 dp short of the threshold. With 600 px and 10 dp = 30 px, scrollY
                // 200 snaps to 600 going up and to 0 going down, while 580 going down stays where
                // it is.
                if (getScrollY() > ScreenUtil.dp2Px(10) && (4 == scrollDirection || (3 == scrollDirection && getScrollY() < (scrollThreshold - ScreenUtil.dp2Px(10))))) {
                    snapping = true;
                    scrollFinished = true;
                    final int finalScrollDirection = scrollDirection;
                    final int startY = getScrollY();
                    final float startAlpha = shadowBrotherView == null ? 0 : shadowBrotherView.getAlpha();
                    TaskScheduler.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int endY = 0;
                            if (4 == finalScrollDirection) {
                                // A page already past the threshold keeps its position: startY 700
                                // with a 600 px threshold animates from 700 to 700.
                                endY = Math.max(startY, (int) scrollThreshold);
                            }

                            ObjectAnimator anim = ObjectAnimator.ofInt(MainPageScrollView.this, "scrollY", startY, endY);
                            anim.setInterpolator(new LinearInterpolator());
                            anim.setDuration(200);

                            final int finalEndY = endY;
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    int curY = (Integer) valueAnimator.getAnimatedValue();
                                    if (shadowBrotherView == null) {
                                        return;
                                    }
                                    if (4 == finalScrollDirection) {
                                        // Going up, alpha reaches 1 at finalEndY; going down, it
                                        // scales startAlpha by curY/startY and reaches 0 at the
                                        // top. Both divisors are positive because a snap needs
                                        // scrollY above 10 dp.
                                        shadowBrotherView.setAlpha(startAlpha + curY * (1 - startAlpha) / finalEndY);
                                    } else {
                                        shadowBrotherView.setAlpha(curY * startAlpha / startY);
                                    }
                                }
                            });

                            anim.start();
                        }
                    });
                }
                break;
            case MotionEvent.ACTION_MOVE:
                snapping = false;
                break;
        }
        // scrollFinished is true only for the release event that started a snap.
        if (scrollListener != null) {
            scrollListener.onScroll(getScrollY(), scrollDirection, scrollFinished);
        }
    }


    private boolean snapping = false;
    /**
     * With zero velocity there is no momentum, so the snap animation is the only motion after
     * release.
     */
    @Override
    public void fling(int velocityY) {
        //將y速度都設為0
        super.fling(0);
    }

    public static interface ScrollListener {
        void onScroll(int scrollY, int scrollDirection, boolean scrollFinished);
    }
}
